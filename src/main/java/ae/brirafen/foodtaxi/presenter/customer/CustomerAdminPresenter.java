/*
 * Reads and writes a single customer record at "Customers/<customer_id>" in the Firebase database.
 * getCustomerDetails shows progress and subscribes to the node. The view then gets the record at
 * once and again after every change, including changes written by updateCustomer.
 * onActivityDestroy unsubscribes.
 */
package ae.brirafen.foodtaxi.presenter.customer;

import ae.brirafen.foodtaxi.model.Customer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class CustomerAdminPresenter implements CustomerAdminContract.Presenter, ValueEventListener {
    private DatabaseReference mFbReference;
    private CustomerAdminContract.CustomerView mView;

    public CustomerAdminPresenter(CustomerAdminContract.CustomerView customerView, String customer_id)
    {
        mView = customerView;
        mFbReference = FirebaseDatabase.getInstance().getReference().child("Customers").child(customer_id);
    }

    @Override
    public void getCustomerDetails()
    {
        // Without a view, nothing is subscribed and progress is not shown.
        if(mView !=null)
        {
            mView.setProgress(true);
            mFbReference.addValueEventListener(this);
        }
    }

    @Override
    public void updateCustomer(Customer customer)
    {
        // Overwrites the whole node with the given customer. An active listener then reports the
        // new value.
        mFbReference.setValue(customer);
    }

    @Override
    public void onActivityDestroy() {
        mFbReference.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot!=null && mView !=null)
        {
            Customer customer = dataSnapshot.getValue(Customer.class);
            // A missing node decodes to null and is reported as a failure.
            if(customer!=null)
            {
                mView.onGetCustomerDetailsSuccessful(customer);
            }
            else
            {
                mView.onGetCustomerDetailsFailed("Could not get customer details.");
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError)
    {
        if(mView !=null)
        {
            mView.onGetCustomerDetailsFailed("Failed: " + databaseError.getMessage());
        }
    }
}
