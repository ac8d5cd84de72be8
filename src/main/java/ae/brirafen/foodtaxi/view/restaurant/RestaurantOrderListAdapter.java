/*
 * Binds a shared list of orders to recycler rows. Each row shows the invoice number, customer
 * name, creation time, a status label with its icon and time, and round restaurant and driver
 * pictures. The list is held by reference, so its owner changes it and then calls a notify method
 * to refresh the rows. A row tap goes to the hosting activity's onClickItem with the order's
 * creation date, order id, restaurant uid and the row's driver image view.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.view.driver.supervisor.SupervisorDriverActivity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;

public class RestaurantOrderListAdapter extends RecyclerView.Adapter<RestaurantOrderListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so any caller that changes this list must notify the adapter
     * afterwards.
     */
    private List<Order> mList;
    /**
     * Inflates rows, resolves strings and colours, starts Glide requests and, on click, reaches
     * the hosting activity, so it must be one of the two activities named in onClick.
     */
    private Context mContext;
    private OnClickListItemListener listItemListener;

    public RestaurantOrderListAdapter(Context mContext, List<Order> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void setItemListener(OnClickListItemListener listItemListener) {
        this.listItemListener = listItemListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView adds the row itself while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_order_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception, such as a missing customer, restaurant or driver object, is logged and
        // ends binding for this row. Views after the failing line keep whatever the recycled
        // holder showed before.
        try {
            holder.invoiceTv.setText(mList.get(position).getPayment_details().getInvoice_no());
            holder.cNameTv.setText(mList.get(position).getCustomer_info().getName().toUpperCase());
            // Reset to white on every bind because a recycled holder may still carry the red
            // colour set for a cancelled order.
            holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.dateTv.setText(formatDate(mList.get(position).getOrder_creation_date()));
            // The status is decided by overlaying. Status 1 first sets the accepted label, the
            // chain below may replace it, and the cancelled flag finally overrides whatever was
            // chosen. Example: status 1 with food ready shows the prepared label and the food
            // ready time. Status 1 without it keeps the accepted label, because none of the else
            // branches match.
            if (mList.get(position).getOrder_status() == 1) {
                holder.orderStatusTimeTv.setText(formatDate(mList.get(position).getAccepted_date()));
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.order_accept_label));
            }
            if (mList.get(position).getOrder_status() == 1 && mList.get(position).isFood_ready()) {
                holder.orderStatusTimeTv.setText(formatDate(mList.get(position).getFood_ready_date()));
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.order_prepared_label));
            } else if (mList.get(position).getOrder_status() == 2) {
                holder.orderStatusTimeTv.setText(formatDate(mList.get(position).getPicked_date()));
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picked, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.order_picked_label));
            } else if (mList.get(position).getOrder_status() == 3) {
                holder.orderStatusTimeTv.setText(formatDate(mList.get(position).getDelivered_date()));
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delivered, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.delivered_text));
            } else if (mList.get(position).getOrder_status() == 0) {
                holder.orderStatusTimeTv.setText(formatDate(mList.get(position).getOrder_creation_date()));
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.pending_text));
            }
            // Checked after the status chain so that cancellation wins over any status. It is the
            // only case that turns the label red.
            if (mList.get(position).isCancelled()) {
                holder.orderStatusTimeTv.setText(formatDate(mList.get(position).getCancelled_date()));
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cancelled, 0, 0, 0);
                holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.red_color));
                holder.orderStatusTv.setText(mContext.getString(R.string.cancelled_text));
            }
            // The dummy picture shows while loading and again if the load fails; circle crop makes
            // both pictures round.
            Glide.with(mContext)
                    .load(mList.get(position).getRestaurant_info().getPicture_url())
                    .apply(RequestOptions.placeholderOf(R.drawable.rest_dummy))
                    .apply(RequestOptions.errorOf(R.drawable.rest_dummy))
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.restImageView);
            Glide.with(mContext)
                    .load(mList.get(position).getDriver_info().getPicture_url())
                    .apply(RequestOptions.placeholderOf(R.drawable.driver_dummy))
                    .apply(RequestOptions.errorOf(R.drawable.driver_dummy))
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.driverImageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param millis row date
     * @return formatted date
     */
    private String formatDate(long millis) {
        // Twelve-hour clock with an AM/PM marker, in the device's default locale and time zone.
        // The day is dropped, so a value at 14:05 local time gives 02:05 PM.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        return dateFormat.format(millis);
    }

    /**
     * Looks up each row view once when the holder is created and makes the whole row clickable.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView cNameTv, invoiceTv, paymentTv, dateTv, orderStatusTv, orderStatusTimeTv;
        ImageView driverImageView, restImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            cNameTv = itemView.findViewById(R.id.customer_name_tv);
            invoiceTv = itemView.findViewById(R.id.invoice_tv);
            paymentTv = itemView.findViewById(R.id.payment_method_tv);
            dateTv = itemView.findViewById(R.id.order_date_tv);
            orderStatusTv = itemView.findViewById(R.id.order_status_tv);
            orderStatusTimeTv = itemView.findViewById(R.id.order_status_time_tv);
            driverImageView = itemView.findViewById(R.id.driver_img_view);
            restImageView = itemView.findViewById(R.id.rest_img_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The clicked view is the row root, so this only passes when the item layout gives its
            // root the order_item id.
            if (v.getId() == R.id.order_item) {
                // The position is read at click time rather than stored at bind time, so it
                // follows inserts and removals made since binding.
                Order order = mList.get(getAdapterPosition());
                // Any host other than RestaurantHomeActivity is cast to SupervisorDriverActivity,
                // so hosting the adapter in another context throws ClassCastException here.
                if (mContext instanceof RestaurantHomeActivity) {
                    ((RestaurantHomeActivity) mContext).onClickItem(order.getOrder_creation_date(),
                            order.getOrder_id(), order.getRestaurant_info().getUid(), driverImageView);
                } else {
                    ((SupervisorDriverActivity) mContext).onClickItem(order.getOrder_creation_date(),
                            order.getOrder_id(), order.getRestaurant_info().getUid(), driverImageView);
                }
            }
        }
    }
}
