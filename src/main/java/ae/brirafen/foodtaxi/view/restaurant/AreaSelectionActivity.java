/*
 * Lets the user pick an area from a fixed resource list, filtered by a zone tab and a search
 * query, and returns the chosen Zone as the activity result. onCreate reads the origin_point and
 * user_role extras, then initViews binds six tabs, the list and the search view and calls
 * createAreaList. That method parses the string array for the origin into mSearchList and selects
 * the All tab. Every tab or query change reruns filterAreaList, which rebuilds mList, the list
 * shared with the adapter, from mSearchList through FilterList. It sorts by name only when the
 * query is empty.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Zone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AreaSelectionActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    /**
     * Index 0 is the All tab and indexes 1 to 5 are zones 1 to 5; mZone holds the selected index,
     * and 0 means no zone filter.
     */
    private TextView[] mTabs = new TextView[6];
    private int mZone = 0;
    /**
     * This is the same instance the adapter shows, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<Zone> mList = new ArrayList<>();
    private FilterList mFilterList;
    private SortList mSortList;
    /**
     * Holds every parsed area; filtering reads from it and never changes it.
     */
    private List<Zone> mSearchList = new ArrayList<>();
    private String mQuery = "";
    private AreaListAdapter adapter;

    private int originPoint = 0;
    private String userRole = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_selection);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFilterList = new FilterList();
        mSortList = new SortList();
        adapter = new AreaListAdapter(this, mList);

        try {
            Bundle b = getIntent().getExtras();
            // getInt returns 0 when the key is absent, and if there are no extras at all the
            // exception is caught and both defaults stay.
            originPoint = b.getInt("origin_point");
            userRole = b.getString("user_role");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        initViews();
    }

    private void initViews() {
        mTabs[0] = findViewById(R.id.all_tab);
        mTabs[0].setOnClickListener(this);

        mTabs[1] = findViewById(R.id.zone_1_tab);
        mTabs[1].setOnClickListener(this);

        mTabs[2] = findViewById(R.id.zone_2_tab);
        mTabs[2].setOnClickListener(this);

        mTabs[3] = findViewById(R.id.zone_3_tab);
        mTabs[3].setOnClickListener(this);

        mTabs[4] = findViewById(R.id.zone_4_tab);
        mTabs[4].setOnClickListener(this);

        mTabs[5] = findViewById(R.id.zone_5_tab);
        mTabs[5].setOnClickListener(this);

        ListView listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        createAreaList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_tab:
                onTabSelected(0);
                break;
            case R.id.zone_1_tab:
                onTabSelected(1);
                break;
            case R.id.zone_2_tab:
                onTabSelected(2);
                break;
            case R.id.zone_3_tab:
                onTabSelected(3);
                break;
            case R.id.zone_4_tab:
                onTabSelected(4);
                break;
            case R.id.zone_5_tab:
                onTabSelected(5);
                break;
        }
    }

    private void createAreaList() {
        String[] areaList = null;
        // matches needs the whole role to be exactly "Admin", and userRole must not be null here.
        // Any other origin with a non-admin role builds nothing, so no tab gets selected and the
        // list stays empty.
        if (originPoint == 1 || userRole.matches("Admin")) areaList = getResources().getStringArray(R.array.zone_1_array);
        else if (originPoint == 2) areaList = getResources().getStringArray(R.array.zone_2_array);
        if (areaList == null) return;
        mSearchList.clear();
        // Each entry has the form "area name/zone number"
        for (int i = 0; i < areaList.length; i++) {
            Zone area = new Zone();
            // An entry without "/" or with a non-numeric second part throws here and stops the
            // whole build.
            String[] arr = areaList[i].split("/");
            int zoneNo = Integer.valueOf(arr[1]);
            area.setZone_no(zoneNo);
            area.setId(i);
            String code = ""+zoneNo+i;
            // The code joins the zone number and the index as digits, so zone 3 at index 12 gives
            // "312", which is 312.
            area.setArea_code(Integer.valueOf(code));
            area.setArea_name(arr[0]);
            Log.d("HSK", "Zone :" + area.getArea_name());
            mSearchList.add(area);
        }

        // Selecting tab 0 runs the first filter, which shows every area sorted by name.
        onTabSelected(0);
    }

    private void onTabSelected(int index) {
        // The fixed bound of 6 has to match the length of mTabs.
        for (int i = 0; i < 6; i++) {
            if (i == index) {
                mTabs[i].setSelected(true);
            } else {
                mTabs[i].setSelected(false);
            }
        }
        mZone = index;
        filterAreaList();
    }

    private void sortList() {
        // Sorts in place with String.compareTo, which is case-sensitive, so uppercase names come
        // before lowercase ones.
        Collections.sort(mList, mSortList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Zone zone = mList.get(position);
            Intent resultIntent = new Intent();
            // putExtra accepts the Zone only as a Serializable or Parcelable value. setResult has
            // to come before onBackPressed so the caller receives RESULT_OK with the zone.
            resultIntent.putExtra("selected_zone", zone);
            setResult(RESULT_OK, resultIntent);
            onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default submit handling in place; filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mQuery = newText;
        filterAreaList();
        return false;
    }

    private class SortList implements Comparator<Zone> {

        @Override
        public int compare(Zone o1, Zone o2) {
            return o1.getArea_name().compareTo(o2.getArea_name());
        }
    }

    private void filterAreaList() {
        mList.clear();
        // Collections2.filter returns a live view, and Lists.newArrayList copies it so that mList
        // does not track mSearchList.
        mList.addAll(Lists.newArrayList(Collections2.filter(mSearchList, mFilterList)));
        adapter.notifyDataSetChanged();
        // While a query is set, matches keep their resource-array order instead of being sorted by
        // name.
        if (TextUtils.isEmpty(mQuery)) {
            sortList();
        }
    }

    /**
     * An inner class so it can read mQuery and mZone at the time each filter runs.
     */
    public class FilterList implements Predicate<Zone> {

        @Override
        public boolean apply(Zone t) {
            // Query "AL" on tab 2 keeps zone-2 areas whose names contain "al" in any case, using
            // toLowerCase with the default locale.
            return (TextUtils.isEmpty(mQuery) || (t.getArea_name().toLowerCase().contains(mQuery.toLowerCase())))
                    && (t.getZone_no() == mZone || mZone == 0);
        }
    }
}
