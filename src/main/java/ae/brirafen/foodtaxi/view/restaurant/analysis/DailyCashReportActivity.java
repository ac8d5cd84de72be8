/*
 * Shows a cash delivery summary for one restaurant as HTML in a WebView, with one row per Report,
 * for the current or the previous business day. getOrders builds a date window and asks
 * ReportPresenterImpl for reports, which come back through onGetReportList. sortList orders the
 * reports by the chosen key, and HtmlProcess turns a copy of the list into rows from an asset
 * template on a background thread. While it does this, HtmlProcess sums totalOrders and totalSale,
 * then wraps the rows and totals in a page template. Page script reaches WebInterface under the
 * name "Android" to open CashDeliveryDetailedActivity for an id that the page passes. The sort,
 * date and print buttons work on the stored list and range.
 */
package ae.brirafen.foodtaxi.view.restaurant.analysis;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Report;
import ae.brirafen.foodtaxi.presenter.admin.ReportContract;
import ae.brirafen.foodtaxi.presenter.admin.ReportPresenterImpl;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DailyCashReportActivity extends AppCompatActivity implements ReportContract.ReportActivityView, View.OnClickListener {

    private ReportContract.Presenter mPresenter;

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Holds the latest list from the presenter, so re-sorting works on it without another fetch.
     */
    private List<Report> mList = new ArrayList<>();

    private SortList mSortList;
    /**
     * Index into the report_sorting array, read by SortList each time it compares: 1 sorts by
     * total orders, 2 by total sale, and any other value by name.
     */
    private int sortId = 0;
    /**
     * sortList resets these totals and HtmlProcess adds to them, so each page shows the totals of
     * the list it rendered.
     */
    private int totalOrders = 0;
    private float totalSale = 0;
    /**
     * getOrders sets these dates; they are used again for the page's date line and for the range
     * passed to the detail screen.
     */
    private Date dateFrom, dateTo;

    private int groupBy = 24;
    private String filterBy = "none";
    private String rest_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_cash_report);

        Bundle bundle = getIntent().getExtras();
        rest_id = bundle.getString("rest_id","");

        mPresenter = new ReportPresenterImpl(this, rest_id);

        mSortList = new SortList();

        initViews();

        // The filter settings go to the presenter before the first fetch, which loads the current
        // business day (index 0).
        mPresenter.applyFilter(groupBy, filterBy, 20);
        getOrders(0);

    }

    private void initViews() {

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.date_filter_btn).setOnClickListener(this);
        findViewById(R.id.sort_btn).setOnClickListener(this);
        findViewById(R.id.print_btn).setOnClickListener(this);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.addJavascriptInterface(new WebInterface(this), "Android");
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.date_filter_btn:
                String[] viewTypes = getResources().getStringArray(R.array.date_filter);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The index tapped in the date_filter array becomes the which argument of
                // getOrders.
                builder.setItems(viewTypes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getOrders(which);
                    }
                });
                builder.show();
                break;

            case R.id.print_btn:
                createWebPrintJob();
                break;

            case R.id.sort_btn:
                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.sorting_dialog_title));


                // sortId preselects the current choice; picking an entry re-sorts and re-renders
                // the stored list without fetching again.
                alertDialog.setSingleChoiceItems(getResources().getStringArray(R.array.report_sorting), sortId,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sortId = i;
                        sortList();
                        dialogInterface.dismiss();
                    }
                });

                alertDialog.show();
                break;
        }
    }

    private void getOrders(int which){

        Calendar cal = Calendar.getInstance();

        // Until 3 AM the business day still belongs to the previous date

        if (cal.get(Calendar.HOUR_OF_DAY) <= 3){

            // Example: at 02:30 the calendar moves back one day; at 03:59 it moves back too, since
            // HOUR_OF_DAY is still 3.
            cal.add(Calendar.DATE, -1);
        }

        cal.set(Calendar.HOUR_OF_DAY, 5);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Index 0 covers the current business day from 05:00 to 03:00 of the next date; at 14:00
        // on the 10th, for example, this gives the 10th 05:00 to the 11th 03:00. Index 1 moves
        // both ends one day earlier, to the 9th 05:00 through the 10th 03:00.
        if (which == 0){

            dateFrom = cal.getTime();

            cal.add(Calendar.DATE,1);
            cal.set(Calendar.HOUR_OF_DAY, 3);

            dateTo = cal.getTime();

        }else if (which == 1){

            cal.add(Calendar.DATE, -1);
            dateFrom = cal.getTime();

            cal.add(Calendar.DATE,1);
            cal.set(Calendar.HOUR_OF_DAY, 3);

            dateTo = cal.getTime();
        }

        // Any other index leaves dateFrom and dateTo as the previous call set them, so the same
        // range is requested again.
        mPresenter.getOrders(dateFrom, dateTo);
    }


    @Override
    public void setProgress(boolean state) {

        if (state){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetReportList(List<Report> list) {

        // A null list keeps the current list and page.
        if (list != null){

            this.mList.clear();
            this.mList.addAll(list);

            sortList();
        }
    }

    private void sortList(){

        // A blank page loads first, so the old report is not shown while the new one is built.
        webView.loadUrl("about:blank");

        // The totals are zeroed here because HtmlProcess only adds to them.
        totalOrders = 0;
        totalSale = 0;

        Collections.sort(mList, mSortList);
        // The task gets a copy, so its background loop is not disturbed if a later onGetReportList
        // clears and refills mList while it runs.
        new HtmlProcess().execute(new ArrayList<>(mList));
    }

    @Override
    public void onGetAllOrdersFailed(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("StaticFieldLeak")
    private class HtmlProcess extends AsyncTask<List<Report>, String, String> {

        @Override
        protected String doInBackground(List<Report>... lists) {

            try{

                StringBuilder stringBuilder = new StringBuilder();

                for (Report report : lists[0]){

                    // The row template is opened and read again for each report; every placeholder
                    // is replaced with that report's value, and the filled copy is appended.
                    InputStream is = getAssets().open("rest_item.html");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String str = new String(buffer);

                    str = str.replace("name", TextUtils.htmlEncode(""+report.getName()));
                    str =str.replace("#order1", ""+report.getZoneOneOrders());
                    str =str.replace("#sale1", ""+report.getZoneOneSale());
                    str =str.replace("#order2", ""+report.getZoneTwoOrders());
                    str =str.replace("#sale2", ""+report.getZoneTwoSale());
                    str =str.replace("#order3", ""+report.getZoneThreeOrders());
                    str =str.replace("#sale3", ""+report.getZoneThreeSale());
                    str =str.replace("#order4", ""+report.getZoneFourOrders());
                    str =str.replace("#sale4", ""+report.getZoneFourSale());
                    str =str.replace("#order5", ""+report.getZoneFiveOrders());
                    str =str.replace("#sale5", ""+report.getZoneFiveSale());
                    str =str.replace("#total", ""+report.getTotalOrders());
                    str =str.replace("#tsale", ""+report.getTotalSale());
                    // The report uid goes into "#id", where the row template can pass it on to
                    // WebInterface.showToast.
                    str =str.replace("#id", ""+report.getUid());

                    stringBuilder.append(str);

                    totalOrders += report.getTotalOrders();
                    totalSale += report.getTotalSale();
                }

                return stringBuilder.toString();

            } catch (Exception e){
                // Any exception gives an empty rows string, but totals already summed for earlier
                // reports remain and appear in the page footer.
                e.printStackTrace();

                return "";
            }

        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onPostExecute(String orders) {
            super.onPostExecute(orders);

            try {

                String from = DateUtility.formatDate(dateFrom);
                String to = DateUtility.formatDate(dateTo);

                // The page template is read whole, and its placeholders are filled with the title,
                // the rows, the date range and the totals.
                InputStream is = getAssets().open("report.html");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String str = new String(buffer);
                str = str.replace("#title", getString(R.string.cash_delivery_report));
                str = str.replace("#data",orders);
                str = str.replace("#date", from+" - "+to);
                str = str.replace("#to",""+totalOrders);
                str = str.replace("#ts",""+totalSale);

                // The asset base URL lets relative references in the template resolve to the app's
                // assets.
                webView.loadDataWithBaseURL ("file:///android_asset/", str, "text/html", "utf-8", null);
                cancel(true);
            } catch (IOException e){
                // If the template cannot be read, the WebView keeps the blank page that sortList
                // loaded.
                e.printStackTrace();
                cancel(true);
            }

        }
    }

    /**
     * Prints the WebView's current content, so the printout matches whatever report or blank page
     * is loaded when the button is pressed.
     */
    private void createWebPrintJob() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Cash Delivery Report");
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    public class WebInterface {

        Context context;

        /** Instantiate the interface and set the context */
        public WebInterface(Context c) {
            context = c;
        }

        /** Opens the cash delivery details of the given driver */
        @JavascriptInterface
        public void showToast(String driverId) {

            // Starts CashDeliveryDetailedActivity with the given id as driver_id, plus this
            // screen's rest_id and current range as epoch milliseconds, which are the keys that
            // activity reads in onCreate; the WebView calls this method off the UI thread.
            Intent newIntent = new Intent(DailyCashReportActivity.this, CashDeliveryDetailedActivity.class);
            newIntent.putExtra("driver_id", driverId);
            newIntent.putExtra("rest_id", rest_id);
            newIntent.putExtra("date_from", dateFrom.getTime());
            newIntent.putExtra("date_to", dateTo.getTime());

            startActivity(newIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter's onExitActivity runs after the default back handling; the on-screen back
        // button also goes through onBackPressed.
        super.onBackPressed();
        mPresenter.onExitActivity();
    }

    private class SortList implements Comparator<Report> {

        @Override
        public int compare(Report o1, Report o2) {

            if(sortId == 1){
                // Long.compare with its arguments swapped gives descending order, so 12 orders
                // come before 7; sortId 2 does the same for sales. Otherwise names sort ascending
                // by String.compareTo, which is case-sensitive.
                return Long.compare(o2.getTotalOrders(), o1.getTotalOrders());
            } else if(sortId == 2){
                return Double.compare(o2.getTotalSale(), o1.getTotalSale());
            }
            else {
                return o1.getName().compareTo(o2.getName());
            }
        }
    }
}
