/*
 * Runs as a started background service that listens to the whole AllOrders node and posts a
 * high-priority notification with a custom sound on each change after the first load.
 * onStartCommand attaches the listener and onDestroy detaches it. The counter field is shared
 * between the callback, which uses it to skip the initial snapshot, and the notification code,
 * which uses it as the PendingIntent request code. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package ae.brirafen.foodtaxi.firebase;

import ae.brirafen.foodtaxi.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OrderReceiveService extends Service implements ValueEventListener {

    /**
     * Counts onDataChange callbacks. Zero means the initial snapshot has not arrived yet.
     */
    private int counter = 0;
    private DatabaseReference databaseReference;


    public OrderReceiveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The listener covers the entire AllOrders subtree, so a change to any order, new or
        // existing, triggers a callback.
        databaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders");
        databaseReference.addValueEventListener(this);

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The first callback is the initial snapshot, not a change
        if(counter >= 1){
            showNotification("You have a new order or some order status changed.");
        }
        // The increment comes after the check. The first call sees 0 and stays silent; the second
        // sees 1 and notifies.
        counter++;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }


    private void showNotification(String msg){

        // Builds an android.resource URI from the package name and the raw resource id of the
        // notify sound.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify);

        Intent intent = new Intent();

        // The changing counter gives each PendingIntent its own request code. FLAG_IMMUTABLE is
        // passed only on API 23 and above, where the flag exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, counter, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // The channel id must match the NotificationChannel created below for the Android O path.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notify_001");

        builder.setContentTitle("Food Taxi");
        builder.setContentText(msg);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // The cast assumes logo_tr resolves to a BitmapDrawable; any other drawable type would
        // throw ClassCastException here.
        BitmapDrawable d = (BitmapDrawable) getDrawable(R.drawable.logo_tr);
        builder.setLargeIcon(d.getBitmap());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Both branches set the same small icon; only the accent color depends on API 21 or above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notify_icon);
            builder.setColor(getResources().getColor(R.color.black));
        }
        else {
            builder.setSmallIcon(R.drawable.notify_icon);
        }

        // From Android O the sound is taken from the channel, not the builder. Re-creating an
        // existing channel id leaves its original settings in place.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            AudioAttributes att = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            NotificationChannel channel = new NotificationChannel("notify_001", "Food Taxi Notification", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(soundUri, att);

            NotificationManager nmg = getSystemService(NotificationManager.class);
            nmg.createNotificationChannel(channel);
            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking.
            nmg.notify(1, builder.build());
        }else{
            // Before O the sound is attached to the notification itself.
            builder.setSound(soundUri);
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(this);
            notificationManager.notify(1, builder.build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from the reference created in onStartCommand so no callbacks arrive after the
        // service is gone.
        databaseReference.removeEventListener(this);
    }
}
