/*
 * Loads every customer record under "Customers/<originPoint>" of the Firebase database and deletes
 * single records. getAllCustomers shows progress and subscribes to the node. Each snapshot is
 * decoded on a background AsyncTask, and onPostExecute then unsubscribes, hides progress and hands
 * the list to the view, so one call yields one list. delete writes null to a child, which removes
 * that child from the database.
 */
package ae.brirafen.foodtaxi.presenter.customer;

import ae.brirafen.foodtaxi.model.Customer;

import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomerPresenter implements CustomerContract.Presenter, ValueEventListener {
    private CustomerContract.CustomerView view;
    private DatabaseReference mFbReference;
    public CustomerPresenter(CustomerContract.CustomerView customerView, String originPoint)
    {
        view = customerView;
        mFbReference =  FirebaseDatabase.getInstance().getReference().child("Customers").child(originPoint).getRef();
    }

    @Override
    public void getAllCustomers()
    {
        if(view !=null)
        {
            view.setProgress(true);
            mFbReference.addValueEventListener(this);
        }
    }

    @Override
    public void delete(String id)
    {
        mFbReference.child(id).setValue(null);
    }

    @Override
    public void onActivityDestroy() {
        mFbReference.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot!=null)
        {
            // Decoding runs off the main thread. The result returns through onPostExecute.
            new DataParserTask().execute(dataSnapshot);
        }
    }
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    private class DataParserTask extends AsyncTask<DataSnapshot, List<Customer>, List<Customer>> {
        @Override
        protected List<Customer> doInBackground(DataSnapshot... params) {

            try
            {
                Iterator<DataSnapshot> iterator = params[0].getChildren().iterator();
                List<Customer> customers = new ArrayList();
                Customer customer;
                while (iterator.hasNext()) {
                    DataSnapshot sp = iterator.next();
                    customer = sp.getValue(Customer.class);
                    // Children that decode to null are skipped, so the list can be shorter than
                    // the number of children.
                    if(customer!=null)
                    {
                        customers.add(customer);
                    }
                }
                return customers;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                if(view !=null )
                {
                    view.setProgress(false);
                }
            }
            // After an exception the view receives an empty list, the same as when there are no
            // customers.
            return new ArrayList<Customer>();
        }

        @Override
        protected void onPostExecute(List<Customer> customers)
        {
            if(view !=null)
            {
                // Unregistering here means later database changes do not refresh the view until
                // getAllCustomers is called again.
                mFbReference.removeEventListener(CustomerPresenter.this);
                view.setProgress(false);
                view.onGetAllCustomersSuccessful(customers);
                cancel(true);
            }
        }
    }
}
