/*
 * Listens to the "AppUpdate" node of the Firebase Realtime Database and passes each decoded
 * ApplicationUpdate to the attached view. getApplicationUpdate registers the presenter as a value
 * listener. onDataChange then delivers a result whenever the node changes, but only while a view
 * is attached. onDestroyActivity clears the view and unregisters the listener.
 */
package ae.brirafen.foodtaxi.presenter.appupdate;

import ae.brirafen.foodtaxi.model.ApplicationUpdate;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ApplicationUpdatePresenterImpl implements ApplicationUpdateContract.UpdatePresenter, ValueEventListener {
    private DatabaseReference mFbReference;
    private ApplicationUpdateContract.MainView mainView;
    public ApplicationUpdatePresenterImpl(ApplicationUpdateContract.MainView view)
    {
        mainView = view;
        mFbReference = FirebaseDatabase.getInstance().getReference().child("AppUpdate").getRef();
    }

    @Override
    public void getApplicationUpdate()
    {
        // Removing first means a second call does not stack another registration on the same
        // reference.
        mFbReference.removeEventListener(this);
        mFbReference.addValueEventListener(this);
    }

    @Override
    public void onDestroyActivity()
    {
        mainView = null;
        mFbReference.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot!=null && mainView!=null)
        {
            ApplicationUpdate applicationUpdate = dataSnapshot.getValue(ApplicationUpdate.class);
            // An empty node decodes to null, so the view hears nothing in that case.
            if(applicationUpdate!=null)
            {
                mainView.onGetUpdate(applicationUpdate);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
