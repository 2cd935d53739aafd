/*
 * Stand-in for the wheel-picker library kankan.wheel (no registry serves the two-text form this
 * app calls): only the members the app uses, written from its callers.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮项适配器: 每项由 itemResource 布局生成, 其中英文与中文两个文本控件分别填入
 * getItemEngText 和 getItemChiText 的内容
 */
public abstract class AbstractWheelTextAdapter {
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemEngTextResource;
	protected int itemChiTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.itemResource = itemResource;
		this.itemEngTextResource = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int engTextResource, int chiTextResource) {
		itemEngTextResource = engTextResource;
		itemChiTextResource = chiTextResource;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemEngText(int index);

	public abstract CharSequence getItemChiText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
		setText(view, itemEngTextResource, getItemEngText(index));
		setText(view, itemChiTextResource, getItemChiText(index));
		return view;
	}

	private void setText(View view, int textResource, CharSequence text) {
		TextView textView = (TextView) view.findViewById(textResource);
		if (textView != null) {
			textView.setText(text);
		}
	}
}
