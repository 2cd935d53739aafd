/*
 * Shows a grid of five navigation images and opens MainActivity with the tapped position as the
 * "ActIndex" extra, which picks the screen MainActivity embeds first. Each entry has a normal and
 * a selected image, and the grid adapter receives both arrays plus the image size and padding.
 */
package torvatia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import torvatia.android.adapter.GridViewAdapter;

public class Home2 extends Activity {
	GridView homeGV;

	/**
	 * The two arrays are parallel: index i in each is the same entry, and the order must match the
	 * index-to-screen mapping in MainActivity.SwitchActivity.
	 */
	Integer[] home_nav_imgs = { R.drawable.btn_rate_display2x,
			R.drawable.btn_calculation2x, R.drawable.btn_appointments2x,
			R.drawable.btn_store_information2x, R.drawable.btn_more2x };
	Integer[] home_nav_imgs_selected = { R.drawable.btn_rate_display_selected,
			R.drawable.btn_calculation_selected,
			R.drawable.btn_appointments_selected,
			R.drawable.btn_store_information_selected,
			R.drawable.btn_more_selected2x };
	int imgWidth = 130;
	int imgHeight = 180;
	int imgPadding = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home2);

		homeGV = (GridView) findViewById(R.id.home_gridview);
		// A transparent selector hides the grid's default press and selection highlight.
		homeGV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		homeGV.setAdapter(new GridViewAdapter(Home2.this, home_nav_imgs,
				home_nav_imgs_selected, imgWidth,imgHeight,imgPadding));

		homeGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(Home2.this.getApplicationContext(), MainActivity.class);
				intent.putExtra("ActIndex", position);
				startActivity(intent);
			}
		});
	}
}
