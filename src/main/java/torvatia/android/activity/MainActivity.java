/*
 * Hosts five screens inside one activity: a grid menu and a container into which the chosen
 * screen's window is embedded through the local activity manager. The first screen comes from the
 * "ActIndex" extra, defaulting to 0, and later taps on the menu call SwitchActivity with the
 * tapped position.
 */
package torvatia.android.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import torvatia.android.adapter.GridViewAdapter;

public class MainActivity extends ActivityGroup {
	
	LinearLayout container;
	GridView main_gv_menu;
	GridViewAdapter main_gv_adapter;

	Integer[] menu_imgs = { R.drawable.btn_rate_display2x,
			R.drawable.btn_calculation2x, R.drawable.btn_appointments2x,
			R.drawable.btn_store_information2x, R.drawable.btn_more2x };
	Integer[] menu_imgs_selected = { 
			R.drawable.btn_rate_display_selected2x,
			R.drawable.btn_calculation_selected2x, 
			R.drawable.btn_appointments_selected2x,
			R.drawable.btn_store_information_selected2x, 
			R.drawable.btn_more_selected2x };

	int imgWidth = 75;
	int imgHeight = 115;
	int imgPadding = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		container = (LinearLayout) findViewById(R.id.main_container);
		main_gv_menu = (GridView) findViewById(R.id.main_gv_menu);
		main_gv_adapter= new GridViewAdapter(MainActivity.this, menu_imgs,
				menu_imgs_selected,imgWidth,imgHeight,imgPadding);
		main_gv_menu.setAdapter(main_gv_adapter);

		SwitchActivity(getIntent().getIntExtra("ActIndex", 0));

		main_gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						SwitchActivity(position);
					}
				});
	
	}
	
	//select different activity by the index
	void SwitchActivity(int id) {
		// The old view is removed before the new one is added, so the container only ever holds
		// one screen's decor view.
		main_gv_adapter.SetFocus(id);
		container.removeAllViews();

		Intent intent = null;
		// Index mapping, in the same order as the menu image arrays: 0 rate display, 1
		// calculation, 2 appointment, 3 store information, 4 more.
		if (id == 0)
			intent = new Intent(this, RateDisplayActivity.class);
		else if (id == 1)
			intent = new Intent(this, CalculationActivity.class);
		else if (id == 2)
			intent = new Intent(this, AppointmentActivity.class);
		else if (id == 3)
			intent = new Intent(this, StoreInfoActivity.class);
		else if (id == 4)
			intent = new Intent(this, MoreActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Every screen uses the one id "subActivity", so the manager replaces the previous screen
		// instead of keeping one per menu entry. With CLEAR_TOP, picking the current screen again
		// recreates it and reruns its onCreate.
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity", intent);
		container.addView(subActivity.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}
}
