/*
 * Shows the appointment phone number, website and notice kept on the application object, and a
 * button that calls the shown number. When the stored notice equals "---", onCreate posts
 * updateInfo, which messages mHandler; the handler opens a progress dialog and starts a
 * RetrieveJsonDataTask, passing itself, the dialog, the appointment URL, a fresh bundle and
 * UPDATE_FINISH. On UPDATE_FINISH it reads the bundle's status, parses the JSON through
 * updateAppointmentContent and refreshes the views from the application object.
 */
package torvatia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import torvatia.android.application.TorvaTiaAppVar;
import torvatia.android.task.RetrieveJsonDataTask;

public class AppointmentActivity extends Activity {

	TextView appointmentPhoneNo_tv;
	TextView appointmentWebsite_tv;
	TextView appointmentContent_tv;
	ImageButton callBtn;

	// update appointment content
	ProgressDialog mPDialog;
	/**
	 * Message codes for mHandler: DISPLAY_DIALOG_INDICATOR starts a download, and UPDATE_FINISH is
	 * the code the task is given to report completion.
	 */
	final int DISPLAY_DIALOG_INDICATOR = 1;
	final int UPDATE_FINISH = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment);

		appointmentPhoneNo_tv = (TextView)findViewById(R.id.appointment_tel);
		appointmentWebsite_tv = (TextView)findViewById(R.id.appointment_website);
		appointmentContent_tv = (TextView)findViewById(R.id.appointment_content);
		
		// The number is set only when it is non-null and not blank; otherwise the layout's own
		// text stays.
		if(((TorvaTiaAppVar)getApplication()).getAppointmentPhoneNo()!=null &&
		   ((TorvaTiaAppVar)getApplication()).getAppointmentPhoneNo().trim().length()>0)
			appointmentPhoneNo_tv.setText(((TorvaTiaAppVar)getApplication()).getAppointmentPhoneNo());
		
		appointmentWebsite_tv.setText(((TorvaTiaAppVar)getApplication()).getAppointmentWebsite());
		appointmentContent_tv.setText(((TorvaTiaAppVar)getApplication()).getAppointmentContent());
		
		callBtn = (ImageButton)findViewById(R.id.call_btn);
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tel: URI is built from the text the view shows at click time, so a number
				// received by a later update is the one dialed.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + appointmentPhoneNo_tv.getText()));
				startActivity(intent);
			}
		});
		
		// A notice of "---" (any case) triggers a download, posted with a 5 ms delay so it runs
		// through the handler after onCreate returns.
		if(((TorvaTiaAppVar)getApplication()).getAppointmentContent().equalsIgnoreCase("---")){
			mHandler.postDelayed(updateInfo, 5);
		}
	}
	
	/**
	 * task and mBundle live across messages so that UPDATE_FINISH reads the same bundle the task
	 * was given.
	 */
	private Handler mHandler = new Handler(){
		RetrieveJsonDataTask task;
		Bundle mBundle;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DISPLAY_DIALOG_INDICATOR: {
					//display dialog when retrieving update information
					task = new RetrieveJsonDataTask();
					mPDialog = new ProgressDialog(AppointmentActivity.this);
					mBundle = new Bundle();

					mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mPDialog.setTitle("提示");
					mPDialog.setIcon(R.drawable.icon);
					mPDialog.setMessage("正在下载信息.........");
					mPDialog.setIndeterminate(false);
					mPDialog.setCancelable(false);
					mPDialog.setButton("取  消",
						new DialogInterface.OnClickListener() {			
							@Override
							public void onClick(DialogInterface dilaog, int which) {
								// Because setCancelable(false) blocks the back key, this button is
								// the user's only way to stop the download.
								task.cancel(true);
							}
					});
					mPDialog.show();
					
					// the task reports back to this handler with UPDATE_FINISH
					Object[] params = {this,mPDialog,
							           ((TorvaTiaAppVar)getApplication()).getAppointmentInterfaceURL(),mBundle,UPDATE_FINISH};
					task.execute(params);
					}
					break;
					
				case UPDATE_FINISH: {
						// FAIL leaves the dialog showing with an error title and message, so the
						// user leaves through the cancel button.
						String status = mBundle.getString("status");
						if(status.equalsIgnoreCase("FAIL")){
							mPDialog.setTitle("错误");
							mPDialog.setMessage("无法连接服务器......");
							break;
						}
						
						// The call button is made visible only when a non-blank number arrived;
						// the result bytes are decoded with the platform default charset.
						if(status.equalsIgnoreCase("SUCC")){
							byte[] result = mBundle.getByteArray("result");
							updateAppointmentContent(new String(result));

							if(((TorvaTiaAppVar)getApplication()).getAppointmentPhoneNo()!=null && 
									((TorvaTiaAppVar)getApplication()).getAppointmentPhoneNo().trim().length()>0) {
								appointmentPhoneNo_tv.setText(((TorvaTiaAppVar)getApplication()).getAppointmentPhoneNo());
								callBtn.setVisibility(View.VISIBLE);
							}
							appointmentWebsite_tv.setText(((TorvaTiaAppVar)getApplication()).getAppointmentWebsite());
							appointmentContent_tv.setText(((TorvaTiaAppVar)getApplication()).getAppointmentContent());
							mPDialog.dismiss();
						}
						}
						break;
			}
		}
	};
	
	/**
	 *  post a message that displays the progress dialog and starts the download
	 */
	private Runnable updateInfo = new Runnable(){
		@Override
		public void run() {
			Message message = new Message();
			message.what = DISPLAY_DIALOG_INDICATOR;
	        mHandler.sendMessage(message);
		}
	};

	/**
	 * parse the Json string and assign to Java object
	 * @param str Json string
	 */
	private void updateAppointmentContent(String str){
		// Any missing key throws JSONException after earlier setters ran, so with only
		// orderPhoneNo and orderURL present, phone and website change while the notice keeps its
		// old value.
		JSONObject jobj;
		try {
			jobj = new JSONObject(str);
			((TorvaTiaAppVar)getApplication()).setAppointmentPhoneNo(jobj.getString("orderPhoneNo"));
			((TorvaTiaAppVar)getApplication()).setAppointmentWebsite(jobj.getString("orderURL"));
			((TorvaTiaAppVar)getApplication()).setAppointmentContent(jobj.getString("orderNotice"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
