/*
 * Shows a point passed in the "latitude" and "longitude" extras and lets the user open it in a map
 * application through openMap, which CustomerLocationActivity also calls. A point of exactly 0, 0
 * counts as no location, because getDoubleExtra falls back to 0 when an extra is missing.
 */
package ae.brirafen.foodtaxi.view.common;

import ae.brirafen.foodtaxi.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ViewLocationActivity extends AppCompatActivity implements View.OnClickListener {

    private double mLatitude, mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_location);

        mLatitude = getIntent().getDoubleExtra("latitude", 0d);
        mLongitude = getIntent().getDoubleExtra("longitude", 0d);

        findViewById(R.id.back_btn).setOnClickListener(this);
        View openMapBtn = findViewById(R.id.open_map_btn);
        openMapBtn.setOnClickListener(this);
        TextView coordinatesTv = findViewById(R.id.coordinates_tv);
        // Both values must be zero; a point lying only on the equator or only on the prime
        // meridian is still shown.
        if (mLatitude == 0d && mLongitude == 0d) {
            coordinatesTv.setText("No location saved.");
            openMapBtn.setEnabled(false);
        } else {
            // %s prints each double in Java's default form; for example, 25.2 and 55.3 give "25.2,
            // 55.3".
            coordinatesTv.setText(String.format("%s, %s", mLatitude, mLongitude));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.open_map_btn:
                openMap(this, mLatitude, mLongitude);
                break;
        }
    }

    // hands the point to the device's own map application
    public static void openMap(Context context, double latitude, double longitude) {
        String point = latitude + "," + longitude;
        // For 25.2 and 55.3 the URI is geo:25.2,55.3?q=25.2,55.3; the q part asks the map app to
        // search for that same point.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No map application found.", Toast.LENGTH_SHORT).show();
        }
    }
}
