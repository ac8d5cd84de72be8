/*
 * Binds each UserModel to a row showing a counter, name, phone, user name, creation date, blocked
 * marker and round picture. Tapping a row opens the matching edit screen. The adapter keeps the
 * list reference it is given, so the owning activity changes that list and then calls
 * notifyDataSetChanged. Restaurant users open EditRestaurantProfileActivity and drivers open
 * EditDriverProfileActivity, each with the "user_id" extra.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class UsersListAdapter extends RecyclerView.Adapter<UsersListAdapter.ViewHolder> {
    private Context mContext;
    private List<UserModel> mList;

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show after a notify.
     */
    UsersListAdapter(Context context, List<UserModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public UsersListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_list_item, parent, false);
        return new UsersListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UsersListAdapter.ViewHolder holder, final int position) {
        // Any exception while binding, such as getOtherDetails not being a DriverDetailsModel, is
        // printed. The rest of the row is then left as it was, which can include values from a
        // recycled row.
        try {
            // The counter is one-based: position 0 shows "1".
            holder.counterTv.setText(String.format("%s", position + 1));
            holder.nameTv.setText(mList.get(position).getFullName());
            holder.mobileTv.setText(mList.get(position).getContactNumber());
            // The user name is shown in the email field.
            holder.emailTv.setText(mList.get(position).getUserName());
            holder.dateTv.setText(formatDate(mList.get(position).getCreatedOn()));

            if(mList.get(position).isBlocked()) {
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the marker's space, so rows line up whether blocked or not.
                holder.statusView.setVisibility(View.INVISIBLE);
            }

            // The role is compared ignoring case here; a supervisor driver gets " (Supervisor)"
            // appended to the name already set above.
            if (mList.get(position).getUserRole().toLowerCase()
                    .matches("Driver".toLowerCase())) {
                DriverDetailsModel detailsModel = (DriverDetailsModel) mList.get(position).getOtherDetails();
                if (detailsModel != null && detailsModel.isSupervisor()) {
                    holder.nameTv.setText(String.format("%s (%s)", mList.get(position).getFullName(), "Supervisor"));
                }
            }
            String url = mList.get(position).getPictureUrl();
            if (!TextUtils.isEmpty(url)) {
                Glide.with(mContext)
                        .load(url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.imageView);
            } else {
                // Rows without a URL show the bundled placeholder picture.
                holder.imageView.setImageResource(R.drawable.admin_dummy);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The id is the position, so it changes whenever filtering reorders the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView counterTv, nameTv, mobileTv, emailTv, dateTv;
        private LinearLayout listItem;
        private ImageView imageView, statusView;

        public ViewHolder(View itemView) {
            super(itemView);
            counterTv = itemView.findViewById(R.id.counter_tv);
            nameTv = itemView.findViewById(R.id.name_tv);
            mobileTv = itemView.findViewById(R.id.mobile_tv);
            emailTv = itemView.findViewById(R.id.email_tv);
            dateTv = itemView.findViewById(R.id.date_tv);

            imageView = itemView.findViewById(R.id.img_view);
            statusView = itemView.findViewById(R.id.status_view);

            listItem = itemView.findViewById(R.id.list_item);
            listItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.list_item:
                    Intent intent = null;
                    // getAdapterPosition reads the row's current position at tap time rather than
                    // its position at bind time.
                    String userId = mList.get(getAdapterPosition()).getuId();
                    String userRole = mList.get(getAdapterPosition()).getUserRole();
                    // Unlike the bind check, this role comparison is case-sensitive and exact; any
                    // other role leaves intent null, and the tap does nothing.
                    if (userRole.matches("Restaurant")) {
                        intent = new Intent(mContext, EditRestaurantProfileActivity.class);
                    } else if (userRole.matches("Driver")) {
                        intent = new Intent(mContext, EditDriverProfileActivity.class);
                    }
                    if (intent != null) {
                        intent.putExtra("user_id", userId);
                        mContext.startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Formats epoch milliseconds in the device's default time zone with English month names; for
     * example, 86,400,000 ms gives "02 Jan 1970" in UTC.
     */
    private String formatDate(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        return format.format(timeMillis);
    }
}
