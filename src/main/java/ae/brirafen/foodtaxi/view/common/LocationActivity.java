/*
 * Gets one device location and hands it back to the screen that started this one for a result. On
 * creation it checks the fine-location permission and asks for it when missing, so
 * getCurrentLocation runs either at once or from onRequestPermissionsResult. A cached fix from GPS
 * or network is returned at once; otherwise a single update is requested from every enabled
 * provider, and onLocationChanged returns the first fix to arrive. Success ends the screen with
 * RESULT_OK and latitude and longitude extras, while each failure only changes the status text and
 * leaves the screen open.
 */
package ae.brirafen.foodtaxi.view.common;

import ae.brirafen.foodtaxi.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class LocationActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    /**
     * Request code checked in onRequestPermissionsResult; results for any other code only reach
     * the super call.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Order matters: GPS is tried before network, both for cached fixes and for live requests.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationManager mLocationManager;
    private TextView mStatusTv;
    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        findViewById(R.id.back_btn).setOnClickListener(this);
        mStatusTv = findViewById(R.id.status_tv);
        mProgressBar = findViewById(R.id.progress_bar);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getCurrentLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An empty grantResults counts as a denial; Android gives empty arrays when the
            // permission dialog is interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                showFailure("Location permission denied.");
            }
        }
    }

    private void getCurrentLocation() {
        try {
            for (String provider : PROVIDERS) {
                // A null here means that provider has no cached fix, so the loop moves on to the
                // next provider.
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null) {
                    returnLocation(location);
                    return;
                }
            }
            // no fix known yet: wait for the first one from an enabled provider
            boolean waiting = false;
            for (String provider : PROVIDERS) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // Both providers may be asked at once; the first fix to reach
                    // onLocationChanged is returned, and removeUpdates there cancels the other
                    // request. Callbacks come on the main looper, so they may touch views.
                    mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                    waiting = true;
                }
            }
            if (!waiting) {
                showFailure("Location is turned off. Turn on location and try again.");
            }
        } catch (SecurityException ex) {
            // Thrown when the permission is missing at the moment of the calls, for example if it
            // was withdrawn after the check.
            showFailure("Location permission denied.");
        }
    }

    private void returnLocation(Location location) {
        Intent data = new Intent();
        data.putExtra("latitude", location.getLatitude());
        data.putExtra("longitude", location.getLongitude());
        // The caller reads the "latitude" and "longitude" double extras, as
        // CustomerLocationActivity does in onActivityResult.
        setResult(RESULT_OK, data);
        finish();
    }

    private void showFailure(String message) {
        // Nothing in this class shows the progress bar again, so after a failure the user must
        // leave and reopen the screen to try again.
        mProgressBar.setVisibility(View.GONE);
        mStatusTv.setText(message);
    }

    @Override
    public void onLocationChanged(Location location) {
        // isFinishing guards against a second fix, from the other provider, arriving after
        // finish() was already called.
        if (location != null && !isFinishing()) {
            mLocationManager.removeUpdates(this);
            returnLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending single-update request, so this activity is not called as a listener
        // after it is destroyed.
        mLocationManager.removeUpdates(this);
    }
}
