/*
 * Callback for an order list item click, passing date, ids and image.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import android.widget.ImageView;

public interface OnClickListItemListener {

    void onClickItem(long date, String orderId, String restId, ImageView imageView);
}
