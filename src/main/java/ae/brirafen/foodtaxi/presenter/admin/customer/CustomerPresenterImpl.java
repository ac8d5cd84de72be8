/*
 * Reads every customer under the "Customers" node and gives the view a customer list plus a
 * parallel list of their database paths. getCustomerList registers this object as a value
 * listener. Each delivered snapshot starts a background task that shows progress, maps the
 * two-level tree, then hides progress and posts both lists on the main thread. onDestroyActivity
 * drops the view and detaches the listener.
 */
package ae.brirafen.foodtaxi.presenter.admin.customer;

import ae.brirafen.foodtaxi.model.Customer;
import ae.brirafen.foodtaxi.view.customer.CustomerView;

import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomerPresenterImpl implements CustomerPresenter, ValueEventListener {
    private CustomerView mCustomerView;
    private DatabaseReference mFbReference;

    public CustomerPresenterImpl(CustomerView customerView) {
        this.mCustomerView = customerView;
        mFbReference = FirebaseDatabase.getInstance().getReference().child("Customers");
    }

    @Override
    public void getCustomerList() {
        mFbReference.addValueEventListener(this);
    }

    @Override
    public void onDestroyActivity() {
        mCustomerView = null;
        mFbReference.removeEventListener(this);
    }


    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            new DataParserTask().execute(dataSnapshot);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    private class DataParserTask extends AsyncTask<DataSnapshot, List<Customer>, List<Customer>> {
        /**
         * Filled in doInBackground and read in onPostExecute. Each snapshot gets a new task, so
         * each delivery starts with an empty list.
         */
        private List<String> customerIds = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            if (mCustomerView != null) {
                // Runs on the main thread before parsing starts.
                mCustomerView.showProgress();
            }
        }

        @Override
        protected List<Customer> doInBackground(DataSnapshot... dataSnapshot) {
            try {
                Iterator<DataSnapshot> dataIterator = dataSnapshot[0].getChildren().iterator();
                List<Customer> customersList = new ArrayList<>();
                while (dataIterator.hasNext()) {
                    DataSnapshot origin = dataIterator.next();
                    // The layout is Customers/<origin>/<customer>. Entries that map to null are
                    // skipped in both lists, so on a normal pass index i of the ids, written as
                    // "originKey/customerKey", names the customer at index i.
                    for (DataSnapshot dataSnapshotChild : origin.getChildren()) {
                        Customer customer = dataSnapshotChild.getValue(Customer.class);
                        if (customer != null) {
                            customersList.add(customer);
                            customerIds.add(origin.getKey() + "/" + dataSnapshotChild.getKey());
                        }
                    }
                }
                return customersList;
            } catch (Exception e) {
                e.printStackTrace();
                if (mCustomerView != null) {
                    mCustomerView.hideProgress();
                }
                // On any parse error the view receives an empty customer list.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Customer> customersList) {
            if (mCustomerView != null) {
                mCustomerView.hideProgress();
                mCustomerView.onGetCustomerList(customersList, customerIds);
                cancel(true);
            }
        }
    }
}
