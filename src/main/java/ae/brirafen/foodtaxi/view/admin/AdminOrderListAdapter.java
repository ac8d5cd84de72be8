/*
 * Binds orders to list rows showing customer, bill or invoice number, creation time, a status
 * label with icon and time, and restaurant and driver pictures. The list is kept by reference, so
 * whoever changes it must notify the adapter. Tapping a row opens either the admin detail screen
 * or the print screen, depending on the hosting context, and passes the order's ids and an
 * adjusted date. Long-pressing a cancelled order asks the hosting activity to delete it.
 */
package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.view.admin.deliveries.OrdersListActivity;
import ae.brirafen.foodtaxi.view.admin.deliveries.PrintOrderActivity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AdminOrderListAdapter extends RecyclerView.Adapter<AdminOrderListAdapter.ViewHolder> {
    private Context mContext;
    private List<Order> mList;

    /**
     * The context also decides which screen a tap opens and which delete method a long press
     * calls.
     */
    public AdminOrderListAdapter(Context context, List<Order> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.my_order_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        try {
            viewHolder.customerNameTv.setText(mList.get(i).getCustomer_info().getName().toUpperCase());
            // A bill number of 0 counts as none, so the invoice number is shown instead.
            if (mList.get(i).getBill_no() != 0) {
                viewHolder.billNoTv.setText(String.valueOf(mList.get(i).getBill_no()));
            } else {
                viewHolder.billNoTv.setText(String.valueOf(mList.get(i).getPayment_details().getInvoice_no()));
            }

            // Reset to white on every bind because cancelled rows turn red and holders are
            // recycled.
            viewHolder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.dateTv.setText(formatDate(mList.get(i).getOrder_creation_date()));
            // Status 1 first gets the accepted label. The chain below replaces it with the
            // prepared label when food is ready: status 1 and ready shows the ready time, status 1
            // and not ready keeps the accepted time.
            if (mList.get(i).getOrder_status() == 1) {
                viewHolder.orderStatusTimeTv.setText(formatDate(mList.get(i).getAccepted_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.order_accept_label));
            }

            if (mList.get(i).getOrder_status() == 1 && mList.get(i).isFood_ready()) {
                viewHolder.orderStatusTimeTv.setText(formatDate(mList.get(i).getFood_ready_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.order_prepared_label));
            } else if (mList.get(i).getOrder_status() == 2) {
                viewHolder.orderStatusTimeTv.setText(formatDate(mList.get(i).getPicked_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picked, 0, 0, 0);
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.order_picked_label));

            } else if (mList.get(i).getOrder_status() == 3) {
                viewHolder.orderStatusTimeTv.setText(formatDate(mList.get(i).getDelivered_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delivered, 0, 0, 0);

                viewHolder.orderStatusTv.setText(mContext.getString(R.string.delivered_text));
            } else if (mList.get(i).getOrder_status() == 0) {
                viewHolder.orderStatusTimeTv.setText(formatDate(mList.get(i).getOrder_creation_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);

                viewHolder.orderStatusTv.setText(mContext.getString(R.string.pending_text));
            }

            // Checked last so cancellation overrides whatever status label was set above.
            if (mList.get(i).isCancelled()) {
                viewHolder.orderStatusTimeTv.setText(formatDate(mList.get(i).getCancelled_date()));
                viewHolder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cancelled, 0, 0, 0);
                viewHolder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.red_color));
                viewHolder.orderStatusTv.setText(mContext.getString(R.string.cancelled_text));
            }

            Glide.with(mContext)
                    .load(mList.get(i).getRestaurant_info().getPicture_url())
                    .apply(RequestOptions.placeholderOf(R.drawable.rest_dummy))
                    .apply(RequestOptions.errorOf(R.drawable.rest_dummy))
                    .apply(RequestOptions.circleCropTransform())
                    .into(viewHolder.restImageView);

            // The driver picture is loaded last, so a missing driver info throws into the catch
            // only after all text fields are set.
            Glide.with(mContext)
                    .load(mList.get(i).getDriver_info().getPicture_url())
                    .apply(RequestOptions.placeholderOf(R.drawable.driver_dummy))
                    .apply(RequestOptions.errorOf(R.drawable.driver_dummy))
                    .apply(RequestOptions.circleCropTransform())
                    .into(viewHolder.driverImageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Time of day only, 12-hour with an AM/PM marker; the English locale keeps the marker as
     * "AM"/"PM" whatever the device language.
     */
    private String formatDate(long time) {
        String myFormat = "hh:mm aa";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        return sdf.format(time);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView customerNameTv, orderStatusTv, orderStatusTimeTv, dateTv, billNoTv;
        ImageView restImageView, driverImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            customerNameTv = itemView.findViewById(R.id.customer_name_tv);
            billNoTv = itemView.findViewById(R.id.invoice_tv);
            dateTv = itemView.findViewById(R.id.order_date_tv);
            orderStatusTv = itemView.findViewById(R.id.order_status_tv);
            orderStatusTimeTv = itemView.findViewById(R.id.order_status_time_tv);
            restImageView = itemView.findViewById(R.id.rest_img_view);
            driverImageView = itemView.findViewById(R.id.driver_img_view);

            // The whole row listens, and onClick acts only when the clicked view has the id
            // order_item, so the row layout's root must carry that id.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = null;

            Order order = mList.get(getAdapterPosition());
            switch (view.getId()) {
                case R.id.order_item:
                    if (mContext instanceof AdminActivity) {
                        intent = new Intent(mContext, AdminOrderDetailActivity.class);
                    } else {
                        intent = new Intent(mContext, PrintOrderActivity.class);
                    }
                    break;
            }

            // The extra keys match those AdminOrderDetailActivity.onCreate reads. For example, an
            // order created at 01:30 is sent with the same clock time one day earlier, while one
            // created at 03:00 is sent unchanged.
            if (intent != null) {
                intent.putExtra("order_id", order.getOrder_id());
                intent.putExtra("rest_id", order.getRestaurant_info().getUid());
                intent.putExtra("order_key", order.getOrder_key());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(order.getOrder_creation_date());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // orders created before 3 AM are looked up under the previous day
                if (hour < 3) {
                    calendar.add(Calendar.DATE, -1);
                }
                intent.putExtra("order_date", calendar.getTimeInMillis());
                mContext.startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.order_item:
                    Order order = mList.get(getAdapterPosition());
                    if (order.getOrder_status() >= 4 || !order.isCancelled()) {
                        return false;
                    }
                    if (mContext instanceof AdminActivity) {
                        ((AdminActivity) mContext).onDeleteOrder
                                (order.getRestaurant_info().getUid(), order.getOrder_id());
                    } else if (mContext instanceof OrdersListActivity) {
                        ((OrdersListActivity) mContext).onDeleteOrder
                                (order.getRestaurant_info().getUid(), order.getOrder_id(),
                                        order.getOrder_key());
                    }
                    break;
            }

            return false;
        }
    }
}
