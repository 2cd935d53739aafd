/*
 * Shows the rate tab image layout and sets the left tab drawable on its image view, with no other
 * state or handling.
 */
package torvatia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class TestActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rate_display_tab_img_view);
		ImageView iv = (ImageView) findViewById(R.id.rate_tab_image);
		iv.setImageResource(R.drawable.ic_tab_left);
		
	}

}
