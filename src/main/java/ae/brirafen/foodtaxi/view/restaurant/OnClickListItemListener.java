package ae.brirafen.foodtaxi.view.restaurant;

import android.widget.ImageView;

public interface OnClickListItemListener {

    void onClickItem(long index, String id, String order_id, ImageView imageView);
}
