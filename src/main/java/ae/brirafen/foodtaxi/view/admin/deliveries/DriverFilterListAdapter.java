/*
 * Lists drivers' full names in a dialog-style row layout for picking a filter, and each position
 * maps straight onto the given list, item 0 included.
 */
package ae.brirafen.foodtaxi.view.admin.deliveries;

import ae.brirafen.foodtaxi.model.UserModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

// Item 0 of the list is "All" (empty uid): OrdersListActivity puts it there and maps a pick to the same index.
public class DriverFilterListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference, not copied, so changes to it show once notifyDataSetChanged
     * is called.
     */
    private List<UserModel> mList;

    public DriverFilterListAdapter(Context context, List<UserModel> list) {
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
        // The position serves as the id, so an id does not stay with its driver if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled one is given, and a recycled row just gets its text
        // replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.select_dialog_item, parent, false);
        }
        TextView nameTv = convertView.findViewById(android.R.id.text1);
        nameTv.setText(mList.get(position).getFullName());
        return convertView;
    }
}
