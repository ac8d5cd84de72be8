/*
 * Shows one delivery order as a printable invoice and sends it to the Android print framework.
 * onCreate reads the order's ids and date from the launching intent and asks the presenter for the
 * order details, and the presenter answers through onOrderUpdatedSuccess or onPickOrderFailed. The
 * success callback fills the order_print.html asset template with the order's times, driver,
 * customer, zone and payment data, then loads it into the WebView. The print button prints that
 * WebView's content, and the invoice field links the two steps because printing does nothing until
 * an order has been rendered.
 */
package ae.brirafen.foodtaxi.view.admin.deliveries;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Driver_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.orderdetails.OrderDetailsContract;
import ae.brirafen.foodtaxi.presenter.orderdetails.OrderDetailsPresenterImpl;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrintOrderActivity extends AppCompatActivity implements View.OnClickListener, OrderDetailsContract.OrderDetailsView {

    private WebView mWebView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OrderDetailsContract.OrderDetailsPresenter presenter;
    /**
     * Bill or invoice number of the rendered order. It stays empty until onOrderUpdatedSuccess
     * sets it, and printDocument uses it both as its guard and in the print document name.
     */
    private String invoice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_order);
        presenter = new OrderDetailsPresenterImpl(this);
        initViews();

        // A missing extras bundle makes the getString calls throw, and the catch then skips the
        // request, so the spinner never starts and the page stays blank.
        try {
            Bundle bundle = getIntent().getExtras();
            String orderId = bundle.getString("order_id", "");
            String orderKey = bundle.getString("order_key", "");
            String restId = bundle.getString("rest_id", "");
            // order_date arrives as epoch milliseconds, and when it is absent the default 0 gives
            // the epoch instant rather than null.
            Date date = new Date(bundle.getLong("order_date", 0));
            swipeRefreshLayout.setRefreshing(true);
            presenter.getOrderDetails(date, restId, orderId, orderKey);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.print_btn).setOnClickListener(this);
        mWebView = findViewById(R.id.web_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // Pulling is disabled, so the layout serves only as a loading spinner that is switched on
        // before the request and off after rendering.
        swipeRefreshLayout.setEnabled(false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.print_btn:
                printDocument();
                break;
        }
    }

    @Override
    public void onOrderUpdatedSuccess(Order order) {
        try {
            // The whole template is read into one buffer sized by available(), and new
            // String(buffer) below decodes it with the platform default charset.
            InputStream is = getAssets().open("order_print.html");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String bill = "";
            String money = "";
            float amount = 0;
            String method = "";
            Customer_Info customerInfo = order.getCustomer_info();
            Zone zone = customerInfo.getZone();
            Driver_Info driverInfo = order.getDriver_info();
            // A bill number of 0 selects the split-payment form, which takes the invoice number
            // from payment_details and combines the payment methods. Any other value uses the
            // single bill number, cost and method stored on the order.
            if (order.getBill_no() == 0) {
                bill = order.getPayment_details().getInvoice_no();
                int index = 0;
                // The first method starts the strings and each later one is appended, so payments
                // of 30 by cash and 20 by card give method "cash, card", amounts joined by " + "
                // and a total of 50.
                for (PaymentMethod paymentMethod : order.getPayment_details().getPayment_methods()) {
                    if (index == 0) {
                        money = String.valueOf(paymentMethod.getAmount());
                        method = paymentMethod.getMethod();
                    } else {
                        money += " + " + paymentMethod.getAmount();
                        method += ", " + paymentMethod.getMethod();
                    }
                    amount += paymentMethod.getAmount();
                    index++;
                }
            } else {
                bill = String.valueOf(order.getBill_no());
                money = String.valueOf(order.getBill_cost());
                method = order.getPayment_method();
                amount = order.getBill_cost();
            }

            // Recorded for printDocument, which treats an empty or null value as nothing to print.
            invoice = bill;
            String html = new String(buffer);
            // Each replace swaps every occurrence of a literal token in the template. Order text
            // is HTML-escaped with htmlEncode, while dates are inserted exactly as formatDate
            // produced them.
            html = html.replace("#image", TextUtils.htmlEncode(order.getRestaurant_info().getPicture_url()));
            html = html.replace("order_date", formatDate(order.getOrder_creation_date(), 1));
            html = html.replace("acc", formatDate(order.getAccepted_date(), 0));
            html = html.replace("ready", formatDate(order.getFood_ready_date(), 0));
            html = html.replace("pick", formatDate(order.getPicked_date(), 0));
            html = html.replace("deliver", formatDate(order.getDelivered_date(), 0));
            html = html.replace("cancel", formatDate(order.getCancelled_date(), 0));
            html = html.replace("reason", TextUtils.isEmpty(order.getCancel_reason()) ? "--" : TextUtils.htmlEncode(order.getCancel_reason()));
            html = html.replace("driver", TextUtils.htmlEncode(driverInfo.getName()));
            html = html.replace("mobile", TextUtils.htmlEncode(driverInfo.getMobile()));
            html = html.replace("bill", TextUtils.htmlEncode(bill));
            html = html.replace("amount", TextUtils.htmlEncode(money + ", Total = " + amount));
            html = html.replace("method", TextUtils.htmlEncode(method));
            html = html.replace("name", TextUtils.htmlEncode(customerInfo.getName()));
            html = html.replace("contact", TextUtils.htmlEncode(customerInfo.getMobile()));
            html = html.replace("address", TextUtils.htmlEncode("Zone# " + zone.getZone_no() + " " + zone.getArea_name() + ", " + zone.getAddress()));
            html = html.replace("current_date", formatDate(new Date().getTime(), 1));


            // The asset base URL lets relative URLs in the template resolve against the app's
            // assets folder.
            mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not rendering threw, so the spinner stops once the presenter has
        // answered with the order.
        swipeRefreshLayout.setRefreshing(false);


    }

    private String formatDate(long time, int n) {
        // A 0 timestamp is printed as "--" instead of the epoch date.
        if (time == 0) return "--";
        SimpleDateFormat sdf;
        // An n of 1 gives day, abbreviated month, year and 12-hour time with AM/PM, and any other
        // value gives only the time. The English locale keeps month names and AM/PM the same
        // whatever the device language.
        if (n == 1) {
            sdf = new SimpleDateFormat("dd MMM yyy, hh:mm aa", Locale.ENGLISH);
        } else {
            sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        }
        return sdf.format(time);

    }

    @Override
    public void onPickOrderFailed(String msg) {

        Toast.makeText(this, "Failed to get order details: " + msg, Toast.LENGTH_SHORT).show();


    }

    private void printDocument() {
        // Returns without doing anything until an order has rendered, since the WebView would
        // otherwise hold no invoice.
        if (TextUtils.isEmpty(invoice)) return;

        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        // The WebView's own adapter lays out its current page for printing, and the invoice number
        // names the resulting document.
        PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter("foodtaxi-" + invoice);

        String jobName = getString(R.string.app_name) + " Document";
        // Default PrintAttributes leave paper size and the other options to the system print
        // dialog.
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The presenter is told the screen is closing after the back navigation has been handled.
        if (presenter != null) presenter.onActivityDestroy();
    }
}
