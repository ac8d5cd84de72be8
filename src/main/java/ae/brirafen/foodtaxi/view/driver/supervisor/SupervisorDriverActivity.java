/*
 * Lets a supervisor watch the orders of the current working day, narrow them by status, zone and
 * driver, and see which drivers are busy. Two presenters supply data: the driver list arrives in
 * onGetUsersListSuccess and the orders in onGetAllOrders. Every order is kept in mSearchableList,
 * and filterOrderList copies those that pass SearchOrderList into mList, which the order adapter
 * shows. EngagedDriverFilter turns the orders plus the driver list into the driver strip; it runs
 * whenever orders arrive and again when drivers arrive after the orders, so either order of
 * arrival ends with a complete strip.
 */
package ae.brirafen.foodtaxi.view.driver.supervisor;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.DriverEngagement;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.admin.allorders.AllOrdersContract;
import ae.brirafen.foodtaxi.presenter.admin.allorders.AllOrdersPresenterImpl;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListActivityContract;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListPresenterImpl;
import ae.brirafen.foodtaxi.view.admin.AdminOrderDetailActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class SupervisorDriverActivity extends AppCompatActivity implements View.OnClickListener,
        AllOrdersContract.ActivityView , UserListActivityContract.ActivityView{
    private SupervisorOrderListAdapter adapter;
    private EngagementListAdapter mEngagementAdapter;
    private SwipeRefreshLayout mSwipeRLayout;
    private AllOrdersContract.Presenter mPresenter;
    private UserListActivityContract.Presenter userListPresenter;
    private TextView titleTv,dateTv;
    private Date dateFrom;
    private Date dateTo;
    private int status=-1;
    /**
     * Zone chosen in the zone dialog; 0 means no zone filter, any other value must equal the
     * order's customer zone number.
     */
    private int selectedZone=0;
    private SearchOrderList mSearchOrderList;
    private Preferences preferences;
    /**
     * Orders currently shown; rebuilt from mSearchableList on every filter change and shared with
     * the order adapter.
     */
    private List<Order> mList=new ArrayList<>();
    /**
     * Every order of the loaded working day, unfiltered.
     */
    private List<Order>mSearchableList=new ArrayList<>();
    /**
     * Driver strip data, shared with mEngagementAdapter, whose row positions index into this list.
     */
    private List<DriverEngagement> mEngagementList=new ArrayList<>();
    private List<UserModel> mDriverList=new ArrayList<>();

    /**
     * Uid of the driver picked in the strip; the empty string means all drivers.
     */
    private String mSelectedDriver="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_driver);
        // The five status checkbox states are read from and written to this store.
        preferences=new Preferences(this,"sup_main");
        mPresenter=new AllOrdersPresenterImpl(this);
        mSearchOrderList=new SearchOrderList();
        adapter=new SupervisorOrderListAdapter(this,mList);
        mEngagementAdapter=new EngagementListAdapter(this,mEngagementList);
        initViews();
        userListPresenter=new UserListPresenterImpl(this);
        // The code below handles the driver list and the orders arriving in either order.
        userListPresenter.getUsersList("Driver",true,false);
        getOrders(0);
    }

    private void initViews(){
        findViewById(R.id.back_btn).setOnClickListener(this);
        titleTv=findViewById(R.id.activity_title_tv);
        titleTv.setText(getString(R.string.all_orders));
        mSwipeRLayout=findViewById(R.id.swipe_refresh);
        mSwipeRLayout.setColorSchemeResources(R.color.app_theme_yellow,R.color.app_theme_dark_yellow,R.color.app_theme_yellow);
        // Pull-to-refresh is switched off; the layout serves only as the loading spinner driven by
        // setProgress.
        mSwipeRLayout.setEnabled(false);
        RecyclerView recyclerView=findViewById(R.id.recycler_list_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ImageButton filterBtn=findViewById(R.id.filter_btn);
        filterBtn.setOnClickListener(this);
        filterBtn.setVisibility(View.VISIBLE);
        ImageButton filterByZone = findViewById(R.id.filter_by_zone_btn);
        filterByZone.setOnClickListener(this);
        filterByZone.setVisibility(View.VISIBLE);

        RecyclerView listView=findViewById(R.id.driver_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        listView.setAdapter(mEngagementAdapter);


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.filter_btn:
                String[] array=getResources().getStringArray(R.array.multiple_choice_filter);
                AlertDialog.Builder multiBuilder =  new AlertDialog.Builder(this);
                // Checkbox states are loaded from preferences, one for each of the five filter
                // entries.
                boolean[] data={preferences.getSelectedItem(0),preferences.getSelectedItem(1),
                        preferences.getSelectedItem(2),preferences.getSelectedItem(3),
                        preferences.getSelectedItem(4)};
                multiBuilder.setMultiChoiceItems(array, data, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each tick is saved at once, before OK is pressed.
                        preferences.setSelectedItem(which,isChecked);
                    }
                });
                multiBuilder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        status=which-1;
                        // SearchOrderList reads the saved checkbox states, so rerunning the filter
                        // applies the new choice.
                        filterOrderList();
                    }
                });
                multiBuilder.show();
                break;

            case R.id.filter_by_zone_btn:
                String[] zoneArray = getResources().getStringArray(R.array.zone_array);
                AlertDialog.Builder zoneBuilder = new AlertDialog.Builder(this);
                zoneBuilder.setSingleChoiceItems(zoneArray, selectedZone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only remembers the choice; the list is refiltered when OK is pressed.
                        selectedZone = which;
                    }
                });
                zoneBuilder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        filterOrderList();
                    }
                });
                zoneBuilder.show();
                break;
        }
    }

    private void getOrders(int key){
        Calendar calendar=Calendar.getInstance();
        // The working day runs from 05:00 until 03:00 of the next day
        if(calendar.get(Calendar.HOUR_OF_DAY)<=3){
            calendar.add(Calendar.DAY_OF_MONTH,-1);
        }
        calendar.set(Calendar.HOUR_OF_DAY,5);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        dateFrom=calendar.getTime();
        // Moving one day forward from the start gives the 03:00 end of the same working day.
        calendar.add(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,3);
        dateTo=calendar.getTime();
        mPresenter.getAllOrders(dateFrom,dateTo);
    }

    @Override
    public void setProgress(boolean value) {
        mSwipeRLayout.setRefreshing(value);
    }

    @Override
    public void onGetAllOrders(List<Order> orderList) {
        // A null list is ignored and the previous orders stay on screen.
        if (orderList !=null){
            mSearchableList.clear();
            mSearchableList.addAll(orderList);
            filterOrderList();
            // The task gets a copy so later changes to mSearchableList on the UI thread cannot
            // alter the list being counted in the background.
            new EngagedDriverFilter().execute(new ArrayList<>(mSearchableList));
        }
    }

    private void filterOrderList() {
        mList.clear();
        // Collections2.filter returns a live filtered view, so it is copied into a new list before
        // mList is refilled.
        mList.addAll(Lists.newArrayList(Collections2.filter(mSearchableList, mSearchOrderList)));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetAllOrdersFailed(String error) {
        Toast.makeText(SupervisorDriverActivity.this,error,Toast.LENGTH_SHORT).show();
    }

    public void onClickItem(long date, String orderId, String restId, ImageView imageView) {
        Intent intent=new Intent(SupervisorDriverActivity.this,AdminOrderDetailActivity.class);
        intent.putExtra("rest_id",restId);
        intent.putExtra("order_id",orderId);
        intent.putExtra("order_date",date);
        // The tapped image is the shared element of the transition, matched by its transition
        // name.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                imageView,
                imageView.getTransitionName());
        startActivity(intent,options.toBundle());
    }

    @Override
    public void onGetUsersListSuccess(List<UserModel> list) {
        if(list!=null){
            mDriverList.clear();
            mDriverList.addAll(list);
            // If the orders came first, the strip is rebuilt now to include idle drivers;
            // otherwise onGetAllOrders will build it.
            if (mSearchableList.size()>0){
                new EngagedDriverFilter().execute(new ArrayList<>(mSearchableList));
            }
        }
    }

    @Override
    public void onGetUsersListFailed(String error) {

    }

    @Override
    public void setUserProgress(boolean value) {

    }

    // Filter Order List
    private class SearchOrderList implements Predicate<Order> {
        /**
         * An order passes only when it meets the status choice, the zone choice and the driver
         * choice together.
         */
        @Override
        public boolean apply(@Nullable Order input) {
            boolean isValid = false;
            // With no status box ticked, every status passes.
            if (!preferences.getSelectedItem(0) && !preferences.getSelectedItem(1)
                    && !preferences.getSelectedItem(2) && !preferences.getSelectedItem(3)
                    && !preferences.getSelectedItem(4)){
                isValid = true;
            } else{
                // Otherwise any ticked box that matches is enough: boxes 0 to 2 accept statuses 0,
                // 1 and 2 only when not cancelled, box 3 accepts status 3 whether cancelled or
                // not, and box 4 accepts any cancelled order. With boxes 1 and 4 ticked, a
                // cancelled status-2 order passes through box 4.
                if (preferences.getSelectedItem(0) && input.getOrder_status()==0 && !input.isCancelled()){
                    isValid = true;
                }
                if (preferences.getSelectedItem(1) && input.getOrder_status()==1 && !input.isCancelled()){
                    isValid = true;
                }
                if (preferences.getSelectedItem(2) && input.getOrder_status()==2 && !input.isCancelled()){
                    isValid = true;
                }

                if (preferences.getSelectedItem(3) && input.getOrder_status()==3 ){
                    isValid = true;
                }
                if (preferences.getSelectedItem(4) && input.isCancelled()){
                    isValid = true;
                }
            }

            // An empty selected driver matches every order; otherwise the selected uid is checked
            // against the order's driver uid using String.matches.
            return isValid && (selectedZone == 0 || input.getCustomer_info().getZone().getZone_no() == selectedZone)
                    && (mSelectedDriver.matches("") || mSelectedDriver.matches(input.getDriver_info().getUid()))
                    ;

        }
    }




    /**
     * The position indexes mEngagementList as shown by the strip, and -1 clears the driver filter.
     */
    public void filterByDriver(int position) {
        if (position !=-1){
            mSelectedDriver=mEngagementList.get(position).getUid();
        } else{
            mSelectedDriver="";
        }
        filterOrderList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onActivityDestroy();
        userListPresenter.onActivityDestroy();
    }

    /**
     * Builds the driver strip: one entry per driver with the number of orders in status 1 or 2
     * that are not cancelled, plus an entry with count 0 for each unblocked known driver without
     * such orders, ordered from most to fewest.
     */
    private class EngagedDriverFilter extends AsyncTask<List<Order> ,Void,List<DriverEngagement>>{
        /**
         * The driver list is copied when the task is created on the UI thread, so a later refresh
         * of mDriverList does not affect a running task.
         */
        private List<UserModel> mDrivers = new ArrayList<>(mDriverList);

        @SafeVarargs
        @Override
        protected final List<DriverEngagement> doInBackground(List<Order>... lists) {
            List<DriverEngagement> resultList=new ArrayList<>();
            HashMap<String, DriverEngagement> employeeMap=new HashMap<>();
            for (Order mItem:lists[0]) {

                String uId=mItem.getDriver_info().getUid();

                // Only statuses 1 and 2 count as engagements; other statuses and cancelled orders
                // add nothing to any driver.
                if (mItem.getOrder_status()==1 || mItem.getOrder_status()==2){
                    if (!mItem.isCancelled()){
                        // The map gives each uid one entry, whose name and picture come from that
                        // driver's first counted order; two active orders of driver A and one of
                        // driver B give A with 2 and B with 1.
                        if (employeeMap.get(uId)!=null){
                            DriverEngagement engagement = employeeMap.get(uId);
                            engagement.setOrderCount(engagement.getOrderCount() + 1);
                        } else {
                            DriverEngagement engagement = new DriverEngagement();
                            engagement.setUid(uId);
                            engagement.setName(mItem.getDriver_info().getName());
                            engagement.setUrl(mItem.getDriver_info().getPicture_url());
                            engagement.setOrderCount(1);
                            employeeMap.put(uId,engagement);
                            resultList.add(engagement);
                        }
                    }
                }
            }

            for (UserModel mItem:mDrivers) {
                // Blocked drivers are left out only when they have no counted order; those with
                // one already have an entry from the loop above.
                if (mItem.isBlocked()){
                    continue;
                }
                String uId=mItem.getuId();
                // Drivers already counted above are skipped so each appears once.
                if (employeeMap.get(uId)==null){
                    DriverEngagement engagement=new DriverEngagement();
                    engagement.setUid(uId);
                    engagement.setName(mItem.getFullName());
                    engagement.setUrl(mItem.getPictureUrl());
                    engagement.setOrderCount(0);
                    resultList.add(engagement);

                }
            }
            // Collections.sort is stable, so drivers with equal counts keep the order they were
            // added in: counted drivers by first order, then idle drivers in driver-list order.
            Collections.sort(resultList,new SortEngageDriverList());
            return resultList;
        }

        @Override
        protected void onPostExecute(List<DriverEngagement> driverEngagements) {
            super.onPostExecute(driverEngagements);
            // Runs on the UI thread, so the adapter's list is replaced only here.
            mEngagementList.clear();
            mEngagementList.addAll(driverEngagements);
            mEngagementAdapter.notifyDataSetChanged();
            this.cancel(true);
        }
    }

    /**
     * Orders entries from highest to lowest order count; equal counts compare as 0.
     */
    private class SortEngageDriverList implements Comparator<DriverEngagement> {

        @Override
        public int compare(DriverEngagement o1, DriverEngagement o2) {
            if (o2.getOrderCount()>o1.getOrderCount()){
                return 1;
            } else if (o2.getOrderCount()<o1.getOrderCount()){
                return -1;
            }
            return 0;
        }
    }
}
