/*
 * Feeds currency rows to a wheel widget from three parallel arrays. Each row shows an English
 * code, a Chinese name and a flag taken from the same index.
 */
package torvatia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import torvatia.android.activity.R;

public class CalculationAdapter extends AbstractWheelTextAdapter {
	String[] ccyEngName;
	String[] ccyChiName;
	int[] ccyIcon;

	public CalculationAdapter(Context context,String[] ccyEngName,String[] ccyChiName,int[] ccyIcon) {
		super(context, R.layout.ccy_item_layout, 0);
		this.ccyEngName=ccyEngName;
		this.ccyChiName=ccyChiName;
		this.ccyIcon=ccyIcon;
		// Binds the two text views of ccy_item_layout. getItemEngText and getItemChiText supply
		// their text.
		setItemTextResource(R.id.ccy_eng,R.id.ccy_chi);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// The superclass builds or reuses the row and fills its text. Only the flag image is set
		// here.
		View view = super.getItem(index, cachedView, parent);
		ImageView img = (ImageView) view.findViewById(R.id.flag);
		img.setImageResource(ccyIcon[index]);
		return view;
	}

	@Override
	public int getItemsCount() {
		// The count comes from the English array alone, so the Chinese-name and icon arrays must
		// be at least as long, or lookups past their end throw.
		return ccyEngName.length;
	}

	@Override
	public CharSequence getItemEngText(int index) {
		return ccyEngName[index];
	}

	@Override
	public CharSequence getItemChiText(int index) {
		return ccyChiName[index];
	}
}
