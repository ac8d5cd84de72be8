/*
 * Displays the restaurant groups that MoveOrdersActivity builds, one row per group, with a running
 * number, the restaurant name and picture, and the number of orders in the group. The adapter
 * keeps the list reference it was given, so the activity changes that list in place and calls
 * notifyDataSetChanged to update the rows.
 */
package ae.brirafen.foodtaxi.view.admin.moveorder;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.ReserveOrderDetail;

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

public class ReserveOrderListAdapter extends RecyclerView.Adapter<ReserveOrderListAdapter.ViewHolder> {

    /**
     * Held by reference and filled by the hosting activity.
     */
    private List<ReserveOrderDetail> mList;
    private Context mContext;

    public ReserveOrderListAdapter(Context context, List<ReserveOrderDetail> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.reserve_order_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An exception while binding is printed, and the row is left only partly bound.
        try {

            holder.restNameTv.setText(mList.get(position).getName());
            holder.ordersTv.setText("" + mList.get(position).getTotalOrders());
            // Row numbers are 1-based, so position 0 shows 1.
            holder.countTv.setText("" + (position + 1));

            // The driver_dummy drawable is shown while the picture loads and if it fails, and the
            // image is cropped to a circle.
            Glide.with(mContext).load(mList.get(position).getUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.driver_dummy))
                    .apply(RequestOptions.errorOf(R.drawable.driver_dummy))
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.restImageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView restNameTv;
        TextView ordersTv;
        TextView countTv;
        ImageView tickView;
        ImageView restImageView;


        public ViewHolder(View itemView) {
            super(itemView);
            countTv = itemView.findViewById(R.id.count_tv);
            restNameTv = itemView.findViewById(R.id.customer_name_tv);
            ordersTv = itemView.findViewById(R.id.orders_tv);
            restImageView = itemView.findViewById(R.id.rest_img_view);


        }

    }
}
