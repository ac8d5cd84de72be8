/*
 * Binds a list of orders to rows that show the customer name, invoice number, creation time,
 * restaurant logo and a status label, and opens an order when its row is tapped. The adapter holds
 * the caller's list itself, so the owner changes that list and then notifies the adapter.
 * onBindViewHolder picks the status text, icon and color from the order status, and cancellation
 * overrides all of them. A row tap goes through the ViewHolder, either to the hosting
 * DriverHomeActivity or to a new DriverOrderDetailActivity.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import java.util.List;
import java.util.Locale;

public class DriverOrderListAdapter extends RecyclerView.Adapter<DriverOrderListAdapter.ViewHolder> {
    /**
     * The same list object the caller passed in; the row count and the tap handling read it
     * directly.
     */
    private List<Order> mList;
    /**
     * Used for inflating, strings, colors and Glide, and for deciding where a tap goes.
     */
    private Context mContext;
    public DriverOrderListAdapter(Context context, List<Order> list){
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.driver_order_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            int status = mList.get(position).getOrder_status();
            holder.cNameTv.setText(mList.get(position).getCustomer_info().getName());
            holder.invoiceTv.setText(mList.get(position).getPayment_details().getInvoice_no());

            // Status 1 first gets the accepted label in white; the next check replaces it when the
            // food is ready.
            if(status == 1) {
                holder.statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                holder.statusTv.setText(mContext.getString(R.string.order_accept_label));
                holder.statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
            // Example: status 1 with food ready ends as the prepared label in green, and status 1
            // without it keeps accepted. Status 2 is picked in green, 3 is delivered in yellow and
            // 0 is pending in grey; any other value sets no label here.
            if(status == 1 && mList.get(position).isFood_ready()) {
                holder.statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                holder.statusTv.setText(mContext.getString(R.string.order_prepared_label));
                holder.statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if(status == 2) {
                holder.statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picked, 0, 0, 0);
                holder.statusTv.setText(mContext.getString(R.string.order_picked_label));
                holder.statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            }else if(status == 3) {
                holder.statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delivered, 0, 0, 0);
                holder.statusTv.setText(mContext.getString(R.string.delivered_text));
                holder.statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_yellow));
            }else if(status == 0) {
                holder.statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);
                holder.statusTv.setText(mContext.getString(R.string.pending_text));
                holder.statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
            // Cancellation is checked last, so it overrides every status label set above.
            if(mList.get(position).isCancelled()) {
                holder.statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cancelled, 0, 0, 0);
                holder.statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.red_color));
                holder.statusTv.setText(mContext.getString(R.string.cancelled_text));
            }
            // Only the time of day is shown, not the date.
            holder.dateTv.setText(String.format("%s", formatDate(mList.get(position).getOrder_creation_date())));
            String url = mList.get(position).getRestaurant_info().getPicture_url();
            // TextUtils.isEmpty is true for null or empty, and either one shows the placeholder
            // instead of starting a Glide load.
            if(!TextUtils.isEmpty(url)){
                Glide.with(mContext).load(url).apply(RequestOptions.circleCropTransform()).into(holder.logoImageView);
            }else {
                holder.logoImageView.setImageResource(R.drawable.rest_dummy);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Formats epoch milliseconds as a 12-hour English time in the device's default time zone; for
     * example, 1:05 in the afternoon becomes "01:05 PM".
     */
    private String formatDate(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        return format.format(timeMillis);
    }

    /**
     * Caches the row's views and listens for clicks on the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView cNameTv;
        private TextView invoiceTv;
        private TextView dateTv;
        private ImageView logoImageView;
        private TextView statusTv;
        public ViewHolder(View itemView) {
            super(itemView);
            cNameTv = itemView.findViewById(R.id.customer_name_tv);
            invoiceTv = itemView.findViewById(R.id.invoice_tv);
            dateTv =  itemView.findViewById(R.id.order_date_tv);
            logoImageView = itemView.findViewById(R.id.rest_img_view);
            statusTv = itemView.findViewById(R.id.status_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
             // The listener is set on itemView, so this branch runs only when the row's root view
             // has the id order_item.
             switch (view.getId()){
                 case R.id.order_item:
                     Order order = mList.get(getAdapterPosition());
                     // Inside DriverHomeActivity the tap goes to that activity with the restaurant
                     // uid, the order id and the logo view. From any other context,
                     // DriverOrderDetailActivity is started with those ids as the "restaurant_id"
                     // and "order_id" extras.
                     if (mContext instanceof DriverHomeActivity)
                         ((DriverHomeActivity)mContext).onClickItem(order.getRestaurant_info().getUid(), order.getOrder_id(), logoImageView);
                     else
                         mContext.startActivity(new Intent(mContext, DriverOrderDetailActivity.class)
                                 .putExtra("restaurant_id", order.getRestaurant_info().getUid()).putExtra("order_id", order.getOrder_id()));
                     break;
             }
        }
    }
}
