/*
 * Shows and updates the saved map point of one customer. On creation it reads the customer id, an
 * optional zone and the origin point from the intent. It then builds a LocationPresenterImpl for
 * the path origin/customerId and asks it for the stored point; the presenter answers through the
 * LocationView callbacks. Saving starts LocationActivity for a result, posts the returned
 * coordinates through the presenter, and showPoint redraws once the save is confirmed.
 */
package ae.brirafen.foodtaxi.view.customer;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.MyLocation;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.location.LocationPresenter;
import ae.brirafen.foodtaxi.presenter.location.LocationPresenterImpl;
import ae.brirafen.foodtaxi.presenter.location.LocationView;
import ae.brirafen.foodtaxi.view.common.LocationActivity;
import ae.brirafen.foodtaxi.view.common.ViewLocationActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomerLocationActivity extends AppCompatActivity implements View.OnClickListener, LocationView {

    private static final int CURRENT_LOCATION_REQUEST = 1;

    private LocationPresenter mPresenter;
    private String mCustomerId;
    private double mLatitude, mLongitude;
    private TextView mCoordinatesTv;
    private View mOpenMapBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_location);

        mCustomerId = getIntent().getStringExtra("customer_id");
        // A missing id becomes empty, so the presenter path ends in "/" (for example "2/") and the
        // POST carries an empty id.
        if (mCustomerId == null) {
            mCustomerId = "";
        }
        Zone zone = getIntent().getParcelableExtra("zone_object");

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.save_location_btn).setOnClickListener(this);
        mOpenMapBtn = findViewById(R.id.open_map_btn);
        mOpenMapBtn.setOnClickListener(this);
        mCoordinatesTv = findViewById(R.id.coordinates_tv);
        TextView addressTv = findViewById(R.id.address_tv);
        if (zone != null) {
            addressTv.setText("Zone-" + zone.getZone_no() + ", " + zone.getArea_name() + "\n" + zone.getAddress());
        }

        // With origin_point 3 and customer id "abc" the path is "3/abc"; a missing origin_point
        // gives 0, as in "0/abc".
        mPresenter = new LocationPresenterImpl(this, getIntent().getIntExtra("origin_point", 0) + "/" + mCustomerId);
        mPresenter.getLocation("GET");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.open_map_btn:
                ViewLocationActivity.openMap(this, mLatitude, mLongitude);
                break;
            case R.id.save_location_btn:
                // The current-location screen sends its coordinates back through onActivityResult,
                // not here.
                startActivityForResult(new Intent(this, LocationActivity.class), CURRENT_LOCATION_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A user backing out of LocationActivity, or a failure there, gives no RESULT_OK, so
        // nothing is posted.
        if (requestCode == CURRENT_LOCATION_REQUEST && resultCode == RESULT_OK && data != null) {
            // The fields change before the presenter answers, so the map button already uses the
            // new point, while the coordinates text changes only in onLocationAdded.
            mLatitude = data.getDoubleExtra("latitude", 0d);
            mLongitude = data.getDoubleExtra("longitude", 0d);
            mPresenter.addNewLocation("POST", mCustomerId, mLatitude, mLongitude);
        }
    }

    private void showPoint() {
        // 0, 0 counts as no saved point, the same rule ViewLocationActivity uses.
        if (mLatitude == 0d && mLongitude == 0d) {
            mCoordinatesTv.setText("No location saved for this customer.");
            mOpenMapBtn.setEnabled(false);
        } else {
            mCoordinatesTv.setText(String.format("%s, %s", mLatitude, mLongitude));
            mOpenMapBtn.setEnabled(true);
        }
    }

    @Override
    public void onLocationAdded() {
        showPoint();
        Toast.makeText(this, "Location saved.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationFailed(String error) {
        Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetLatiLongiSuccess(MyLocation myLocation) {
        // A null result leaves the fields as they are (0, 0 before any save), so showPoint then
        // reports that no location is saved.
        if (myLocation != null) {
            mLatitude = myLocation.Latitude;
            mLongitude = myLocation.Longitude;
        }
        showPoint();
    }

    @Override
    public void onGetLatiLongiFailed(String error) {
        // The error replaces the coordinates text; showPoint is not called, so the map button
        // keeps its current enabled state.
        mCoordinatesTv.setText(error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroyActivity();
    }
}
