/*
 * Writes and reads a customer's coordinates under the Customers node of Firebase Realtime Database
 * and reports the outcome to a LocationView. Each request stores its kind in mMethod and attaches
 * this object as a value listener to mListenedRefs. onDataChange interprets the first snapshot by
 * that kind and then detaches. Only one request is tracked at a time, since a later call
 * overwrites mMethod and mListenedRefs.
 */
package ae.brirafen.foodtaxi.presenter.location;

import ae.brirafen.foodtaxi.model.MyLocation;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LocationPresenterImpl implements LocationPresenter,
        ValueEventListener {

    private LocationView mView;
    /**
     * onDataChange checks mMethod for "GET" or "POST"; with any other value it reports nothing to
     * the view but still detaches.
     */
    private String mCustomerID, mMethod;
    private int mCounter =  1;
    private DatabaseReference mCustomerRefs;
    private DatabaseReference mListenedRefs;

    public LocationPresenterImpl(
            LocationView view,
            String mCustomerID) {
        this.mView = view;
        this.mCustomerID = mCustomerID;

        mCustomerRefs = FirebaseDatabase.getInstance().getReference().child("Customers");
    }

    @Override
    public void addNewLocation(
            String method,
            String customerID,
            double latitude,
            double longitude) {

        mMethod = method;

        /* add location */
        mCustomerRefs.child(mCustomerID).child("Latitude").setValue(latitude);
        mCustomerRefs.child(mCustomerID).child("Longitude").setValue(longitude);

        // The POST listener watches the whole Customers node, so its snapshot key is "Customers",
        // which is what onDataChange checks for success.
        mListenedRefs = mCustomerRefs;
        mListenedRefs.addValueEventListener(LocationPresenterImpl.this);
    }

    @Override
    public void getLocation(String method) {
        mMethod = method;

        // GET listens on the customer's own child, so the snapshot key is the last path segment of
        // mCustomerID.
        mListenedRefs = mCustomerRefs.child(mCustomerID);
        mListenedRefs.addValueEventListener(this);
    }

    @Override
    public void onDestroyActivity() {
        // Clearing mView makes any callback that still arrives skip the view entirely.
        mView = null;
        mListenedRefs.removeEventListener(LocationPresenterImpl.this);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

        try {
            if (mView != null) {

                if (mMethod.matches("GET")) {
                    // Example: with mCustomerID "abc/42" the snapshot key is "42", and "abc/42"
                    // ends with "/42", so the location is delivered; an ID with no slash never
                    // matches its own key.
                    if (mCustomerID.endsWith("/" + dataSnapshot.getKey())) {
                        MyLocation myLocation = dataSnapshot.getValue(MyLocation.class);
                        mView.onGetLatiLongiSuccess(myLocation);
                    } else {
                        mView.onGetLatiLongiFailed("Can't get location");
                    }
                } else if (mMethod.matches("POST")) {
                    if (dataSnapshot.getKey().matches("Customers")) {
                        mView.onLocationAdded();
                    } else {
                        mView.onLocationFailed("Can't add location");
                    }
                }

                // Removing the listener after the first delivery turns the persistent listener
                // into a one-shot read.
                mListenedRefs.removeEventListener(LocationPresenterImpl.this);
            }
        } catch (Exception ex) {
            // Any exception thrown while handling the snapshot still detaches the listener before
            // the trace is printed.
            mListenedRefs.removeEventListener(LocationPresenterImpl.this);
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        if (mView != null)
            mView.onLocationFailed(databaseError.getMessage());
    }
}
