/*
 * Binds a list of Zone objects to rows that show the area name and the zone number, reusing
 * inflated rows through a ViewHolder stored as the row's tag.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Zone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Custom Adapter class for Area List Item
 * ListView Item Model {@link ae.brirafen.foodtaxi.model.Zone }
 */
public class AreaListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Zone> mList;

	public AreaListAdapter(Context mContext, List<Zone> list) {
		this.mContext = mContext;
		// The list is kept by reference, so the caller's later changes show up once
		// notifyDataSetChanged is called.
		this.mList = list;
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
		// The position serves as the id, so ids shift whenever the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// attachToRoot is false because the ListView adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_list_item, parent, false);
			viewHolder.nameTv = convertView.findViewById(R.id.name_tv);
			viewHolder.zoneTv = convertView.findViewById(R.id.zone_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			final Zone zone = mList.get(position);
			viewHolder.nameTv.setText(zone.getArea_name());
			// Appending "" turns the zone number into text; passing an int straight to setText
			// would be read as a string resource id.
			viewHolder.zoneTv.setText(zone.getZone_no() + "");
		} catch (Exception ex) {
			// A failure here is only logged, and a recycled row keeps the text it held before.
			ex.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView nameTv, zoneTv;
	}
}
