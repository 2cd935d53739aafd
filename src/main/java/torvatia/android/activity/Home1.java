/*
 * Shows one button that opens Home2 and finishes this activity, so going back from Home2 does not
 * return here.
 */
package torvatia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class Home1 extends Activity {

	ImageButton button1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home1);

		button1 = (ImageButton) findViewById(R.id.btn_home);
		button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Home2.class);
				startActivity(intent);
				finish();	
			}
		});
	}
}
