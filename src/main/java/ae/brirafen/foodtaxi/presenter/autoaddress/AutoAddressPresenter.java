/*
 * Reads and writes customer records under "Customers/<originPoint>/<mobile>" in the Firebase
 * database and reports to an AutoAddressView. Lookups and saves both register the presenter as a
 * value listener on the customer's node. The shared saveLocation flag decides whether the next
 * result is reported as a save or as a lookup. After each result, onDataChange unregisters from
 * the node of the most recent customer_id, so each request gets one answer. onActivityDestroy
 * drops the view.
 */
package ae.brirafen.foodtaxi.presenter.autoaddress;

import ae.brirafen.foodtaxi.model.Customer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AutoAddressPresenter implements AutoAddressContract.Presenter, ValueEventListener {
    private AutoAddressContract.AutoAddressView mView;
    private DatabaseReference dbRefs;
    /**
     * Holds the mobile number of the latest request. onDataChange uses it to unregister, so it has
     * to name the node that was last listened on.
     */
    private String customer_id = "";
    /**
     * Copied from showSuccess. While true, the next non-null record is reported as a save and the
     * flag resets.
     */
    private boolean saveLocation;
    public AutoAddressPresenter(AutoAddressContract.AutoAddressView addressView, String originPoint)
    {
        mView = addressView;
        dbRefs = FirebaseDatabase.getInstance().getReference().child("Customers").child(originPoint).getRef();
    }


    @Override
    public void getCustomerDetails(String mobileNo) {
        customer_id = mobileNo;
        dbRefs.child(mobileNo).removeEventListener(this);
        dbRefs.child(mobileNo).addValueEventListener(this);
    }

    @Override
    public void sendCustomerInfo(Customer locationInfo, boolean showSuccess) {
        saveLocation=showSuccess;
        customer_id = locationInfo.getMobile();
        dbRefs.child(customer_id).removeEventListener(this);
        dbRefs.child(customer_id).addValueEventListener(this);
        // The listener is already attached, so with saveLocation true the first non-null value it
        // reports goes to onSaveLocationSuccessfully.
        dbRefs.child(customer_id).setValue(locationInfo);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot!=null)
        {
            Customer customer = dataSnapshot.getValue(Customer.class);
            if(mView!=null && customer!=null)
            {
                // Example: sendCustomerInfo(c, true) sets the flag, the first result calls
                // onSaveLocationSuccessfully and clears it, and a later getCustomerDetails reports
                // normally. With showSuccess false, a save is reported as an ordinary lookup.
                if(!saveLocation)
                {
                    mView.onGetCustomerDetailsSuccessfully(customer);
                }
                else
                {
                    saveLocation = false;
                    mView.onSaveLocationSuccessfully(customer);
                }

            }
            else if(customer==null && mView!=null)
            {
                mView.onCustomerDetailNotFound();
            }
        }
        else
        {
            if(mView!=null){mView.onCustomerDetailFailed();}
        }
        if (dbRefs != null) {
            dbRefs.child(customer_id).removeEventListener(this);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if(mView!=null)
        {
            mView.onCustomerDetailFailed();
            dbRefs.removeEventListener(this);
        }
    }

    @Override
    public void onActivityDestroy() {
        if(dbRefs!=null)
        {
            dbRefs.removeEventListener(this);
        }
        mView = null;
    }
}
