/*
 * Feeds a ListView with Zone entries, each row showing a zone label, its address and a radio
 * button, with at most one row checked. getView reuses rows through a ViewHolder kept in the row
 * view's tag. setSelected records the checked index and asks the list to redraw. The adapter keeps
 * the list it was given rather than copying it.
 */
package ae.brirafen.foodtaxi.view.zone;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Zone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Zone> mList;
    /**
     * Index of the checked row, and -1 checks none.
     */
    private int mSelected = -1;

    public AddressListAdapter(Context context, List<Zone> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item_with_radio, parent, false);
            viewHolder.zoneTv = convertView.findViewById(R.id.zone_tv);
            viewHolder.addressTv = convertView.findViewById(R.id.address_tv);
            viewHolder.radioButton = convertView.findViewById(R.id.radio_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            Zone zoneModel = mList.get(position);
            // With zone number 3 and area name "Marina" the label reads "Zone-3, Marina".
            viewHolder.zoneTv.setText("Zone-" + zoneModel.getZone_no() + ", " + zoneModel.getArea_name());
            viewHolder.addressTv.setText(zoneModel.getAddress());
            // Set both ways because a recycled row keeps the checked state of the row it last
            // showed.
            if (mSelected == position) {
                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Any position not in the list, such as -1, leaves every radio unchecked.
     */
    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }
    private static class ViewHolder {
        TextView zoneTv;
        TextView addressTv;
        RadioButton radioButton;
    }
}
