/*
 * Shows a printable HTML report of one driver's completed cash deliveries for a restaurant over a
 * date range. onCreate reads the driver, the restaurant and the range from the launching intent
 * and asks MyOrderListPresenter for the orders. The presenter answers through the OrderListView
 * callbacks. A non-empty result is filtered by a background AsyncTask, which builds table rows and
 * fills totalOrders, totalSale and driverName. onPostExecute then puts these values into an asset
 * HTML template and loads the page into the WebView, which the print button sends to the Android
 * print service.
 */
package ae.brirafen.foodtaxi.view.restaurant.analysis;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.presenter.restaurant.MyOrderListContract;
import ae.brirafen.foodtaxi.presenter.restaurant.MyOrderListPresenter;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class CashDeliveryDetailedActivity extends AppCompatActivity implements View.OnClickListener, MyOrderListContract.OrderListView {

    /**
     * Used as a regex pattern in String.matches against each order's driver uid, so a uid passes
     * only when the whole uid matches it; the empty default matches only an empty uid.
     */
    private String driver_id = "";
    /**
     * Holds the "rest_id" extra and goes to the presenter together with the date range.
     */
    private String user_id;
    /**
     * The background task adds to these fields and onPostExecute reads them; only orders that pass
     * the filter add to them.
     */
    private int totalOrders = 0;
    private float totalSale = 0;

    private Date dateFrom;
    private Date dateTo;
    /**
     * Taken from the last order that passes the filter, so it stays empty when no order passes.
     */
    private String driverName="";

    private MyOrderListContract.Presenter mPresenter;

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_delivery_detailed);

        Bundle bundle = getIntent().getExtras();

        // Missing keys fall back to defaults; a missing date becomes the epoch, because 0 ms is
        // passed to Date.
        driver_id = bundle.getString("driver_id","");
        user_id = bundle.getString("rest_id","");
        dateFrom = new Date(bundle.getLong("date_from",0));
        dateTo = new Date(bundle.getLong("date_to",0));

        mPresenter = new MyOrderListPresenter(this);

        initViews();

        // initViews has already run, so progressBar and webView are set before any presenter
        // callback uses them.
        mPresenter.getMyOrders(dateFrom, dateTo, user_id);
    }

    private void initViews() {

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.print_btn).setOnClickListener(this);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.print_btn:
                createWebPrintJob();
                break;
        }
    }

    @Override
    public void setProgress(boolean state) {

        // This only shows the bar; the result callbacks and onPostExecute hide it.
        if (state){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetAllOrdersSuccessful(List<Order> orders) {

        // An empty list only hides the progress bar, so the WebView never gets a report; a
        // non-empty list first calls the presenter's onDestroyActivity and then starts the
        // filtering task.
        if (!orders.isEmpty()){

            mPresenter.onDestroyActivity();
            new OrderFilterProcess().execute(orders);

        }else {

            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetAllOrdersFailed(String errorMessage) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("StaticFieldLeak")
    private class OrderFilterProcess extends AsyncTask<List<Order>, Void, String>{

        @Override
        protected String doInBackground(List<Order>... params) {

            StringBuilder stringBuilder = new StringBuilder();

            for (Order order : params[0]) {
                if (order.getBill_no() == 0) { // payment_details form: its cash amounts
                    for (PaymentMethod method : order.getPayment_details().getPayment_methods()) {
                        // String.matches needs the whole string to match, so after lowercasing
                        // only a method named exactly "cash", in any case, counts. For example, a
                        // bill cost of 10 with cash entries of 15 and 5 becomes 30, and the order
                        // takes that method name.
                        if (method.getMethod().toLowerCase().matches("cash")) {
                            order.setPayment_method(method.getMethod());
                            order.setBill_cost(order.getBill_cost() + method.getAmount());
                        }
                    }
                }

                // Only completed, non-cancelled cash orders delivered by the selected driver
                if (order.getOrder_status() == 3 && !order.isCancelled() && order.getDriver_info().getUid().matches(driver_id) && order.getPayment_method().toLowerCase().matches("cash")) {

                    driverName = order.getDriver_info().getName();
                    stringBuilder.append("<tr>");
                    // The first cell holds the bill number when it is positive, otherwise the
                    // HTML-encoded invoice number from the payment details; text is encoded before
                    // insertion, and numbers are appended as they are.
                    stringBuilder.append("<td>").append(order.getBill_no() > 0 ? String.valueOf(order.getBill_no()) : TextUtils.htmlEncode(order.getPayment_details().getInvoice_no())).append("</td>");
                    stringBuilder.append("<td style='text-transform: uppercase; text-align:left'>").append(TextUtils.htmlEncode(String.valueOf(order.getCustomer_info().getName()))).append("</td>");
                    stringBuilder.append("<td>").append(order.getCustomer_info().getZone().getZone_no()).append("</td>");
                    stringBuilder.append("<td style='text-align:right'>").append(order.getBill_cost()).append("</td>");
                    stringBuilder.append("<td>").append(DateUtility.formatTime(new Date(order.getOrder_creation_date()))).append("</td>");
                    stringBuilder.append("</tr>");

                    // Only rows that are added to the table are counted and summed here, so the
                    // footer totals agree with the visible rows.
                    totalOrders += 1;
                    totalSale += order.getBill_cost();
                }
            }

            return stringBuilder.toString();
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onPostExecute(String orders) {
            super.onPostExecute(orders);

            progressBar.setVisibility(View.INVISIBLE);

            try {

                String from = DateUtility.formatDate(dateFrom);
                String to = DateUtility.formatDate(dateTo);

                // The whole asset is read into one buffer sized by available() and decoded with
                // the default charset.
                InputStream is = getAssets().open("cash_detail_report.html");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String str = new String(buffer);
                str = str.replace("#title", getString(R.string.cash_delivery_report));
                str =str.replace("name", TextUtils.htmlEncode(""+driverName));
                str = str.replace("#date", from+" - "+to);
                str = str.replace("   #tabledata",orders);
                str = str.replace("#to", ""+totalOrders);
                str = str.replace("#ts",""+totalSale);
                webView.loadDataWithBaseURL ("file:///android_asset/", str, "text/html", "utf-8", null);
                cancel(true);
            } catch (Exception e){
                // If reading or filling the template fails, the WebView gets no report; only a
                // stack trace is printed.
                cancel(true);
                e.printStackTrace();
            }
        }
    }


    /**
     * Prints the WebView's current content, so the printout holds the report only after
     * onPostExecute has loaded it.
     */
    private void createWebPrintJob() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Cash Delivery Report");
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }
}
