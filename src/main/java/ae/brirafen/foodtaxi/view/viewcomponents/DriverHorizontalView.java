/*
 * Shows drivers as a horizontally scrolling row of circular photos with an order-count badge, and
 * lets the user select at most one of them. The constructor builds a RecyclerView around the
 * adapter field and asks a UserListPresenterImpl for the users list with "Driver", true, true. The
 * presenter answers through onGetUsersListSuccess, which rebuilds mList and refreshes the adapter.
 * The adapter binds rows from mList by position. Taps come back through onItemClick, which changes
 * selectedPos and rebinds every row.
 */
package ae.brirafen.foodtaxi.view.viewcomponents;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverEngagement;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListActivityContract;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListPresenterImpl;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

//linear layout contains driver visibility image views
public class DriverHorizontalView extends LinearLayout implements UserListActivityContract.ActivityView, OnItemClickListener {

    private Context mContext;
    /**
     * Row data read by the adapter, rebuilt on each successful load with one entry per user in the
     * same order.
     */
    private List<DriverEngagement> mList = new ArrayList<>();
    /**
     * Copy of the loaded users, kept in the same order as mList.
     */
    private List<UserModel> mDriverList = new ArrayList<>();

    /**
     * Index of the selected row, or -1 when no row is selected.
     */
    private int selectedPos = -1;
    private UserListActivityContract.Presenter mPresenter;


    public DriverHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPresenter = new UserListPresenterImpl(this);

        //set recycler view with horizontal layout
        setRecyclerView(context);
        mPresenter.getUsersList("Driver", true, true);

    }

    private void setRecyclerView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        recyclerView.setLayoutParams(layoutParams);

        // HORIZONTAL lines the items up and scrolls them sideways, while the RecyclerView fills
        // the width and wraps its height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
    }

    @Override
    public void onItemClick(int position) {
        // Toggles a single selection: with selectedPos 2, tapping row 2 sets it to -1 and tapping
        // row 3 sets it to 3.
        if (selectedPos != position) {
            selectedPos = position;
        } else {
            selectedPos = -1;
        }
        // Every row is rebound, so the previously selected row loses its selected state too.
        adapter.notifyDataSetChanged();
    }

    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.driver_visibility_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            try {
                viewHolder.item.setTag(position);
                // A new click listener is attached on every bind, so a recycled row reports the
                // position it shows now.
                viewHolder.bindListener(position, DriverHorizontalView.this);
                // Selection is set both ways because a recycled row may still carry the state of
                // the row it showed before.
                if (selectedPos == position) {
                    viewHolder.item.setSelected(true);
                } else {
                    viewHolder.item.setSelected(false);
                }
                // When hidden, the badge is INVISIBLE rather than GONE, so it still takes its
                // space.
                if (mList.get(position).getOrderCount() > 0) {
                    viewHolder.ordersTv.setVisibility(VISIBLE);
                    viewHolder.ordersTv.setText(String.format("%s", mList.get(position).getOrderCount()));
                } else {
                    viewHolder.ordersTv.setVisibility(INVISIBLE);
                }
                // Glide loads the photo URL asynchronously and crops it to a circle.
                Glide.with(mContext)
                        .load(mList.get(position).getUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.imageView);
            } catch (Exception e) {
                // Any exception while binding is only printed, so the row stays as far as it got.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    };

    @Override
    public void onGetUsersListSuccess(List<UserModel> list) {
        mDriverList.clear();
        mDriverList.addAll(list);
        mList.clear();
        // Only the full name and picture URL are copied, and the other DriverEngagement fields
        // stay as a new object has them.
        for (UserModel model : list) {
            DriverEngagement driver = new DriverEngagement();
            driver.setName(model.getFullName());
            driver.setUrl(model.getPictureUrl());
            mList.add(driver);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetUsersListFailed(String error) {

    }

    @Override
    public void setUserProgress(boolean goneOrVisible) {

    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View item;
        TextView ordersTv;


        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_view);
            item = itemView.findViewById(R.id.item_view);
            ordersTv = itemView.findViewById(R.id.orders_tv);
        }

        /**
         * The position is captured in the click listener, which replaces any listener set on an
         * earlier bind.
         */
        void bindListener(final int position, final OnItemClickListener listener) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

        }

    }

}
