/*
 * Shows a supervisor's list of delivery orders, one row per order in the shared list, with
 * restaurant name, bill number, zone, area, creation time, a status line and the driver's picture.
 * RecyclerView calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it from the
 * order at that position. Each ViewHolder finds its views once and sends row taps to the hosting
 * SupervisorDriverActivity. The adapter reads the list it was given and never changes it, so the
 * caller must notify the adapter after editing that list.
 */
package ae.brirafen.foodtaxi.view.driver.supervisor;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Driver_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.Restaurant_Info;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SupervisorOrderListAdapter extends RecyclerView.Adapter<SupervisorOrderListAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, so the caller's list object is shared and read directly
     * rather than copied.
     */
    private List<Order> mList = new ArrayList<>();

    /**
     * Used for inflating, colours, strings and Glide, and cast to SupervisorDriverActivity on row
     * taps, so it must be that activity.
     */
    private Context mContext;

    public SupervisorOrderListAdapter(Context context, List<Order> driverOrders) {
        this.mContext = context;
        this.mList = driverOrders;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public SupervisorOrderListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.supervisor_order_list_item, parent, false);
        return new SupervisorOrderListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SupervisorOrderListAdapter.ViewHolder viewHolder, int position) {

        try {

            Order order = mList.get(position);
            // 0 = pending, 1 = accepted, 2 = picked, 3 = delivered
            int status = order.getOrder_status();

            Customer_Info customer = order.getCustomer_info();

            Restaurant_Info restaurant_info = order.getRestaurant_info();
            Driver_Info driver_info = order.getDriver_info();

            viewHolder.restNameTv.setText(restaurant_info.getName());
            // Falls back to the payment invoice number when the bill number is 0, e.g. bill 0 with
            // invoice 1234 shows "1234".
            viewHolder.billNoTv.setText("" + (order.getBill_no() != 0 ? order.getBill_no() : order.getPayment_details().getInvoice_no()));
            viewHolder.zoneTv.setText("# " + customer.getZone().getZone_no());
            // Puts the address view in the selected state, which is what lets a TextView
            // marquee-scroll when its layout asks for marquee ellipsizing.
            viewHolder.addressTv.setSelected(true);
            viewHolder.addressTv.setText(customer.getZone().getArea_name());
            // Resets the colour on every bind because rows are recycled and a cancelled order
            // earlier in the list may have left this view red.
            viewHolder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.dateTv.setText(formatDate(order.getOrder_creation_date()));

            if (status == 1) {
                viewHolder.orderStatusTimeTv.setText(formatDate(order.getAccepted_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.order_accept_label));
            }

            // Runs after the status 1 block and overrides its label and time when the food is
            // ready, so an accepted order with ready food shows "prepared" with the food-ready
            // time.
            if ((status == 1) && (order.isFood_ready())) {
                viewHolder.orderStatusTimeTv.setText(formatDate(order.getFood_ready_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.order_prepared_label));
            } else if (status == 2) {
                viewHolder.orderStatusTimeTv.setText(formatDate(order.getPicked_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picked, 0, 0, 0);
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.order_picked_label));
            } else if (status == 3) {
                viewHolder.orderStatusTimeTv.setText(formatDate(order.getDelivered_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delivered, 0, 0, 0);
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.delivered_text));
            } else if (status == 0) {
                viewHolder.orderStatusTimeTv.setText(formatDate(order.getOrder_creation_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.pending_text));
            }

            // Checked last, so a cancelled order shows the cancelled label, time and red text
            // whatever its status value.
            if (order.isCancelled()) {
                viewHolder.orderStatusTimeTv.setText(formatDate(order.getCancelled_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cancelled, 0, 0, 0);
                viewHolder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.red_color));
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.cancelled_text));
            }

            // A null or empty picture URL takes the else branch.
            String url = driver_info.getPicture_url();
            if (!TextUtils.isEmpty(url)) {
                Glide.with(mContext).load(url).apply(RequestOptions.circleCropTransform()).into(viewHolder.driverImageView);
            } else {
                // Cancels any pending Glide load for this recycled view so a previous driver's
                // picture cannot arrive after the placeholder is set.
                Glide.with(mContext).clear(viewHolder.driverImageView);
                viewHolder.driverImageView.setImageResource(R.drawable.driver_dummy);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private String formatDate(long date) {
        // 12-hour time with an AM/PM marker in the default locale and time zone; a time of 14:05
        // local formats as "02:05 PM".
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
        // The long is boxed, and DateFormat reads a Number as milliseconds since the epoch.
        return format.format(date);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView restNameTv, billNoTv, zoneTv, addressTv, dateTv, orderStatusTv, orderStatusTimeTv;
        ImageView driverImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            restNameTv = itemView.findViewById(R.id.rest_name_tv);
            billNoTv = itemView.findViewById(R.id.bill_no_tv);
            zoneTv = itemView.findViewById(R.id.zone_tv);
            addressTv = itemView.findViewById(R.id.address_tv);
            dateTv = itemView.findViewById(R.id.order_date_tv);
            orderStatusTv = itemView.findViewById(R.id.order_status_tv);
            orderStatusTimeTv = itemView.findViewById(R.id.order_status_time_tv);
            driverImageView = itemView.findViewById(R.id.rest_img_view);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Acts only when the row root's id is order_item and the holder still has a position,
            // which is NO_POSITION for a row removed while a layout is pending.
            if (v.getId() == R.id.order_item && getAdapterPosition() != RecyclerView.NO_POSITION) {
                Order order = mList.get(getAdapterPosition());
                ((SupervisorDriverActivity) mContext).onClickItem(order.getOrder_creation_date(), order.getOrder_id(), order.getRestaurant_info().getUid(), driverImageView);
            }
        }
    }
}
