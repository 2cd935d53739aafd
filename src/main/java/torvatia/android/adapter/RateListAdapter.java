/*
 * Binds rate rows to the rate_display_list_item layout for a list view, where each row is a map of
 * string keys to values. The caller must supply the data with setListItemData before the list is
 * drawn, because getCount reads its size. getView inflates a row once and keeps its five child
 * views in a ViewHolder stored as the view's tag. It refills those views from the row's map on
 * every call.
 */
package torvatia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import torvatia.android.activity.R;

public class RateListAdapter extends BaseAdapter {
	/**
	 * Each map needs rate_list_ccy_img as an Integer drawable id, plus rate_list_ccy_chi,
	 * rate_list_ccy_eng, rate_list_sell and rate_list_buy as Strings. The casts in getView throw
	 * on other types, and a missing image entry throws when it is unboxed.
	 */
	List<Map<String, Object>> listItemData;
	private LayoutInflater mInflater;

	public List<Map<String, Object>> getListItemData() {
		return listItemData;
	}

	public void setListItemData(List<Map<String, Object>> listItemData) {
		this.listItemData = listItemData;
	}

	public RateListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listItemData.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already carries its holder in the tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.rate_display_list_item,
					null);
			holder.rate_list_ccy_img = (ImageView) convertView
					.findViewById(R.id.rate_list_ccy_img);
			holder.rate_list_ccy_chi = (TextView) convertView
					.findViewById(R.id.rate_list_ccy_chi);
			holder.rate_list_ccy_eng = (TextView) convertView
					.findViewById(R.id.rate_list_ccy_eng);
			holder.rate_list_sell = (TextView) convertView
					.findViewById(R.id.rate_list_sell);
			holder.rate_list_buy = (TextView) convertView
					.findViewById(R.id.rate_list_buy);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The holder's views are refilled on every call, because a recycled view may still show
		// another position's data.
		holder.rate_list_ccy_img
				.setBackgroundResource((Integer) listItemData.get(position)
						.get("rate_list_ccy_img"));
		holder.rate_list_ccy_chi
				.setText((String) listItemData.get(position).get(
						"rate_list_ccy_chi"));
		holder.rate_list_ccy_eng
				.setText((String) listItemData.get(position).get(
						"rate_list_ccy_eng"));
		holder.rate_list_sell.setText((String) listItemData.get(position).get(
				"rate_list_sell"));
		holder.rate_list_buy.setText((String) listItemData.get(position).get(
				"rate_list_buy"));

		return convertView;
	}

}
