/*
 * Shows one customer's name, mobile number and saved addresses, and lets the user delete an
 * address after confirming. The customer id from the intent goes to the presenter, whose
 * getCustomerDetails result fills mZoneList, the list shared with the address adapter.
 * deleteAddress edits that list and the loaded Customer's zone list together, then asks the
 * presenter to save the updated customer.
 */
package ae.brirafen.foodtaxi.view.customer;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.customer.CustomerAdminContract;
import ae.brirafen.foodtaxi.presenter.customer.CustomerAdminPresenter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailsActivity extends AppCompatActivity implements View.OnClickListener, CustomerAdminContract.CustomerView {
    private CustomerAdminPresenter mPresenter;
    private List<Zone> mZoneList = new ArrayList<>();
    private AddressListAdapter addressListAdapter;
    /**
     * Set only after a successful load; deletions are skipped while it is null.
     */
    private Customer mCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        addressListAdapter = new AddressListAdapter(this, mZoneList);
        String customer_id = getIntent().getExtras().getString("customer_id", "");
        mPresenter = new CustomerAdminPresenter(this, customer_id);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.activity_title_tv);
        titleTv.setText(getString(R.string.customer_details));
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(addressListAdapter);
        // Loading starts after the list view is wired, so a result can refresh the adapter
        // straight away.
        mPresenter.getCustomerDetails();
    }

    @Override
    public void setProgress(boolean v) {

    }

    @Override
    public void onGetCustomerDetailsSuccessful(Customer customer) {
        if (customer != null) {
            mCustomer = customer;
            mZoneList.clear();
            // The zones are copied into the list the adapter already holds rather than replacing
            // that list object.
            mZoneList.addAll(customer.getZone());
            addressListAdapter.notifyDataSetChanged();
            TextView nameTv = findViewById(R.id.cust_name_tv);
            nameTv.setText(customer.getName());
            TextView mobileTv = findViewById(R.id.contact_tv);
            mobileTv.setText(customer.getMobile());
        }

    }

    @Override
    public void onGetCustomerDetailsFailed(String error) {
        Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    /**
     * pos indexes mZoneList and must be in range, since it is read to build the message before the
     * dialog opens.
     */
    public void deleteAddress(int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The confirmation dialog reuses the order-confirm layout with its title and text
        // replaced.
        View view = LayoutInflater.from(this).inflate(R.layout.order_confirm_dialog, null);
        builder.setView(view);
        TextView titleTv = view.findViewById(R.id.dialog_title);
        TextView messageTv = view.findViewById(R.id.desc_tv);
        titleTv.setText(getString(R.string.delete_address));
        // For example, zone 5 in area A at address B reads "Zone-5, A, B" under the question.
        messageTv.setText("Do you want to delete this address?\n\nZone-" + mZoneList.get(pos).getZone_no() + ", " + mZoneList.get(pos).getArea_name() + ", " + mZoneList.get(pos).getAddress());
        TextView yesBtn = view.findViewById(R.id.yes_btn);
        TextView noBtn = view.findViewById(R.id.no_btn);
        final EditText text = view.findViewById(R.id.reason_edit);
        final Dialog dialog = builder.create();
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCustomer!=null) {
                    // The local list is changed first and then copied into the customer's zone
                    // list, so both hold the same addresses when the customer is sent for update.
                    mZoneList.remove(pos);
                    addressListAdapter.notifyDataSetChanged();
                    mCustomer.getZone().clear();
                    mCustomer.getZone().addAll(mZoneList);
                    mPresenter.updateCustomer(mCustomer);
                }
                // The dialog closes whether or not a customer was loaded.
                dialog.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();



    }
}
