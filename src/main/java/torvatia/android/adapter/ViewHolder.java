/*
 * Caches the five child views of one rate list row so a recycled row can be refilled without
 * looking them up again.
 */
package torvatia.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	public TextView rate_list_buy;
	public TextView rate_list_sell;
	public TextView rate_list_ccy_eng;
	public TextView rate_list_ccy_chi;
	public ImageView rate_list_ccy_img;
}
