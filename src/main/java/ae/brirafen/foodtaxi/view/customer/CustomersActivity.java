/*
 * Lists customers and opens the details of the one tapped. On creation it sets up a RecyclerView
 * over mCustomerList and asks CustomerPresenterImpl for the list. The presenter calls back through
 * CustomerView to toggle the progress bar and to deliver customers together with their ids. The
 * two lists are kept parallel, so one row position picks both the customer shown and the id passed
 * to CustomerDetailsActivity.
 */
package ae.brirafen.foodtaxi.view.customer;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer;
import ae.brirafen.foodtaxi.presenter.admin.customer.CustomerPresenter;
import ae.brirafen.foodtaxi.presenter.admin.customer.CustomerPresenterImpl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomersActivity extends AppCompatActivity implements View.OnClickListener, CustomerView {

    /**
     * Parallel to mCustomerIds: index i of each list belongs to the same customer, which both
     * onBindViewHolder and openCustomer rely on.
     */
    private List<Customer> mCustomerList = new ArrayList<>();
    private List<String> mCustomerIds = new ArrayList<>();
    private CustomerListAdapter mAdapter;
    private CustomerPresenter mPresenter;
    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);
        findViewById(R.id.back_btn).setOnClickListener(this);
        mProgressBar = findViewById(R.id.progress_bar);

        mAdapter = new CustomerListAdapter();
        RecyclerView recyclerView = findViewById(R.id.recycler_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        mPresenter = new CustomerPresenterImpl(this);
        mPresenter.getCustomerList();
    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onGetCustomerList(List<Customer> customerList, List<String> customerIds) {
        // Both lists are cleared and refilled together to keep their lengths equal. A null
        // customerList leaves the screen empty; a non-null one needs a non-null customerIds in the
        // same order, because addAll throws on null.
        mCustomerList.clear();
        mCustomerIds.clear();
        if (customerList != null) {
            mCustomerList.addAll(customerList);
            mCustomerIds.addAll(customerIds);
        }
        // notifyDataSetChanged redraws every row, because no finer-grained change is tracked.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroyActivity();
    }

    private void openCustomer(int position) {
        // CustomerDetailsActivity reads Customers/<customer_id>: a customer is kept under <origin>/<mobile>
        Intent intent = new Intent(this, CustomerDetailsActivity.class);
        // position comes from a live adapter position, so it is within the bounds of both parallel
        // lists.
        intent.putExtra("customer_id", mCustomerIds.get(position));
        startActivity(intent);
    }

    private class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated against parent but not attached (false), because RecyclerView
            // attaches them itself.
            return new ViewHolder(LayoutInflater.from(CustomersActivity.this)
                    .inflate(R.layout.customer_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Customer customer = mCustomerList.get(position);
            holder.nameTv.setText(customer.getName());
            holder.mobileTv.setText(customer.getMobile());
        }

        @Override
        public int getItemCount() {
            return mCustomerList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameTv, mobileTv;

            ViewHolder(View itemView) {
                super(itemView);
                nameTv = itemView.findViewById(R.id.name_tv);
                mobileTv = itemView.findViewById(R.id.mobile_tv);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time rather than stored at bind time, so it stays
                // correct after the list changes. NO_POSITION shows up while a layout pass is
                // pending, for example just after notifyDataSetChanged, and that click is dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openCustomer(position);
                }
            }
        }
    }
}
