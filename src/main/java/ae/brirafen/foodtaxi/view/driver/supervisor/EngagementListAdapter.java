/*
 * Feeds a horizontal strip of drivers, each row showing a circular avatar and, when above zero, a
 * count of orders. A tap on a row toggles it as the single selected row, passes the new index (or
 * -1 for none) to the hosting activity's filterByDriver, and redraws every row so only that one
 * shows as selected.
 */
package ae.brirafen.foodtaxi.view.driver.supervisor;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverEngagement;
import ae.brirafen.foodtaxi.view.admin.AdminActivity;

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

public class EngagementListAdapter extends RecyclerView.Adapter<EngagementListAdapter.ViewHolder> {

    /**
     * Index of the selected row, or -1 when none is selected; at most one row is selected at a
     * time.
     */
    private int mSelectedItem = -1;
    private Context mContext;
    private List<DriverEngagement> mList;

    public EngagementListAdapter(Context context, List<DriverEngagement> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.driver_visibility_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // The position is stored as the row's tag so the click handler can read which row was
            // tapped.
            holder.item.setTag(position);
            holder.item.setSelected(mSelectedItem == position);
            if (mList.get(position).getOrderCount()>0) {
                holder.ordersTv.setVisibility(View.VISIBLE);
                holder.ordersTv.setText(String.format("%s", mList.get(position).getOrderCount()));
            } else {
                // INVISIBLE rather than GONE keeps the row's layout the same for drivers with no
                // orders.
                holder.ordersTv.setVisibility(View.INVISIBLE);
            }

            Glide.with(mContext)
                    .load(mList.get(position).getUrl())
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.imageView);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // return row id
        return position;
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        View item;
        TextView ordersTv;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.img_view);
            item=itemView.findViewById(R.id.item_view);
            ordersTv=itemView.findViewById(R.id.orders_tv);
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.item_view:
                    int pos=(Integer)v.getTag();
                    // Tapping the selected row again clears the selection; tapping any other row
                    // moves the selection there.
                    if (mSelectedItem==pos){
                        mSelectedItem=-1;
                    } else {
                        mSelectedItem=pos;
                    }
                    // Any host other than SupervisorDriverActivity is cast to AdminActivity, so
                    // the adapter must be created with one of these two as its context.
                    if (mContext instanceof SupervisorDriverActivity){
                        ((SupervisorDriverActivity)mContext).filterByDriver(mSelectedItem);
                    } else{
                        ((AdminActivity)mContext).filterByDriver(mSelectedItem);
                    }

                    // All rows are rebound, so the previously selected row loses its highlight as
                    // well.
                    notifyDataSetChanged();
                    break;
            }
        }

    }

}
