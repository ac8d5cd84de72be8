/*
 * Binds a list of order comments to RecyclerView rows, each showing the comment text, sender name,
 * time of day and a circle-cropped sender picture loaded with Glide. The list is held by
 * reference, so the owner changes it in place and then calls notifyDataSetChanged.
 */
package ae.brirafen.foodtaxi.view.common;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.OrderComment;

import android.content.Context;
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
import java.util.Locale;

public class OrderCommentListAdapter extends RecyclerView.Adapter<OrderCommentListAdapter.ViewHolder> {
    //Variable Declaration
    private List<OrderComment> mList;
    private Context mContext;


    // OrderCommentListAdapter Constructor
    public OrderCommentListAdapter(Context context, List<OrderComment> comments) {
        this.mContext = context;
        this.mList = comments;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids shift when items are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public OrderCommentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderCommentListAdapter.ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.order_comment_item, parent, false));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while filling a row is logged, and the fields after the failing step keep
        // whatever the recycled view held.
        try {
            holder.textTv.setText(mList.get(position).getText());
            holder.nameTv.setText(mList.get(position).getSenderName());
            holder.dateTv.setText(formatDate(mList.get(position).getDate()));
            Glide.with(mContext)
                    .load(mList.get(position).getSenderUrl())
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String formatDate(long date) {
        // Only hour and minute with AM/PM are shown, so 14:05 becomes "02:05 PM" and the day is
        // dropped; the long is boxed and formatted as milliseconds since the epoch.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        return format.format(date);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textTv;
        TextView nameTv;
        TextView dateTv;
        ImageView imageView;


        public ViewHolder(View itemView) {
            super(itemView);
            // The child views are looked up once per holder, so binding does not search the layout
            // again.
            textTv = itemView.findViewById(R.id.comment_txt_tv);
            nameTv = itemView.findViewById(R.id.name_tv);
            dateTv = itemView.findViewById(R.id.date_tv);
            imageView = itemView.findViewById(R.id.img_view);
        }
    }
}
