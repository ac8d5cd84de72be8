/*
 * Draws each order of the activity's filtered list as a row with customer name, bill or invoice
 * number, 12-hour creation time, amount, zone number and a status label with icon. It holds the
 * activity's own list instance, so the activity's in-place refill plus notifyDataSetChanged is
 * what updates it. A row tap reads the bound position from the view tag and calls back into the
 * activity, so the context passed in must be MyOrdersAnalysisActivity.
 */
package ae.brirafen.foodtaxi.view.restaurant.analysis;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrdersAnalysisListAdapter extends RecyclerView.Adapter<MyOrdersAnalysisListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list; the adapter only reads it.
     */
    private List<Order> mList = new ArrayList<>();

    public MyOrdersAnalysisListAdapter(Context mContext, List<Order> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_orders_analysis_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding is printed, and the row keeps whatever the recycled views
        // already showed.
        try {

            Order orderData = mList.get(position);
            int status = orderData.getOrder_status();
            Customer_Info customerInfo = orderData.getCustomer_info();

            // Position stored on the row so the ViewHolder click listener can find the order.
            holder.itemV.setTag(position);
            holder.restNameTv.setText(customerInfo.getName());
            // Shows the bill number when positive, otherwise the invoice number from payment
            // details, which must then be present.
            holder.billNoTv.setText(orderData.getBill_no() > 0 ? "" + orderData.getBill_no() : orderData.getPayment_details().getInvoice_no());
            // Reset to white on every bind because a recycled view may still be red from a
            // cancelled order.
            holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.dateTv.setText(formatDate(orderData.getOrder_creation_date()));
            // Same amount rule as the activity's FilterList, so the row amount matches the zone
            // sums.
            float amount = orderData.getBill_cost();
            if (orderData.getBill_no() == 0) // payment_details form
                for (PaymentMethod method : orderData.getPayment_details().getPayment_methods()) amount += method.getAmount();
            holder.amountTv.setText("" + amount);
            holder.zoneTv.setText("Zone# " + customerInfo.getZone().getZone_no());


            // Status 1 first gets the accepted label; the next check replaces it with the prepared
            // label when the food is ready.
            if (status == 1) {
                // Order is accepted
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.order_accept_label));
            }

            if (status == 1 && orderData.isFood_ready()) {
                // Order is accepted and the food is prepared
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accepted, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.order_prepared_label));

            } else if (status == 2) {
                // Order is picked up
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picked, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.order_picked_label));

            } else if (status == 3) {
                // Order is delivered to customer
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delivered, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.delivered_text));

            } else if (status == 0) {
                // Order is pending
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);
                holder.orderStatusTv.setText(mContext.getString(R.string.pending_text));

            }

            // Checked last so a cancelled order shows the cancelled icon, red text and label
            // whatever its status.
            if (orderData.isCancelled()) {
                // Order is cancelled
                holder.orderStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cancelled, 0, 0, 0);
                holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.red_color));
                holder.orderStatusTv.setText(mContext.getString(R.string.cancelled_text));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the time of day, 12-hour with AM/PM, e.g. 02:05 PM; the long is read as epoch
     * milliseconds in the default time zone.
     */
    private String formatDate(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
        return simpleDateFormat.format(date);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * The click listener is attached once per holder and finds its order through the tag set in
     * onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView restNameTv, dateTv, orderStatusTv, amountTv, zoneTv, billNoTv;
        RelativeLayout itemV;

        public ViewHolder(View view) {
            super(view);

            restNameTv = view.findViewById(R.id.rest_name_tv);
            billNoTv = view.findViewById(R.id.bill_no_tv);
            dateTv = view.findViewById(R.id.order_date_tv);
            orderStatusTv = view.findViewById(R.id.order_status_tv);
            amountTv = view.findViewById(R.id.amount_tv);
            zoneTv = view.findViewById(R.id.zone_tv);

            itemV = view.findViewById(R.id.item_view);
            itemV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A missing tag or a context that is not MyOrdersAnalysisActivity ends in
                        // the catch, and the tap does nothing.
                        int pos = (int) view.getTag();
                        ((MyOrdersAnalysisActivity) mContext).onClickItem(mList.get(pos).getOrder_creation_date(), mList.get(pos).getOrder_key() );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
