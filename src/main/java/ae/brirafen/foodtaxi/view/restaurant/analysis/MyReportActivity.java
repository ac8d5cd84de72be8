/*
 * Builds a restaurant's sales report as an HTML page in a WebView and lets the user print it. The
 * presenter fetches orders for the current or previous month. Its success callback stores them in
 * mList and hands them to UpdateReportView, which filters by status and by the fromDate–toDate
 * window, tallies orders and sales for zones 1 to 5, and fills an HTML template from the assets.
 * The month dialog fetches again, while the status dialog and the two-step date picker only re-run
 * the task over a copy of the cached list. Each window runs from 05:00 on one day to 03:00 on the
 * next.
 */
package ae.brirafen.foodtaxi.view.restaurant.analysis;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.restaurant.MyReportContract;
import ae.brirafen.foodtaxi.presenter.restaurant.MyReportPresenter;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static java.util.Calendar.DATE;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

/**
 * Acts as the presenter's view: presenter callbacks drive the refresh spinner and deliver either
 * the order list or an error message, and every button tap is routed through onClick.
 */
public class MyReportActivity extends AppCompatActivity implements View.OnClickListener, MyReportContract.OrderListView {
    private SwipeRefreshLayout swipeRefreshLayout;

    private MyReportContract.Presenter presenter;
    private LoginSession loginSession;
    /**
     * Last order list received from the presenter; status and date changes rebuild the report from
     * a copy of it without fetching again.
     */
    private List<Order> mList;

    private Calendar month;
    /**
     * Inclusive bounds of the report window, read by the background task; getMyOrders and the date
     * picker set them to 05:00 of a day and 03:00 of the next.
     */
    private Date fromDate;
    private Date toDate;

    /**
     * Index into statusArray picked in the status dialog: 0 keeps every order, 1 keeps
     * order_status 3, 2 keeps every other status, 3 keeps those other statuses only when
     * cancelled.
     */
    private int status;
    /**
     * Index picked in the month dialog: 1 means the previous month and any other value the current
     * one. It also sets the range the date picker allows.
     */
    private int selectedMonth;
    private String[] statusArray;

    private WebView webView;

    /**
     * Starts with every status shown and the current month selected, with an empty cache, so a
     * filter change before the first load gives an empty table.
     */
    public MyReportActivity() {
        this.status = 0;
        this.selectedMonth = 0;
        this.mList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_report);

        this.loginSession = new LoginSession(this);
        this.statusArray = getResources().getStringArray(R.array.report_status_filter);

        presenter = new MyReportPresenter(this);

        initViews();
        // The first load uses the current month and sets the window to the business day in
        // progress.
        getMyOrders();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.month_btn).setOnClickListener(this);
        findViewById(R.id.date_range_btn).setOnClickListener(this);
        findViewById(R.id.status_filter_btn).setOnClickListener(this);
        findViewById(R.id.print_btn).setOnClickListener(this);
        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        TextView titleTv = findViewById(R.id.activity_title_tv);
        titleTv.setText(getString(R.string.report_text));
        this.webView = findViewById(R.id.web_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.print_btn:
                createWebPrintJob();
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.month_btn:
                showFilterDialog(1);
                break;
            case R.id.date_range_btn:
                showDatePicker(1);
                break;
            case R.id.status_filter_btn:
                showFilterDialog(2);
                break;
        }
    }

    // tag 1 picks the month, any other tag picks the status filter
    private void showFilterDialog(final int tag) {
        String[] array;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (tag == 1)
            array = getResources().getStringArray(R.array.report2_filter);
        else
            array = statusArray;
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Changing the month needs new data from the presenter, whereas changing the
                // status only re-filters the cached orders.
                if (tag == 1) {
                    selectedMonth = which;
                    getMyOrders();
                } else {
                    status = which;
                    new UpdateReportView().execute(new ArrayList<>(mList));
                }
            }
        });
        builder.show();
    }

    /**
     * Asks the presenter for the chosen month's orders, then sets the window to the business day
     * in progress. At 14:00 on the 10th the window is 05:00 on the 10th to 03:00 on the 11th. At
     * 02:00 on the 10th it is 05:00 on the 9th to 03:00 on the 10th. With the previous month
     * chosen, the same rule is applied to the same day one month back.
     */
    private void getMyOrders() {
        Calendar calendar = Calendar.getInstance();
        if (selectedMonth == 1)
            calendar.add(MONTH, -1);
        month = calendar;
        // The time passed to the presenter is read before the calendar is moved to the window
        // start below.
        presenter.getMyOrders(calendar.getTime(), this.loginSession.getSessionData().getuId());
        calendar.set(HOUR_OF_DAY, 5);
        calendar.set(MINUTE, 0);
        calendar.set(SECOND, 0);
        calendar.set(MILLISECOND, 0);


        // If the hour is 3 am or earlier
        if (Calendar.getInstance().get(HOUR_OF_DAY) <= 3) {
            // move one day back
            calendar.add(DATE, -1);
        }
        fromDate = calendar.getTime();
        // The end is 03:00 on the following day, so orders placed after midnight count toward the
        // business day that began at 05:00.
        calendar.add(DATE, 1);
        calendar.set(HOUR_OF_DAY, 3);
        toDate = calendar.getTime();
    }

    @Override
    public void setProgress(boolean v) {
        // The pull-to-refresh spinner serves as the loading indicator.
        swipeRefreshLayout.setRefreshing(v);
    }

    @Override
    public void onGetAllOrdersSuccessful(List<Order> list) {
        // A null list is ignored, leaving the previous cache and report in place.
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            // The task gets this list itself; later re-runs receive copies of mList.
            new UpdateReportView().execute(list);
        }
    }

    @Override
    public void onGetAllOrdersFailed(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the table rows off the main thread and fills the template on it. The zone counters
     * belong to the instance, so each run starts from zero. A new task is needed for every
     * refresh, because an AsyncTask executes only once.
     */
    private class UpdateReportView extends AsyncTask<List<Order>, Void, String> {
        private int zone1_orders = 0, zone2_orders = 0, zone3_orders = 0, zone4_orders = 0, zone5_orders = 0;
        private float zone1_sale = 0, zone2_sale = 0, zone3_sale = 0, zone4_sale = 0, zone5_sale = 0;


        @Override
        protected String doInBackground(List<Order>... lists) {
            StringBuilder stringBuilder = new StringBuilder();
            int counter = 1;
            for (Order order : lists[0]) {
                // Because && binds tighter than ||, each status value is its own case: 0 passes
                // all, 1 passes order_status 3, 2 passes any other status, 3 passes any other
                // status that is also cancelled.
                if (status == 1 && order.getOrder_status() == 3 ||
                        status == 0 ||
                        status == 2 && order.getOrder_status() != 3 ||
                        status == 3 && order.getOrder_status() != 3 && order.isCancelled()) {
                    Date date = DateUtility.getDateForComparison(order.getOrder_creation_date());

                    // Both bounds are inclusive, and the creation date is first converted by
                    // DateUtility before the comparison.
                    if (fromDate.equals(date) || fromDate.before(date)) {
                        if (toDate.equals(date) || toDate.after(date)) {
                            Customer_Info customer_info = order.getCustomer_info();
                            Zone zone = customer_info.getZone();
                            float cost = order.getBill_cost();
                            // An order with bill number 0 adds each payment method amount to
                            // bill_cost. For example, bill_cost 0 with methods of 30 and 20 gives
                            // a cost of 50.
                            if (order.getBill_no() == 0) // payment_details form
                                for (PaymentMethod method : order.getPayment_details().getPayment_methods()) cost += method.getAmount();
                            // Only zones 1 to 5 are tallied. An order in any other zone still gets
                            // a table row but is left out of the counts and sums.
                            if (zone.getZone_no() == 1) {
                                zone1_orders++;
                                zone1_sale += cost;
                            }
                            if (zone.getZone_no() == 2) {
                                zone2_orders++;
                                zone2_sale += cost;
                            }
                            if (zone.getZone_no() == 3) {
                                zone3_orders++;
                                zone3_sale += cost;
                            }
                            if (zone.getZone_no() == 4) {
                                zone4_orders++;
                                zone4_sale += cost;
                            }
                            if (zone.getZone_no() == 5) {
                                zone5_orders++;
                                zone5_sale += cost;
                            }
                            // The row shows the bill number, or the invoice number when the bill
                            // number is 0, and HTML-encodes the text fields before they go into
                            // the markup.
                            stringBuilder.append("<tr>\n" +
                                    "        <td class=\"text-center\">" + counter + "</td>\n" +
                                    "        <td class=\"text-center\">" + TextUtils.htmlEncode(String.valueOf(order.getBill_no() > 0 ? order.getBill_no() : order.getPayment_details().getInvoice_no())) + "</td>\n" +
                                    "        <td class=\"text-left\">" + TextUtils.htmlEncode(customer_info.getName().toUpperCase()) + "</td>\n" +
                                    "        <td class=\"text-right\">" + customer_info.getZone().getZone_no() + "</td>\n" +
                                    "        <td class=\"text-right\">" + cost + "</td>\n" +
                                    "      </tr>");
                            // The serial number advances only for orders that pass both filters,
                            // so the rows are numbered without gaps.
                            counter++;
                        }
                    }
                }
            }
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                InputStream inputStream = getAssets().open("my_orders_report.html");

                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String html = new String(buffer);
                // The rows replace #data first, and the remaining placeholders are then replaced
                // in the order below.
                html = html.replace("#data", s);


                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(fromDate.getTime());
                SimpleDateFormat month_name = new SimpleDateFormat("MMM");
                String month = month_name.format(calendar1.getTime());
                int from_date = calendar1.get(DATE);

                calendar1.setTimeInMillis(toDate.getTime());
                // The day label uses the day before toDate, since toDate is 03:00 on the day after
                // the last business day. For example, fromDate 05:00 on the 9th and toDate 03:00
                // on the 10th give "9 - 9". The month name comes from fromDate and the year from
                // this adjusted end date.
                calendar1.add(DATE, -1);
                int to_date = calendar1.get(DATE);


                html = html.replace("#day", from_date + " - " + to_date);
                html = html.replace("#month", month + "");
                html = html.replace("#year", calendar1.get(YEAR) + "");
                // status is an index picked from this same array, so it stays within the array's
                // range.
                html = html.replace("#status", statusArray[status]);
                html = html.replace("#logo_url", loginSession.getSessionData().getPictureUrl());
                // The totals are sums over zones 1 to 5 only.
                html = html.replace("#to", (zone1_orders + zone2_orders + zone3_orders + zone4_orders + zone5_orders) + "");
                html = html.replace("#ts", (zone1_sale + zone2_sale + zone3_sale + zone4_sale + zone5_sale) + "");

                html = html.replace("#o1", zone1_orders + "");
                html = html.replace("#s1", zone1_sale + "");

                html = html.replace("#o2", zone2_orders + "");
                html = html.replace("#s2", zone2_sale + "");

                html = html.replace("#o3", zone3_orders + "");
                html = html.replace("#s3", zone3_sale + "");


                html = html.replace("#o4", zone4_orders + "");
                html = html.replace("#s4", zone4_sale + "");

                html = html.replace("#o5", zone5_orders + "");
                html = html.replace("#s5", zone5_sale + "");

                // The assets base URL makes relative references in the template resolve against
                // the app's assets.
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a date dialog. With count 1 it picks the start and then opens a second dialog with
     * count 2 for the end. After the end is picked, the report is rebuilt from the cached orders.
     */
    private void showDatePicker(final int count) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = LayoutInflater.from(MyReportActivity.this).inflate(R.layout.date_picker_dialog, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        TextView titleTv = view.findViewById(R.id.title_tv);
        TextView okBtn = view.findViewById(R.id.ok_btn);
        TextView cancelBtn = view.findViewById(R.id.cancel_btn);
        if (count == 1)
            titleTv.setText(getString(R.string.date_from_title));
        else {
            titleTv.setText(getString(R.string.date_to_title));
        }
        builder.setView(view);
        final Dialog dialog = builder.create();

        Calendar calendar = Calendar.getInstance();
        // The picker's range follows the month choice. For the current month it runs from the 1st
        // up to today. For the previous month it runs from that month's 1st to its last day, found
        // with getActualMaximum.
        if (selectedMonth == 0) {
            datePicker.setMaxDate(calendar.getTimeInMillis());
            calendar.set(DATE, 1);
            datePicker.setMinDate(calendar.getTimeInMillis());
        } else {
            calendar.add(MONTH, -1);
            calendar.set(DATE, 1);
            datePicker.setMinDate(calendar.getTimeInMillis());
            calendar.set(DATE, calendar.getActualMaximum(DAY_OF_MONTH));
            datePicker.setMaxDate(calendar.getTimeInMillis());
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar dateSelected = DateUtility.getCustomDate(datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
                // The picked day is anchored at 05:00, the same window start that getMyOrders
                // uses.
                dateSelected.set(HOUR_OF_DAY, 5);
                dateSelected.set(MINUTE, 0);
                dateSelected.set(SECOND, 0);
                dateSelected.set(MILLISECOND, 0);

                // If the hour is 3 am or earlier
                if (dateSelected.get(HOUR_OF_DAY) <= 3) {
                    // move one day back
                    dateSelected.add(DATE, -1);
                }

                if (count == 1) {

                    fromDate = dateSelected.getTime();
                    dialog.dismiss();
                    // Only the second step redraws the report; the first step just stores the
                    // start.
                    showDatePicker(2);
                } else {
                    // The end becomes 03:00 on the day after the picked day, so the whole picked
                    // business day is included.
                    dateSelected.add(DATE, 1);
                    dateSelected.set(HOUR_OF_DAY, 3);
                    toDate = dateSelected.getTime();
                    new UpdateReportView().execute(new ArrayList<>(mList));
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prints whatever the WebView currently shows, which is the last report built.
     */
    private void createWebPrintJob() {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Food Taxi Delivery Report");
        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter the activity is gone, after the base class has finished its own
        // teardown.
        presenter.onDestroyActivity();
    }
}
