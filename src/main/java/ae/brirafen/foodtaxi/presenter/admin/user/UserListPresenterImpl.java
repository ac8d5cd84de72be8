/*
 * Loads every profile under the UsersProfile node for the admin user list and filters it by role
 * and by blocked or active status. getUsersList stores the filter in fields and registers the
 * presenter as a value listener. Each data change hands the snapshot to a background task, which
 * builds the role-specific details, applies the stored filter, and posts the list or a failure
 * back to the view on the main thread. The task reads the filter fields when it runs, so they must
 * be set before the listener fires. onActivityDestroy clears the view and detaches the listener,
 * after which pending results are dropped.
 */
package ae.brirafen.foodtaxi.presenter.admin.user;

import ae.brirafen.foodtaxi.model.AccountantDetailsModel;
import ae.brirafen.foodtaxi.model.AdminDetailsModel;
import ae.brirafen.foodtaxi.model.DeveloperDetailsModel;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class UserListPresenterImpl implements UserListActivityContract.Presenter, ValueEventListener {
    /**
     * Points at the UsersProfile node; the same reference is used to add and to remove the
     * listener, so the removal in onActivityDestroy matches the registration.
     */
    private DatabaseReference dbReference;
    // Setup activity view reference
    private UserListActivityContract.ActivityView mView;
    /**
     * Role filter: an empty string or "All" turns role filtering off, and any other value is
     * compared case-insensitively with each user's role.
     */
    private String mRole="";
    /**
     * Status filter: blocked users are kept only when blocked is true, and unblocked users only
     * when active is true.
     */
    private boolean active, blocked;

    public UserListPresenterImpl(UserListActivityContract.ActivityView view){
        this.mView = view;
        this.dbReference = FirebaseDatabase.getInstance().getReference().child("UsersProfile");
    }

    @Override
    public void getUsersList(String role, boolean active, boolean block){
        // Without a view nothing could receive the result, so no listener is attached.
        if (mView==null) return;
        mRole = role;
        this.active = active;
        this.blocked = block;
        // Progress stays on until onPostExecute delivers a list or a failure.
        mView.setUserProgress(true);

        // Listen for changes to the user profiles
        dbReference.addValueEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Check for null
        if (dataSnapshot != null) {
            // Parsing runs on a background thread so that large snapshots don't block the main
            // thread; every change event starts its own task.
            new DataParserTask().execute(dataSnapshot);
        }
    }

    /**
     * Progress is not switched off on this path; the view only receives the error message.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        // retrieving data failed, so pass it to the activity
        if (mView != null)
            mView.onGetUsersListFailed(databaseError.getMessage());
    }

    @Override
    public void onActivityDestroy(){
        // Cleared first so that a task finishing later skips every view callback.
        mView = null;
        dbReference.removeEventListener(this);
    }

    @SuppressLint("StaticFieldLeak")
    private class DataParserTask extends AsyncTask<DataSnapshot, Void, List<UserModel>>{

        @Override
        protected List<UserModel> doInBackground(DataSnapshot... dataSnapshots) {
            List<UserModel> list = new ArrayList<>();

            try {
                // Keep the users that match the requested role and status
                for (DataSnapshot snapshot: dataSnapshots[0].getChildren()){
                    // The base fields come from the snapshot, but otherDetails has to be read
                    // again with the class that matches the user's role.
                    UserModel user = snapshot.getValue(UserModel.class);

                    // matches is a whole-string regex match, so "Admins" would not select this
                    // branch; users with any other role get no role-specific details set here.
                    if (user.getUserRole().matches("Admin")) {
                        AdminDetailsModel otherDetails = snapshot.child("otherDetails").getValue(AdminDetailsModel.class);
                        user.setOtherDetails(otherDetails);
                    }
                    else if (user.getUserRole().matches("Restaurant")){
                        RestaurantDetailsModel otherDetails = snapshot.child("otherDetails").getValue(RestaurantDetailsModel.class);
                        user.setOtherDetails(otherDetails);
                    }
                    else if (user.getUserRole().matches("Driver")){
                        DriverDetailsModel otherDetails = snapshot.child("otherDetails").getValue(DriverDetailsModel.class);
                        user.setOtherDetails(otherDetails);
                    }
                    else if (user.getUserRole().matches("Accountant")){
                        AccountantDetailsModel otherDetails = snapshot.child("otherDetails").getValue(AccountantDetailsModel.class);
                        user.setOtherDetails(otherDetails);
                    }
                    else if (user.getUserRole().matches("Developer")){
                        DeveloperDetailsModel otherDetails = snapshot.child("otherDetails").getValue(DeveloperDetailsModel.class);
                        user.setOtherDetails(otherDetails);
                    }

                    // The user's role is used as the regex pattern against the lowercased filter,
                    // e.g. filter "Driver" and role "DRIVER" both lowercase to "driver" and match.
                    boolean sameRole = mRole.toLowerCase().matches(user.getUserRole().toLowerCase());
                    boolean noRole = mRole.matches("");
                    boolean allRoles = mRole.matches("All");
                    // Example: active=true and blocked=false keep only unblocked users, while both
                    // true keep everyone.
                    boolean statusWanted = user.isBlocked() ? blocked : active;

                    // Users with roleId 1 are never listed, whatever the filter.
                    if (!(user.getRoleId() == 1) && (sameRole || noRole || allRoles) && statusWanted)
                        list.add(user);
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any exception while mapping, such as a null user or role, discards the whole
                // list; onPostExecute turns the null into a failure message.
                list = null;
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<UserModel> userList) {
            // Pass the users list to the activity
            if (mView != null){
                // Ends the progress started in getUsersList before either outcome is reported.
                mView.setUserProgress(false);
                if (userList == null)
                    mView.onGetUsersListFailed("Can't get users list");
                else
                    mView.onGetUsersListSuccess(userList);
                cancel(true);
            }
        }
    }

}
