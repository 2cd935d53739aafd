/*
 * Supplies a menu grid with one ImageView per drawable id in imgs, and shows the matching entry of
 * selectedImgs at the position last given to SetFocus. SetFocus stores the index and calls
 * notifyDataSetChanged, so the grid redraws its cells and the previously focused cell returns to
 * its normal image.
 */
package torvatia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 菜单网格的图片适配器, 获得焦点的一项显示其选中图片
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private Integer[] imgs;
	private Integer[] selectedImgs;
	private int imgWidth;
	private int imgHeight;
	private int imgPadding;
	// 当前选中项, -1 表示没有选中项
	private int focusIndex = -1;

	public GridViewAdapter(Context context, Integer[] imgs, Integer[] selectedImgs,
			int imgWidth, int imgHeight, int imgPadding) {
		this.mContext = context;
		this.imgs = imgs;
		this.selectedImgs = selectedImgs;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.imgPadding = imgPadding;
	}

	/**
	 * 设置选中项并刷新网格
	 */
	public void SetFocus(int index) {
		focusIndex = index;
		notifyDataSetChanged();
	}

	public int getCount() {
		return imgs.length;
	}

	public Object getItem(int position) {
		return imgs[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Size, scale type and padding are set only when a cell is created; a recycled cell keeps
		// them, so only its image is reset.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		} else {
			imageView = (ImageView) convertView;
		}
		// selectedImgs is read at the same position as imgs, so it needs an entry for each
		// position that can be focused; with focusIndex 1, cell 1 shows selectedImgs[1] and every
		// other cell shows imgs at its position.
		imageView.setImageResource(position == focusIndex ? selectedImgs[position] : imgs[position]);
		return imageView;
	}
}
