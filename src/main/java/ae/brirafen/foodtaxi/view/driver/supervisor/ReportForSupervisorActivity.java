/*
 * Shows drivers ranked by order count for the current month as an HTML page in a WebView. On
 * creation it sets the date range, passes fixed grouping and filter values to the report presenter
 * and asks it for orders. The presenter answers through onGetReportList or onGetAllOrdersFailed. A
 * received list is copied, sorted in the background by ProcessReport and turned into table rows,
 * which are then inserted into a bundled HTML template and loaded.
 */
package ae.brirafen.foodtaxi.view.driver.supervisor;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Report;
import ae.brirafen.foodtaxi.presenter.admin.ReportContract;
import ae.brirafen.foodtaxi.presenter.admin.ReportPresenterImpl;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReportForSupervisorActivity extends AppCompatActivity implements View.OnClickListener ,
        ReportContract.ReportActivityView {
    private WebView webView;
    private ProgressBar progressBar;
    private ReportContract.Presenter presenter;
    private Date dateFrom;
    private Date dateTo;
    private int totalOrders=0;
    private int groupBy=24;
    private String filterBy="none";
    private List<Report> mReportList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_for_supervisor);
        presenter=new ReportPresenterImpl(this);
        initViews();
        // Minutes and smaller fields are zeroed so both ends fall on the hour; at 14:20 on the
        // 15th, dateTo becomes 03:00 on the 16th and dateFrom 05:00 on the 1st.
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        // The range ends at 03:00 of the following day, so orders placed after midnight tonight
        // are still included.
        calendar.add(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,3);
        dateTo=calendar.getTime();

        // Range starts at 05:00 on the first day of the current month
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,5);
        dateFrom=calendar.getTime();
        presenter.applyFilter(groupBy,filterBy, 22);
        presenter.getOrders(dateFrom,dateTo);
    }

    private void initViews(){
        findViewById(R.id.back_btn).setOnClickListener(this);
        progressBar=findViewById(R.id.progress_bar);
        TextView titleTv=findViewById(R.id.activity_title_tv);
        titleTv.setText(getString(R.string.report_text));
        webView=findViewById(R.id.web_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void setProgress(boolean value) {
        if (value){
            progressBar.setVisibility(View.VISIBLE);
        } else{
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetReportList(List<Report> list) {
        // A null list is ignored and the current report stays on screen.
        if (list!=null){
            mReportList.clear();
            mReportList.addAll(list);
            // The running total is reset before the task starts because ProcessReport adds to this
            // shared field; the page is blanked while the new report is built.
            totalOrders=0;
            webView.loadUrl("about:blank");
            new ProcessReport().execute(mReportList);
        }
    }

    @Override
    public void onGetAllOrdersFailed(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    private class ProcessReport extends AsyncTask<List<Report>,Void,List<Report>>{
        /**
         * Each task has its own builder, so rows from an earlier report are never carried into a
         * new one.
         */
        StringBuilder builder=new StringBuilder();
        @Override
        protected List<Report> doInBackground(List<Report>... lists) {
            int i=1;
            // Sorts the passed list in place, which is mReportList itself, from most to fewest
            // orders.
            Collections.sort(lists[0], new Comparator<Report>() {
                @Override
                public int compare(Report o1, Report o2) {
                    if (o2.getTotalOrders()>o1.getTotalOrders())
                        return 1;
                    else if (o2.getTotalOrders()<o1.getTotalOrders())
                        return -1;
                    return 0;
                }
            });
            for (Report mItem:lists[0]) {
                totalOrders+=mItem.getTotalOrders();
                // A missing name is shown as the text null, and every name is HTML-escaped before
                // it goes into the table.
                String name=mItem.getName()==null?"null":mItem.getName();
                // Each row holds the rank starting at 1, the driver name and that driver's order
                // count; the third-ranked driver with 7 orders gives 3, name, 7.
                String body="<tr><td class=\"text-center\">"+i+"</td><td>"+TextUtils.htmlEncode(name)+"</td><td class=\"text-right\">"+mItem.getTotalOrders()+"</td></tr>";
                builder.append(body);
                i++;
            }

            // A closing row spans the rank and name columns and shows the sum of all counts.
            builder.append("<tr><td class=\"text-center\" colspan=\"2\">Total</td><td class=\"text-right\">"+totalOrders+"</td></tr>");

            return lists[0];
        }

        @Override
        protected void onPostExecute(List<Report> reports) {
            super.onPostExecute(reports);
            try {
                InputStream inputStream=getAssets().open("index.html");
                int size=inputStream.available();
                byte[] buffer=new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String data=new String(buffer);
                // Placeholders in the template are filled in: #file with the start date as
                // yyyyMMdd, #date with the formatted start date, #drivers with the table rows and
                // #to with the total.
                data=data.replace("#file",new SimpleDateFormat("yyyyMMdd").format(dateFrom.getTime()));
                data=data.replace("#date",DateUtility.formatOnlyDate(dateFrom.getTime()));
                data=data.replace("#drivers",builder.toString());
                data=data.replace("#to",""+totalOrders);
                // The asset folder is the base URL so relative links in the template resolve to
                // other bundled assets.
                webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
