/*
 * Reuses the zone address list's rows unchanged and adds only a click handler that passes the
 * row's position to CustomerDetailsActivity.deleteAddress.
 */
package ae.brirafen.foodtaxi.view.customer;

import ae.brirafen.foodtaxi.model.Zone;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The customer's addresses, listed as the new order page lists them; tapping one asks to delete it.
 */
public class AddressListAdapter extends ae.brirafen.foodtaxi.view.zone.AddressListAdapter {

    private CustomerDetailsActivity mActivity;

    public AddressListAdapter(CustomerDetailsActivity activity, List<Zone> list) {
        super(activity, list);
        mActivity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent builds or recycles the row, and the listener is set again on every call, so a
        // recycled view always deletes its current position.
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.deleteAddress(position);
            }
        });
        return view;
    }
}
