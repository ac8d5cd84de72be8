/*
 * Binds each TodayCash in the given list to one row of the cash_list_item layout. Each row shows
 * the name, the online and cash order counts and amounts, and a circle-cropped picture loaded with
 * Glide. The ViewHolder looks up the row's views once, and onBindViewHolder fills them by position
 * on each bind.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.TodayCash;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class CashListListAdapter extends RecyclerView.Adapter<CashListListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: the adapter reads whatever the caller later puts in this
     * list, so the caller must notify the adapter after changing it.
     */
    private List<TodayCash> mList;
    private Context mContext;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy");

    public CashListListAdapter(Context mContext,  List<TodayCash> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cash_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        viewHolder.nameTv.setText(mList.get(i).getName());
        // Appending an empty string turns each value into text, so setText never gets a bare int,
        // which TextView would treat as a string resource id.
        viewHolder.onlineOrdersTv.setText(mList.get(i).getOnLineOrders()+"");
        viewHolder.onlineAmountTv.setText(mList.get(i).getOnLineAmount()+"");
        viewHolder.cashOrdersTv.setText(mList.get(i).getCashOrders() +"");
        viewHolder.cashAmountTv.setText(mList.get(i).getCashAmount()+"");


        String url = mList.get(i).getPictureUrl();
        // Holders are recycled, so a row with no picture URL clears the view; otherwise it would
        // keep the image of the row it last showed.
        if(!TextUtils.isEmpty(url))
            Glide.with(mContext).load(url).apply(RequestOptions.circleCropTransform()).into(viewHolder.imageView);
        else
            Glide.with(mContext).clear(viewHolder.imageView);
    }



    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameTv, onlineOrdersTv, onlineAmountTv, cashOrdersTv, cashAmountTv;
        ImageView imageView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            onlineOrdersTv = itemView.findViewById(R.id.online_orders_tv);
            onlineAmountTv = itemView.findViewById(R.id.online_amount_tv);
            cashOrdersTv = itemView.findViewById(R.id.cash_orders_tv);
            cashAmountTv = itemView.findViewById(R.id.cash_amount_tv);
            imageView = itemView.findViewById(R.id.rest_img_view);


        }
    }
}
