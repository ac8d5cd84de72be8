/*
 * Shows one order as a printable HTML page and sends it to the Android print service. onCreate
 * reads the order id, date and key from the launching intent and asks the presenter for that order
 * along with the logged-in user's uid. The presenter answers through onOrderUpdatedSuccess, which
 * stores the order and fills an HTML template from assets into the WebView. The print button turns
 * whatever the WebView holds at that moment into a print job, so printing before the order arrives
 * prints the earlier page.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Driver_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.orderdetails.OrderDetailsContract;
import ae.brirafen.foodtaxi.presenter.orderdetails.OrderDetailsPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RestaurantPrintOrderActivity extends AppCompatActivity implements
        View.OnClickListener,
        OrderDetailsContract.OrderDetailsView {
    private LoginSession session;
    /**
     * Set only by onOrderUpdatedSuccess; updateViews reads every printed value from it.
     */
    private Order mOrder;
    private WebView webView;
    private OrderDetailsContract.OrderDetailsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_order_print);
        session = new LoginSession(this);
        presenter = new OrderDetailsPresenterImpl(this);
        initViews();
        try {
            // Missing extras leave the bundle null; the resulting exception is logged, no request
            // is sent and the page stays blank. Absent keys fall back to an empty id or key and a
            // date of 0 milliseconds.
            Bundle bundle = getIntent().getExtras();
            String orderID = bundle.getString("order_id", "");
            Date date = new Date(bundle.getLong("order_date", 0));
            String orderKey = bundle.getString("order_key", "");
            presenter.getOrderDetails(date, session.getSessionData().getuId(), orderID, orderKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.print_btn).setOnClickListener(this);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // MyBrowser keeps any followed link inside this WebView.
        webView.setWebViewClient(new MyBrowser());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.print_btn:
                createWebPrintJob();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter the view is gone, after the framework teardown in super.
        presenter.onActivityDestroy();
    }

    @Override
    public void onOrderUpdatedSuccess(Order order) {
        // A null result changes nothing and shows no toast.
        if (order != null) {
            mOrder = order;
            updateViews();
            Toast.makeText(this, "Updated", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPickOrderFailed(String msg) {
        // The presenter's message is not shown; the user only sees a fixed Failed toast.
        Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
    }

    //order_date,acc,ready,pick,deliver,cancel,reason,name,contact,address,bill,amount,driver,mobile
    private void updateViews() {
        // Any failure, such as a missing asset or a null customer, zone or driver, is logged and
        // the WebView keeps its previous content.
        try {
            Customer_Info info = mOrder.getCustomer_info();
            Zone zone = info.getZone();
            Driver_Info driver_info = mOrder.getDriver_info();

            //Load HTML Resource
            InputStream inputStream = getAssets().open("order_print.html");
            // The whole asset is read into one buffer sized from available() and decoded with the
            // platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            inputStream.close();
            String myHtmlString = new String(buffer);

            // Bare placeholders are replaced everywhere they occur in the template, in this order,
            // so order_date is consumed before the shorter placeholders run. A stored time of 0 is
            // shown as --.
            myHtmlString = myHtmlString.replace("order_date", formatDate(mOrder.getOrder_creation_date(), 1));

            myHtmlString = myHtmlString.replace("acc", formatDate(mOrder.getAccepted_date(), 0));
            myHtmlString = myHtmlString.replace("ready", formatDate(mOrder.getFood_ready_date(), 0));
            myHtmlString = myHtmlString.replace("pick", formatDate(mOrder.getPicked_date(), 0));
            myHtmlString = myHtmlString.replace("deliver", formatDate(mOrder.getDelivered_date(), 0));
            myHtmlString = myHtmlString.replace("cancel", formatDate(mOrder.getCancelled_date(), 0));
            myHtmlString = myHtmlString.replace("reason", TextUtils.isEmpty(mOrder.getCancel_reason()) ? "--" :
                    TextUtils.htmlEncode(mOrder.getCancel_reason()));
            // from here on a placeholder is matched with its tag marks, which no inserted (html-encoded) text holds
            myHtmlString = myHtmlString.replace(">driver<", ">" + TextUtils.htmlEncode(driver_info.getName()) + "<");
            myHtmlString = myHtmlString.replace(">mobile<", ">" + TextUtils.htmlEncode(driver_info.getMobile()) + "<");

            // The total starts from the bill cost. When the bill number is 0, each payment
            // method's amount is added and the method names are joined. Example: bill cost 0, an
            // empty payment method and entries cash 20.5 and card 10 give amount 30.5 and method
            // "cash, card".
            float amount = mOrder.getBill_cost();
            String method = mOrder.getPayment_method();
            if (mOrder.getBill_no() == 0) // payment_details form
                for (PaymentMethod paymentMethod : mOrder.getPayment_details().getPayment_methods()) {
                    amount += paymentMethod.getAmount();
                    method = TextUtils.isEmpty(method) ? paymentMethod.getMethod() : method + ", " + paymentMethod.getMethod();
                }
            // A positive bill number is printed as it is; 0 or a negative value prints the invoice
            // number from the payment details instead. A negative value also skips the amount loop
            // above.
            myHtmlString = myHtmlString.replace(">bill<", ">" + (mOrder.getBill_no() > 0 ? mOrder.getBill_no() + "" : TextUtils.htmlEncode(mOrder.getPayment_details().getInvoice_no())) + "<");
            // Written with float string conversion, so an amount of 30 appears as 30.0.
            myHtmlString = myHtmlString.replace(">amount<", ">" + amount + "<");
            myHtmlString = myHtmlString.replace(">method<", ">" + TextUtils.htmlEncode(method) + "<");
            myHtmlString = myHtmlString.replace(">name<", ">" + TextUtils.htmlEncode(info.getName()) + "<");
            myHtmlString = myHtmlString.replace(">contact<", ">" + TextUtils.htmlEncode(info.getMobile()) + "<");
            // Built as one string before encoding. Example: zone 12, area A and address B become
            // "Zone# 12 A, B".
            myHtmlString = myHtmlString.replace(">address<", ">" + TextUtils.htmlEncode("Zone# " + zone.getZone_no() + " "
                    + zone.getArea_name() + ", " + zone.getAddress()) + "<");
            // Only the trailing tag mark is matched for the print date, which is formatted with
            // day and year.
            myHtmlString = myHtmlString.replace("current_date<", formatDate(new Date().getTime(), 1) + "<");
            webView.loadData(myHtmlString, "text/html", "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String formatDate(long millis, int tag) {
        // A stored time of 0 means the step never happened and prints as --.
        if (millis == 0)
            return "--";
        else {
            SimpleDateFormat dateFormat;
            // Tag 1 gives the day, month name, full year and time. Any other tag gives only the
            // twelve-hour time, so 14:05 becomes 02:05 PM.
            if (tag == 1)
                dateFormat = new SimpleDateFormat("dd MMM yyy, hh:mm aa");
            else
                dateFormat = new SimpleDateFormat("hh:mm aa");
            return dateFormat.format(millis);
        }
    }

    private void createWebPrintJob() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        // The adapter renders the WebView's current page, so the order page must already be loaded
        // for the print to show it.
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("order print");
        String jobName = getString(R.string.app_name) + " Document";
        // No attributes are preset, so paper size and orientation are left to the system print
        // dialog.
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
