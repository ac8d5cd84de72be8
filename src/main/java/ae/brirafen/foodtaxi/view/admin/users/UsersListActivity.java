/*
 * Shows the user list fetched by the presenter, narrowed by a role spinner and a name search and
 * sorted by full name. onGetUsersListSuccess keeps the whole fetched list in mSearchList.
 * filterList then rebuilds mList from it with FilterList and SortList and notifies the adapter.
 * Role and query changes only re-run that filter; they do not fetch again. mList is the same list
 * instance the adapter holds, so it is changed in place and never reassigned.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListActivityContract;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListPresenterImpl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

public class UsersListActivity extends AppCompatActivity implements View.OnClickListener,
        UserListActivityContract.ActivityView, AdapterView.OnItemSelectedListener,
        SearchView.OnQueryTextListener {
    /**
     * mSearchList holds the full fetched list; mList holds the filtered, sorted subset the adapter
     * shows.
     */
    private List<UserModel> mList = new ArrayList<>(), mSearchList = new ArrayList<>();
    private UsersListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView progressTv;
    private UserListActivityContract.Presenter presenter;
    private SortList sortList;
    private FilterList filterList;
    /**
     * Read by FilterList on every pass; an empty query matches all names, and "all" matches all
     * roles.
     */
    private String searchQuery = "";
    private String selectedRole = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        // The adapter is built before initViews, which attaches it to the RecyclerView.
        adapter = new UsersListAdapter(this, mList);
        presenter = new UserListPresenterImpl(this);
        sortList = new SortList();
        filterList = new FilterList();
        initViews();
        presenter.getUsersList("All", true, true);
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // Disabled so pull-to-refresh never triggers; the layout is used only for its refreshing
        // indicator in setUserProgress.
        swipeRefreshLayout.setEnabled(false);

        progressTv = findViewById(R.id.progress_tv);
        progressTv.setText(getString(R.string.please_wait));

        Spinner spinner = findViewById(R.id.spinner_role);
        spinner.setOnItemSelectedListener(this);
        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.add_btn:
                Intent intent = new Intent(this, CreateUserActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void setUserProgress(boolean v) {
        swipeRefreshLayout.setRefreshing(v);
        if (v) {
            progressTv.setVisibility(View.VISIBLE);
        } else {
            progressTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetUsersListSuccess(List<UserModel> list) {
        if (list != null) {
            // A null list leaves the previous data on screen.
            mSearchList.clear();
            mSearchList.addAll(list);
            filterList();
        }
    }

    private void filterList() {
        mList.clear();
        // Guava's filter returns a live view of mSearchList, which is copied into mList before
        // sorting.
        mList.addAll(Lists.newArrayList(Collections2.filter(mSearchList, filterList)));
        Collections.sort(mList, sortList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The progress text doubles as the area for the error message.
     */
    @Override
    public void onGetUsersListFailed(String error) {
        progressTv.setText(error);
        progressTv.setVisibility(View.VISIBLE);
    }

    /**
     * Spinners also report their initial selection, so selectedRole is set from the first entry
     * without any user action.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedRole = (String) parent.getItemAtPosition(position);
        filterList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returning false lets the SearchView handle submit itself; filtering already happened on each
     * keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        filterList();
        return false;
    }

    /**
     * The presenter is told to stop only when the back press is handled here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        presenter.onActivityDestroy();
    }

    /**
     * A user passes when the query is empty or appears in the full name ignoring case (query "AN"
     * matches any name containing "an"), and the role is "all" or equals the user's role ignoring
     * case. matches() treats the role text as a regular expression, which for plain words acts as
     * an equality test.
     */
    private class FilterList implements Predicate<UserModel> {
        @Override
        public boolean apply(@Nullable UserModel input) {
            return (TextUtils.isEmpty(searchQuery) ||
                    input.getFullName().toLowerCase().contains(searchQuery.toLowerCase()))
                    && (selectedRole.toLowerCase().matches("all")
                    || selectedRole.toLowerCase().matches(input.getUserRole().toLowerCase()));
        }
    }

    /**
     * String.compareTo is case-sensitive, so uppercase initials sort first: "Zone" comes before
     * "apple" because 'Z' is 90 and 'a' is 97.
     */
    private class SortList implements Comparator<UserModel> {
        @Override
        public int compare(UserModel o1, UserModel o2) {
            return (o1.getFullName().compareTo(o2.getFullName()));
        }
    }
}
