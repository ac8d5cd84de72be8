/*
 * Builds a printable HTML payment detail report for one driver over a date range and shows it in a
 * WebView. onCreate reads the driver, restaurant and range from the intent extras, then creates
 * GRDPresenterImpl and asks it for orders. The presenter reports back through the ReportView
 * callbacks. On success the list goes to a CreateReport AsyncTask, which fills an asset HTML
 * template off the UI thread and loads the result into the WebView when it finishes. The print
 * button sends the WebView's current content to the system print service.
 */
package ae.brirafen.foodtaxi.view.report;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.presenter.report.GRDContract;
import ae.brirafen.foodtaxi.presenter.report.GRDPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CashReportDetailsActivity extends AppCompatActivity implements View.OnClickListener, GRDContract.ReportView {

    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LoginSession loginSession;
    /**
     * Both dates are replaced in onCreate, and a missing extra there yields new Date(0), the
     * epoch.
     */
    private Date fromDate = new Date();
    private Date toDate = new Date();

    private String driverName = "";
    private String driverImageUrl = "";

    private GRDContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_report_details);
        loginSession = new LoginSession(this);
        initViews();
        // The intent must carry extras; getExtras returns null when there are none, and the
        // getString call below would then throw.
        Bundle b = getIntent().getExtras();
        String driverId = b.getString("driver_id", "");
        driverName = b.getString("name", "");
        driverImageUrl = b.getString("url", "");
        String restId = b.getString("rest_id", "");
        fromDate = new Date(b.getLong("from_date", 0));
        toDate = new Date(b.getLong("to_date", 0));
        presenter = new GRDPresenterImpl(this, restId, driverId);
        presenter.getOrders(fromDate, toDate);
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.print_btn).setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.print_btn:
                PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                // The adapter's document name is today's date in the "dd-MMM-yyyy" pattern with
                // English month abbreviations.
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(sdf.format(Calendar.getInstance().getTime()));
                String jobName = getString(R.string.app_name) + " Document";
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
                break;
        }
    }

    @Override
    public void onGetOrdersFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetOrdersSuccessful(List<Order> orderList) {
        // A null list builds no report, and the WebView keeps whatever it showed before.
        if (orderList != null) {
            new CreateReport().execute(orderList);
        }
    }

    @Override
    public void setProgress(boolean state) {
        swipeRefreshLayout.setRefreshing(state);
    }

    /**
     * String.valueOf turns null into the text "null" before escaping. Escaping <, >, &, and quotes
     * lets values sit safely as text inside elements and quoted attributes.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private String readHtml(String fileName) {
        try {
            InputStream is = getAssets().open("report/" + fileName + ".html");
            // The whole asset is read in one read call sized by available().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Bytes are decoded with the platform default charset. On IOException the method
            // returns an empty string, so every later replace leaves an empty page.
            return new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the activity's fromDate, toDate, driverName and driverImageUrl from a background
     * thread, and hands the finished HTML to onPostExecute.
     */
    private class CreateReport extends AsyncTask<List<Order>, String, String> {

        @Override
        protected String doInBackground(List<Order>... lists) {

            SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyyMMdd, hh:mm aa", Locale.ENGLISH);
            // This is the time the report was generated, in a 12-hour clock with an AM/PM marker.
            String dateTime = currentDateFormat.format(Calendar.getInstance().getTime());
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy, hh:mm aa", Locale.ENGLISH);

            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            String fromDateStr = dateFormatter.format(fromDate);
            String toDateStr = dateFormatter.format(toDate);

            String html = readHtml("paymentdetailreport");
            String title = "<p class=\"text-center\"><b>Food Taxi Payment Detail Report</b></p>" + "<div class=\"row\"><p class=\"float-left\"><img src=\""
                    + htmlText(driverImageUrl) + "\"><b> " + htmlText(driverName) + "</b></p><p class=\"float-right\">" + fromDateStr + " - "
                    + toDateStr + ", " + dateTime + "</p></div>";
            // String.replace substitutes every literal occurrence of "#title" in the template.
            html = html.replace("#title", title);

            StringBuilder stringBuilder = new StringBuilder();

            // Numbers only the rows that pass the status filter, so the printed row numbers run 1,
            // 2, 3 with no gaps.
            int counter = 1;
            for (Order order : lists[0]) {
                // Filter by status
                if (order.getOrder_status() < 3) {
                    // Orders with status below 3 are left out, and every row that is kept is
                    // labelled "Delivered".
                    continue;
                }
                String againsBillNo;
                String amounts = "";
                String payMethods = "";
                // With several payment methods, amounts and method names are joined with ", " in
                // list order, so methods "cash" then "card" give "cash, card". The bill number
                // comes from the invoice number.
                if (order.getPayment_details().getPayment_methods().size() > 1) {
                    againsBillNo = order.getPayment_details().getInvoice_no();
                    // counter2 only marks the first entry, so no separator is put in front of it.
                    int counter2 = 0;
                    for (PaymentMethod payMethod : order.getPayment_details().getPayment_methods()) {
                        if (counter2 == 0) {
                            amounts += payMethod.getAmount();
                            payMethods += payMethod.getMethod();
                        } else {
                            amounts += ", " + payMethod.getAmount();
                            payMethods += ", " + payMethod.getMethod();
                        }
                        counter2++;
                    }
                } else if (order.getPayment_details().getPayment_methods().size() == 1) {
                    amounts = String.valueOf(order.getPayment_details().getPayment_methods().get(0).getAmount());
                    payMethods = order.getPayment_details().getPayment_methods().get(0).getMethod();
                    againsBillNo = order.getPayment_details().getInvoice_no();
                } else {
                    amounts = String.valueOf(order.getBill_cost());
                    payMethods = order.getPayment_method();
                    againsBillNo = String.valueOf(order.getBill_no());
                }
                String orderData = "<tr class=\"data-row\">" +
                        "<td class=\"text-center\">" + (counter++) + "</td>" +
                        "<td class=\"text-center\"><img src=\"" + htmlText(order.getRestaurant_info().getPicture_url()) + "\" ></td>" +
                        "<td class=\"text-right\">" + htmlText(againsBillNo) + "</td>" +
                        "<td class=\"text-right\">" + htmlText(amounts) + "</td>" +
                        "<td class=\"text-center\">" + htmlText(payMethods) + "</td>" +
                        "<td>" + htmlText(order.getCustomer_info().getName()) + "</td>" +
                        "<td class=\"text-center\">" + htmlText(order.getCustomer_info().getZone().getZone_no()) + "</td>" +
                        "<td class=\"text-center\">" + formatter.format(order.getOrder_creation_date()) + "</td>" +
                        "<td class=\"text-center\">Delivered</td>" +
                        "</tr>";
                stringBuilder.append(orderData);
            }

            // After the rows go in, every literal "undefined" anywhere in the page becomes "All
            // Drivers", including in the template, the title and the row data.
            html = html.replace("#data", stringBuilder.toString()).replace("undefined", "All Drivers");
            return html;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the UI thread, which is where the WebView has to be updated.
            webView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
        }
    }
}
