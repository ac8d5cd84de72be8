/*
 * Builds a payment report for a date window and shows it as HTML in a WebView, with print and
 * date-filter actions. On start, and whenever the user picks a filter, a from/to window is
 * computed and passed to the presenter. The presenter answers through the ReportView callbacks,
 * and a successful list goes to a background task that sums five zones' order counts and sales and
 * writes one table per entry plus a grand total. The HTML is merged into an asset template and
 * loaded into the WebView, whose page can call back through a JavaScript bridge to open a detail
 * screen for the same window.
 */
package ae.brirafen.foodtaxi.view.report;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.GroupReport;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.report.GroupReportContract;
import ae.brirafen.foodtaxi.presenter.report.GroupReportPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the ReportView for the presenter and as the click listener for the toolbar buttons;
 * dateFrom and dateTo are the shared state that loading, rendering and the detail screen all read.
 */
public class ReportActivity extends AppCompatActivity implements View.OnClickListener, GroupReportContract.ReportView {

    private LoginSession loginSession;
    /**
     * Holds the last non-null list from the presenter; the rendering task gets a copy, not this
     * list.
     */
    private List<GroupReport> mList = new ArrayList<>();
    /**
     * Read from the launching intent (default 0) and only handed to the presenter.
     */
    private int groupBy;
    /**
     * Window bounds: set by getOrders or the custom date dialogs, read when rendering the header
     * and when opening the detail screen.
     */
    private Date dateFrom, dateTo;
    private String userId = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;

    /**
     * Created in onCreate before initViews, because initViews already asks it for the first
     * report.
     */
    private GroupReportContract.Presenter presenter;

    /**
     * Expects the launching intent to carry extras; getExtras() returns null otherwise and the
     * bundle reads would throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_activity);
        loginSession = new LoginSession(this);
        Bundle bundle = getIntent().getExtras();
        // A missing user id falls back to an empty string, and a missing group_by to 0.
        userId = bundle.getString("user_id", "");
        groupBy = bundle.getInt("group_by", 0);

        presenter = new GroupReportPresenterImpl(this, userId, groupBy);
        initViews();
    }

    /**
     * Wires the back, filter and print buttons, sets the title, prepares the WebView and loads the
     * "Today" report, so it must run after the presenter exists.
     */
    private void initViews() {

        findViewById(R.id.back_btn).setOnClickListener(this);
        ImageButton printButton = findViewById(R.id.print_btn);
        printButton.setVisibility(View.VISIBLE);

        ImageButton btnFilter = findViewById(R.id.filter_btn);
        btnFilter.setOnClickListener(this);
        btnFilter.setVisibility(View.VISIBLE);

        printButton.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.activity_title_tv);
        tvTitle.setText(getString(R.string.payment_detail_report));
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);

        webView = findViewById(R.id.web_view);
        // JavaScript is enabled so the report page can use the bridge registered below under the
        // name "JavaInterface".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JavaInterface(), "JavaInterface");

        // Index 0 matches the "Today" entry of the filter dialog.
        getOrders(0);
    }

    /**
     * Handles the three toolbar buttons; any other view id falls through without effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.print_btn:
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                // The adapter prints what the WebView currently shows; the document name carries
                // today's date, e.g. "FoodTaxi-Report-20240115"-style yyyyMMdd text.
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("FoodTaxi-Report-" + sdf.format(Calendar.getInstance().getTime()));
                String jobName = getString(R.string.app_name) + " Document";

                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
                break;

            case R.id.filter_btn:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                UserModel user = loginSession.getSessionData();
                String[] items;
                // String.matches needs the whole role string to equal "Driver", since the pattern
                // has no regex metacharacters.
                if (user.getUserRole().matches("Driver")) {
                    // A Driver session is assumed to carry a DriverDetailsModel as its other
                    // details; the cast would fail otherwise.
                    DriverDetailsModel driverDetailsModel = ((DriverDetailsModel) user.getOtherDetails());
                    // Only supervisor drivers get the custom date option; other drivers see just
                    // two entries.
                    if (driverDetailsModel.isSupervisor()) {
                        items = new String[]{"Today", "Yesterday", "Custom Date"};
                    } else {
                        items = new String[]{"Today", "Yesterday"};
                    }
                } else {
                    // Every non-Driver role gets all three options.
                    items = new String[]{"Today", "Yesterday", "Custom Date"};
                }

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Positions 0 and 1 are "Today" and "Yesterday" and map straight to
                        // getOrders; position 2 exists only in the three-item lists and starts the
                        // two-step date picker.
                        if (which < 2) {
                            getOrders(which);
                        } else {
                            showDatePicker(1);//1 means date from '2' means date to
                        }
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Computes a working-day window that runs from 05:00 to 03:00 on the following day, then
     * requests the report. Any i other than 0 or 1 leaves dateFrom and dateTo as they were and
     * requests that window again.
     */
    private void getOrders(int i) {

        Calendar calendar = Calendar.getInstance();
        // Up to 03:59 the clock still counts as the previous working day: at 02:30 on the 10th the
        // base becomes the 9th, so "Today" is 9th 05:00 to 10th 03:00.
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // At 14:00 on the 10th: from = 10th 05:00, then one day on and hour 3 gives to = 11th
        // 03:00.
        if (i == 0) { // "Today"
            dateFrom = calendar.getTime();
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            dateTo = calendar.getTime();
        } else if (i == 1) {//"Yesterday"

            // At 14:00 on the 10th: from = 9th 05:00; hour 3 then plus one day gives to = 10th
            // 03:00, so the window ends where "Today" begins.
            calendar.add(Calendar.DATE, -1);
            dateFrom = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            calendar.add(Calendar.DATE, 1);
            dateTo = calendar.getTime();
        }
        DateUtility.formatDate(dateFrom);
        DateUtility.formatDate(dateTo);
        // The result comes back asynchronously through onGetGroupListSuccessful or
        // onGetGroupListFailed.
        presenter.getGroupReport(dateFrom, dateTo);
    }

    /**
     * The spinner is driven only by the presenter through this callback; no pull-to-refresh
     * listener is registered here.
     */
    @Override
    public void setProgress(boolean show) {
        swipeRefreshLayout.setRefreshing(show);
    }

    /**
     * A null list is ignored, leaving the page showing the previous report.
     */
    @Override
    public void onGetGroupListSuccessful(List<GroupReport> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            // A new task is created for each result, and it gets its own copy of the list to read
            // on its worker thread.
            new CreateReport().execute(new ArrayList<>(mList));
        }
    }

    /**
     * Shows the presenter's error text as a short toast; the page keeps its last content.
     */
    @Override
    public void onGetGroupListFailed(String err) {
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sums the entries and builds the report body as an HTML string off the UI thread, then merges
     * it into the template and loads it on the UI thread. Its totals are instance fields that
     * start at zero, so each result needs a fresh instance, which onGetGroupListSuccessful
     * provides.
     */
    private class CreateReport extends AsyncTask<List<GroupReport>, String, String> {

        /**
         * Running totals over all entries, one per zone for orders and for each payment type
         * (online, cash, credit card); they feed the Grand Total table.
         */
        int zone1TotalOrders = 0,
                zone2TotalOrders = 0,
                zone3TotalOrders = 0,
                zone4TotalOrders = 0,
                zone5TotalOrders = 0;
        float zone1OnlineSales = 0;
        float zone2OnlineSales = 0;
        float zone3OnlineSales = 0;
        float zone4OnlineSales = 0;
        float zone5OnlineSales = 0;
        float zone1CashSales = 0;
        float zone2CashSales = 0;
        float zone3CashSales = 0;
        float zone4CashSales = 0;
        float zone5CashSales = 0;
        float zone1CreditCardSales = 0;
        float zone2CreditCardSales = 0;
        float zone3CreditCardSales = 0;
        float zone4CreditCardSales = 0;
        float zone5CreditCardSales = 0;

        /**
         * Sum of all fifteen sales totals, set once after the loop.
         */
        float totalSales = 0;

        /**
         * Only params[0] is read; the header, one section per entry and a closing Grand Total
         * table are appended in that order.
         */
        @SafeVarargs
        @Override
        protected final String doInBackground(List<GroupReport>... params) {

            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("<p class=\"text-center\"><b>Food Taxi Payment Detail Report</b></p>");

            // Timestamp of when the report was built, shown after the date range, e.g. "20240115,
            // 02:30 PM".
            SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyyMMdd, hh:mm aa", Locale.ENGLISH);
            String dateTime = currentDateFormat.format(Calendar.getInstance().getTime());

            // The range shows calendar days only, so the "Today" window 10th 05:00 to 11th 03:00
            // is shown as "10-01-2024 - 11-01-2024".
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            String dateFromStr = sdf.format(dateFrom);
            String dateToStr = sdf.format(dateTo);
            // Session picture URL and name are escaped before being placed inside the src
            // attribute and the bold text.
            sBuilder.append("<div class=\"row\"><p class=\"float-left\"><img src=\"")
                    .append(htmlEncode(loginSession.getSessionData().getPictureUrl()))
                    .append("\"><b> ")
                    .append(htmlEncode(loginSession.getSessionData().getFullName()))
                    .append("</b></p>");
            sBuilder.append("<p class=\"float-right\">")
                    .append(dateFromStr)
                    .append(" - ")
                    .append(dateToStr)
                    .append(", ")
                    .append(dateTime)
                    .append("</p></div>");


            // Each entry adds its zone values to the running totals and then gets its own heading
            // and table.
            for (GroupReport item : params[0]) {
                zone1TotalOrders += item.getZ1TO();
                zone2TotalOrders += item.getZ2TO();
                zone3TotalOrders += item.getZ3TO();
                zone4TotalOrders += item.getZ4TO();
                zone5TotalOrders += item.getZ5TO();

                zone1OnlineSales += item.getZ1OS();
                zone2OnlineSales += item.getZ2OS();
                zone3OnlineSales += item.getZ3OS();
                zone4OnlineSales += item.getZ4OS();
                zone5OnlineSales += item.getZ5OS();

                zone1CashSales += item.getZ1CS();
                zone2CashSales += item.getZ2CS();
                zone3CashSales += item.getZ3CS();
                zone4CashSales += item.getZ4CS();
                zone5CashSales += item.getZ5CS();

                zone1CreditCardSales += item.getZ1CCS();
                zone2CreditCardSales += item.getZ2CCS();
                zone3CreditCardSales += item.getZ3CCS();
                zone4CreditCardSales += item.getZ4CCS();
                zone5CreditCardSales += item.getZ5CCS();

                // Per-entry heading with the entry's picture and name, both escaped.
                sBuilder.append("<div class=\"row\"><p class=\"title\"><img src=\"")
                        .append(htmlEncode(item.getPictureUrl()))
                        .append("\"><b> ")
                        .append(htmlEncode(item.getFullName()))
                        .append("</b></p></div>");

                // Each table has 17 columns: one label column, fifteen zone columns (five zones by
                // Online, Cash, CC) and a Total column. Orders and Total rows span three columns
                // per zone, and the Total Amount row uses 2 + 3 × (3 + 2) = 17. The id and data
                // attributes carry uid, name and picture URL, which match the three arguments of
                // JavaInterface.onClickItem.
                sBuilder.append("<div class=\"row\">")
                        .append("<table class=\"tbl\" id=\"" + htmlEncode(item.getUid()) + "\" data-name=\"" + htmlEncode(item.getFullName()) + "\" data-url=\"" + htmlEncode(item.getPictureUrl()) + "\">")
                        .append("<thead>")
                        .append("<tr>")
                        .append("<th width=\"5%\"></th>")
                        .append("<th colspan=\"15\">Zone</th>")
                        .append("<th></th>")
                        .append("</tr>")
                        .append("<tr>")
                        .append("<th></th>")
                        .append("<th colspan=\"3\">1</th>")
                        .append("<th colspan=\"3\">2</th>")
                        .append("<th colspan=\"3\">3</th>")
                        .append("<th colspan=\"3\">4</th>")
                        .append("<th colspan=\"3\">5</th>")
                        .append("<th width=\"5%\"></th>")
                        .append("</tr>")
                        .append("<tr>")
                        .append("<th></th>")
                        .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                        .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                        .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                        .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                        .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                        .append("<th>Total</th>")
                        .append("</tr>")
                        .append("</thead>")
                        .append("<tbody><tr>")
                        .append("<td>Orders</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(item.getZ1TO()).append("</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(item.getZ2TO()).append("</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(item.getZ3TO()).append("</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(item.getZ4TO()).append("</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(item.getZ5TO()).append("</td>")
                        .append("<td class=\"text-right\">").append(item.getZ1TO() + item.getZ2TO() + item.getZ3TO() + item.getZ4TO() + item.getZ5TO()).append("</td>")
                        .append("</tr>")
                        .append("<tr>")
                        .append("<td>Sale</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ1OS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ1CS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ1CCS())).append("</td>")

                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ2OS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ2CS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ2CCS())).append("</td>")

                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ3OS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ3CS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ3CCS())).append("</td>")

                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ4OS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ4CS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ4CCS())).append("</td>")

                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ5OS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ5CS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ5CCS())).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ1OS() + item.getZ1CS() + item.getZ1CCS() + item.getZ2OS() + item.getZ2CS() + item.getZ2CCS() + item.getZ3OS() + item.getZ3CS() + item.getZ3CCS() + item.getZ4OS() + item.getZ4CS() + item.getZ4CCS() + item.getZ5OS() + item.getZ5CS() + item.getZ5CCS())).append("</td>")
                        .append("</tr>")


                        .append("<tr>")
                        .append("<td>Total</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (item.getZ1OS() + item.getZ1CS() + item.getZ1CCS()))).append("</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (item.getZ2OS() + item.getZ2CS() + item.getZ2CCS()))).append("</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (item.getZ3OS() + item.getZ3CS() + item.getZ3CCS()))).append("</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (item.getZ4OS() + item.getZ4CS() + item.getZ4CCS()))).append("</td>")
                        .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (item.getZ5OS() + item.getZ5CS() + item.getZ5CCS()))).append("</td>")
                        .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", item.getZ1OS() + item.getZ1CS() + item.getZ1CCS() + item.getZ2OS() + item.getZ2CS() + item.getZ2CCS() + item.getZ3OS() + item.getZ3CS() + item.getZ3CCS() + item.getZ4OS() + item.getZ4CS() + item.getZ4CCS() + item.getZ5OS() + item.getZ5CS() + item.getZ5CCS())).append("</td>")
                        .append("</tr>")

                        .append("<tr>")
                        .append("<td colspan=\"2\">Total Amount</td>")
                        .append("<td colspan=\"3\">Online</td><td colspan=\"2\">").append(String.format(Locale.ENGLISH, "%.2f", (item.getZ1OS() + item.getZ2OS() + item.getZ3OS() + item.getZ4OS() + item.getZ5OS()))).append("</td>")
                        .append("<td colspan=\"3\">Cash</td><td colspan=\"2\">").append(String.format(Locale.ENGLISH, "%.2f", (item.getZ1CS() + item.getZ2CS() + item.getZ3CS() + item.getZ4CS() + item.getZ5CS()))).append("</td>")
                        .append("<td colspan=\"3\">Credit Card</td><td colspan=\"2\">").append(String.format(Locale.ENGLISH, "%.2f", (item.getZ1CCS() + item.getZ2CCS() + item.getZ3CCS() + item.getZ4CCS() + item.getZ5CCS()))).append("</td>")
                        .append("</tr>")
                        .append("</tbody>")
                        .append("</table>")
                        .append("</div>");
            }
            // Adds up the fifteen zone sales totals; for example, online 10 + cash 5 + card 2 in
            // zone 1 and zero elsewhere gives 17.00.
            totalSales += (zone1OnlineSales + zone2OnlineSales + zone3OnlineSales + zone4OnlineSales + zone5OnlineSales +
                    zone1CashSales + zone2CashSales + zone3CashSales + zone4CashSales + zone5CashSales +
                    zone1CreditCardSales + zone2CreditCardSales + zone3CreditCardSales + zone4CreditCardSales + zone5CreditCardSales);
            sBuilder.append("<div class=\"row\"><p class=\"title\"><b> ")
                    .append("Grand Total")
                    .append("</b></p></div>");
            // Same 17-column layout as the per-entry tables, filled from the running totals. Its
            // Sale and Total rows both end with totalSales.
            sBuilder.append("<div class=\"row\">")
                    .append("<table class=\"tbl\" id=\"\">")
                    .append("<thead>")
                    .append("<tr>")
                    .append("<th width=\"5%\"></th>")
                    .append("<th colspan=\"15\">Zone</th>")
                    .append("<th></th>")
                    .append("</tr>")
                    .append("<tr>")
                    .append("<th></th>")
                    .append("<th colspan=\"3\">1</th>")
                    .append("<th colspan=\"3\">2</th>")
                    .append("<th colspan=\"3\">3</th>")
                    .append("<th colspan=\"3\">4</th>")
                    .append("<th colspan=\"3\">5</th>")
                    .append("<th width=\"5%\"></th>")
                    .append("</tr>")
                    .append("<tr>")
                    .append("<th></th>")
                    .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                    .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                    .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                    .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                    .append("<th width=\"5%\">Online</th>").append("<th width=\"5%\">Cash</th>").append("<th width=\"5%\">CC</th>")
                    .append("<th>Total</th>")
                    .append("</tr>")
                    .append("</thead>")
                    .append("<tbody><tr>")
                    .append("<td>Orders</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(zone1TotalOrders).append("</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(zone2TotalOrders).append("</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(zone3TotalOrders).append("</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(zone4TotalOrders).append("</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(zone5TotalOrders).append("</td>")
                    .append("<td class=\"text-right\">").append(zone1TotalOrders + zone2TotalOrders + zone3TotalOrders + zone4TotalOrders + zone5TotalOrders).append("</td>")
                    .append("</tr>")
                    .append("<tr>")
                    .append("<td>Sale</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone1OnlineSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone1CashSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone1CreditCardSales)).append("</td>")

                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone2OnlineSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone2CashSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone2CreditCardSales)).append("</td>")

                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone3OnlineSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone3CashSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone3CreditCardSales)).append("</td>")

                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone4OnlineSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone4CashSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone4CreditCardSales)).append("</td>")

                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone5OnlineSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone5CashSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", zone5CreditCardSales)).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", totalSales)).append("</td>")
                    .append("</tr>")


                    .append("<tr>")
                    .append("<td>Total</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (zone1OnlineSales + zone1CashSales + zone1CreditCardSales))).append("</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (zone2OnlineSales + zone2CashSales + zone2CreditCardSales))).append("</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (zone3OnlineSales + zone3CashSales + zone3CreditCardSales))).append("</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (zone4OnlineSales + zone4CashSales + zone4CreditCardSales))).append("</td>")
                    .append("<td class=\"text-center\" colspan=\"3\">").append(String.format(Locale.ENGLISH, "%.2f", (zone5OnlineSales + zone5CashSales + zone5CreditCardSales))).append("</td>")
                    .append("<td class=\"text-right\">").append(String.format(Locale.ENGLISH, "%.2f", totalSales)).append("</td>")
                    .append("</tr>")

                    .append("<tr>")
                    .append("<td colspan=\"2\">Total Amount</td>")
                    .append("<td colspan=\"3\">Online</td>").append("<td colspan=\"2\">").append(String.format(Locale.ENGLISH, "%.2f", (zone1OnlineSales + zone2OnlineSales + zone3OnlineSales + zone4OnlineSales + zone5OnlineSales))).append("</td>")
                    .append("<td colspan=\"3\">Cash</td>").append("<td colspan=\"2\">").append(String.format(Locale.ENGLISH, "%.2f", (zone1CashSales + zone2CashSales + zone3CashSales + zone4CashSales + zone5CashSales))).append("</td>")
                    .append("<td colspan=\"3\">Credit Card</td>").append("<td colspan=\"2\">").append(String.format(Locale.ENGLISH, "%.2f", (zone1CreditCardSales + zone2CreditCardSales + zone3CreditCardSales + zone4CreditCardSales + zone5CreditCardSales))).append("</td>")
                    .append("</tr>")
                    .append("</tbody>")
                    .append("</table>")
                    .append("</div>");

            // With an empty list, the result is the header and a Grand Total table with every
            // value at zero.
            return sBuilder.toString();
        }

        /**
         * Runs on the UI thread, so the WebView can be touched here.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The "#data" marker in the asset template is replaced with the generated body. If the
            // asset cannot be read, readHtml returns an empty string and the page loads empty.
            String report = readHtml("paymentreport").replace("#data", result);
            // A null base URL is passed, and the content is declared as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, report, "text/html", "utf-8", null);
        }
    }

    private class JavaInterface {
        /**
         * Opens the detail screen for one report entry over the current window. Which argument is
         * treated as the driver and which as the restaurant depends on the session role.
         */
        @JavascriptInterface
        public void onClickItem(String uid, String name, String url) {
            Intent intent = new Intent(ReportActivity.this, CashReportDetailsActivity.class);

            UserModel userModel = loginSession.getSessionData();

            // For a Restaurant session, the clicked uid is the driver and the restaurant id comes
            // from the session.
            if (userModel.getUserRole().matches("Restaurant")){
                intent.putExtra("driver_id", uid);
                intent.putExtra("name", name);
                intent.putExtra("url", url);
                intent.putExtra("rest_id", userModel.getuId());
            }else if (userModel.getUserRole().matches("Driver")){

                // For a Driver session, the driver is the logged-in user and the clicked uid is
                // passed as the restaurant id. For any other role, only the dates below are sent.
                intent.putExtra("driver_id", userModel.getuId());
                intent.putExtra("name", userModel.getFullName());
                intent.putExtra("url", userModel.getPictureUrl());
                intent.putExtra("rest_id", uid);
            }

            // Both bounds travel as epoch milliseconds; they must already be set, which getOrders
            // in initViews ensures.
            intent.putExtra("from_date", dateFrom.getTime());
            intent.putExtra("to_date", dateTo.getTime());
            startActivity(intent);
        }
    }

    /**
     * String.valueOf turns null into the text "null". Escaping keeps quotes and angle brackets in
     * names and URLs from breaking the generated attributes and markup.
     */
    private static String htmlEncode(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Loads an HTML template from assets/report/<fileName>.html into one string. On IOException it
     * logs the stack trace and returns an empty string.
     */
    private String readHtml(String fileName) {
        String html = "";
        try {
            InputStream inputStream = getAssets().open("report/" + fileName + ".html");
            // The buffer is sized from available() and filled with a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Decodes the bytes with the platform default charset.
            html = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Shows one step of the custom date range: i == 1 asks for the start date and then opens step
     * 2, and any other value asks for the end date and requests the report.
     */
    private void showDatePicker(int i) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back presses and outside touches do not close it; only the OK and
        // Cancel buttons do.
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.date_picker_dialog, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        final TextView tv_title = view.findViewById(R.id.title_tv);
        final TextView tvOkay = view.findViewById(R.id.ok_btn);
        final TextView tvCancel = view.findViewById(R.id.cancel_btn);

        if (i == 1) {
            tv_title.setText(getString(R.string.date_from_title));
        } else {
            tv_title.setText(getString(R.string.date_to_title));
        }
        builder.setView(view);

        final Dialog dialog = builder.create();

        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based (January is 0), and they are passed as given to
                // DateUtility.getCustomDate.
                Calendar mCalendar = DateUtility.getCustomDate(datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
                mCalendar.set(Calendar.HOUR_OF_DAY, 5);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                // The start becomes 05:00 on the chosen day; dateTo is not touched until step 2.
                if (i == 1) {

                    dateFrom = mCalendar.getTime();

                    dialog.dismiss();
                    // The first dialog is dismissed before the end-date dialog opens, so only one
                    // is on screen at a time.
                    showDatePicker(2);

                } else {

                    // The end becomes 03:00 on the day after the chosen day: picking the 10th and
                    // then the 12th gives 10th 05:00 to 13th 03:00, matching the window shape
                    // getOrders uses.
                    mCalendar.set(Calendar.HOUR_OF_DAY, 3);
                    mCalendar.add(Calendar.DATE, 1);
                    dateTo = mCalendar.getTime();

                    // Requests the custom window; the result arrives through the same callbacks as
                    // the preset filters.
                    presenter.getGroupReport(dateFrom, dateTo);

                    dialog.dismiss();
                }
            }
        });

        // Cancel only closes the dialog, and no report is requested.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The toolbar back button also routes here through onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed(), once the activity has begun finishing; other ways of
        // leaving the screen do not call it from this class.
        presenter.onActivityDestroy();
    }
}
