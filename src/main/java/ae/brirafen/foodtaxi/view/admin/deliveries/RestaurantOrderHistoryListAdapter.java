/*
 * Horizontal list of orders in which each row shows the order's bill number and its restaurant's
 * picture, and tapping a row selects that restaurant. The adapter keeps a single selected
 * position, and a tap toggles it and reports the restaurant's uid to the hosting
 * OrdersListActivity, or an empty string on deselect. It then redraws all rows so that only the
 * selected one is highlighted.
 */
package ae.brirafen.foodtaxi.view.admin.deliveries;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class RestaurantOrderHistoryListAdapter extends RecyclerView.Adapter<RestaurantOrderHistoryListAdapter.ViewHolder> {

    private List<Order> mList;
    private Context mContext;
    /**
     * Position of the highlighted row, or -1 when none is selected.
     */
    private int mSelectedItem = -1;

    public RestaurantOrderHistoryListAdapter(Context context, List<Order> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.restaurant_horizontal_list_item, parent, false));

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            holder.totalOrdersTv.setText(mList.get(position).getBill_no() + "");
            // The position is stored as the row's tag so the click handler can tell which order
            // was tapped.
            holder.item.setTag(position);
            holder.item.setSelected(mSelectedItem == position);

            Glide.with(mContext).load(mList.get(position).getRestaurant_info().getPicture_url())
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the adapter positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView totalOrdersTv;
        ImageView imageView;
        View item;

        public ViewHolder(View itemView) {
            super(itemView);

            totalOrdersTv = itemView.findViewById(R.id.total_orders_tv);
            imageView = itemView.findViewById(R.id.img_view);
            item = itemView.findViewById(R.id.item_view);
            item.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_view) {
                // Reading the tag relies on onBindViewHolder having set it to this row's bound
                // position.
                int pos = (int) v.getTag();
                String uid = mList.get(pos).getRestaurant_info().getUid();
                // Tapping the selected row clears the selection and reports an empty uid, while
                // tapping another row moves the selection there. The context must be an
                // OrdersListActivity, or the cast below throws.
                if (mSelectedItem == pos) {
                    mSelectedItem = -1;
                    uid = "";
                } else {
                    mSelectedItem = pos;
                }

                ((OrdersListActivity) mContext).onSelectRestaurant(uid);

                // Rebinding every row updates setSelected on both the old and the new selection.
                notifyDataSetChanged();
            }
        }

    }


}
