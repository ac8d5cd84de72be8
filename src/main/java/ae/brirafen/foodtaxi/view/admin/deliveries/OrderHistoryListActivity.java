/*
 * Shows the current month and the eleven before it, newest first, and opens OrdersListActivity
 * with the picked month's timestamp under "date". The timestamps and the labels are built in the
 * same loop, so one ListView position indexes both lists.
 */
package ae.brirafen.foodtaxi.view.admin.deliveries;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderHistoryListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int MONTHS = 12;

    private List<Long> mMonthList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history_list);
        findViewById(R.id.back_btn).setOnClickListener(this);

        // the last 12 months, current first; each is a time in the middle of its month's first day
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before any month is subtracted, so stepping back never starts from a day
        // such as the 31st that a shorter month lacks.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Noon, not midnight, so each stored time stays inside the month's first day even if it is
        // later shifted by a few hours.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < MONTHS; i++) {
            mMonthList.add(calendar.getTimeInMillis());
            names.add(DateUtility.formatMonthYear(calendar.getTimeInMillis()));
            // E.g. starting from the 1st of March, the loop yields March, February, January, then
            // December of the year before.
            calendar.add(Calendar.MONTH, -1);
        }

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrdersListActivity.class);
        intent.putExtra("date", mMonthList.get(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }
}
