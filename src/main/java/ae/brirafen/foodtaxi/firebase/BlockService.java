/*
 * Watches one user's profile node in the Firebase Realtime Database and shows a blocking dialog
 * whenever the stored profile says the user is blocked. Callers build it with a Context and a uid,
 * then call startBlockService to attach the listener and stopBlockService to detach it. The same
 * instance serves as the listener, so removal matches the registration. The dialog's only button
 * logs out through whichever home activity hosts it. Any other kind of context gets a dialog that
 * merely closes.
 */
package ae.brirafen.foodtaxi.firebase;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.view.driver.DriverHomeActivity;
import ae.brirafen.foodtaxi.view.restaurant.RestaurantHomeActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class BlockService implements ValueEventListener {

    /**
     * Used both to build the dialog and, in the button handler, to reach directLogout by casting
     * to one of the two home activities.
     */
    private Context mContext;
    private String mUID;
    private DatabaseReference mFbReference;

    public BlockService(Context context, String uid) {
        mContext = context;
        mUID = uid;
        // The path is UsersProfile/<uid>, so each instance watches exactly one profile.
        mFbReference = FirebaseDatabase.getInstance().getReference().child("UsersProfile").child(uid);
    }

    public void startBlockService(){
        // A Firebase value listener fires once with the current data and again on every change. A
        // user who is already blocked therefore sees the dialog straight away, and each later
        // change while blocked shows another dialog.
        mFbReference.addValueEventListener(this);
    }

    public void stopBlockService(){
        // This only detaches if it is the same object that was added, which holds because both
        // calls pass this.
        mFbReference.removeEventListener(this);
    }


    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot != null){
            // The snapshot is mapped onto UserModel. An absent node gives null, which the next
            // check ignores.
            UserModel user = dataSnapshot.getValue(UserModel.class);
            if(user != null){
                if(user.isBlocked()){
                    showDialog(user.getBlockMessage());
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }


    private void showDialog(String message){
        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(mContext);

        diaBuilder.setTitle(mContext.getString(R.string.block_dialog_title));

        diaBuilder.setMessage(message);

        // Back and outside taps cannot dismiss the dialog, so the logout button is the only way
        // out.
        diaBuilder.setCancelable(false);

        diaBuilder.setPositiveButton(mContext.getString(R.string.logout_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Log out from the hosting home screen
                if(mContext instanceof RestaurantHomeActivity){
                    ((RestaurantHomeActivity) mContext).directLogout();
                }else if(mContext instanceof DriverHomeActivity){
                    ((DriverHomeActivity) mContext).directLogout();
                }
            }
        });

        Dialog dialog = diaBuilder.create();

        dialog.show();
    }
}
