/*
 * Converts an entered amount between two currencies picked on two wheels, showing a rate and
 * converted amount for each of three banks. The rate is the first currency's sell rate divided by
 * the second's, read from the application object's map of bank name to currency list. Rates are
 * downloaded on first open when the application reports them not yet updated, or on the refresh
 * button, through the runnable, handler and RetrieveJsonDataTask. A successful download hands the
 * JSON to the application object and recomputes. Wheel changes, the end of a scroll and the
 * keyboard's Done action also recompute.
 */
package torvatia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import torvatia.android.adapter.CalculationAdapter;
import torvatia.android.application.TorvaTiaAppVar;
import torvatia.android.dao.CcyInfo;
import torvatia.android.task.RetrieveJsonDataTask;

public class CalculationActivity extends Activity {

	EditText inputAmt;
	ImageButton refreshBtn;
	WheelView ccy1, ccy2;
	/**
	 * Two adapter instances over the same name and icon lists, one per wheel, so each wheel keeps
	 * its own items.
	 */
	CalculationAdapter ccy1Adapter, ccy2Adapter;
	/**
	 * Shared by both wheels: while a scroll runs, per-step change events are skipped and one
	 * recompute happens when scrolling finishes.
	 */
	private boolean scrolling = false;

	TextView th_rate_tv, icbc_rate_tv, boc_rate_tv;
	TextView th_outputAmt, icbc_outputAmt, boc_outputAmt;

	// update currency exchange rate
	ProgressDialog mPDialog;
	final int DISPLAY_DIALOG_INDICATOR = 1;
	final int UPDATE_FINISH = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculation);

		inputAmt = (EditText) findViewById(R.id.input_amt);
		refreshBtn = (ImageButton) findViewById(R.id.cal_refresh_btn);

		ccy1 = (WheelView) findViewById(R.id.ccy1);
		ccy1Adapter = new CalculationAdapter(
				this,
				((TorvaTiaAppVar) getApplication()).getCcyEngName(),
				((TorvaTiaAppVar) getApplication()).getCcyChiName(),
				((TorvaTiaAppVar) getApplication()).getCcyIcons());
		ccy1.setVisibleItems(6);
		ccy1.setViewAdapter(ccy1Adapter);
		
		ccy2 = (WheelView) findViewById(R.id.ccy2);
		ccy2Adapter = new CalculationAdapter(
				this,
				((TorvaTiaAppVar) getApplication()).getCcyEngName(),
				((TorvaTiaAppVar) getApplication()).getCcyChiName(),
				((TorvaTiaAppVar) getApplication()).getCcyIcons());
		ccy2.setVisibleItems(6);
		ccy2.setViewAdapter(ccy2Adapter);

		th_rate_tv = (TextView) findViewById(R.id.th_rate);
		icbc_rate_tv = (TextView) findViewById(R.id.icbc_rate);
		boc_rate_tv = (TextView) findViewById(R.id.boc_rate);
		th_outputAmt = (TextView) findViewById(R.id.th_output_amt);
		icbc_outputAmt = (TextView) findViewById(R.id.icbc_output_amt);
		boc_outputAmt = (TextView) findViewById(R.id.boc_output_amt);

		// initialize the currency exchange rate in textview
		ccy1.setCurrentItem(0);
		ccy2.setCurrentItem(0);
		updateRateAmtTextView(ccy1, ccy2);
		
		//update the bank currency exchange rate in background 
		if(!((TorvaTiaAppVar)getApplication()).isRateUpdated()) {
			// The 5 ms delay routes the download through the handler after onCreate returns.
			mHandler.postDelayed(updateBankRate, 5);
		}
			
		ccy1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateRateAmtTextView(ccy1, ccy2);
				}
			}
		});

		ccy2.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateRateAmtTextView(ccy1, ccy2);
				}
			}
		});

		ccy1.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateRateAmtTextView(ccy1, ccy2);
			}
		});

		ccy2.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateRateAmtTextView(ccy1, ccy2);
			}
		});

		inputAmt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false on Done lets the editor's default handling continue; other
				// actions return true and count as consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					updateRateAmtTextView(ccy1, ccy2);
					return false;
				}
				return true;
			}
		});
		
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap posts the runnable; the handler's isDownloading check keeps a second
				// download from starting while one runs.
				mHandler.postDelayed(updateBankRate, 5);
			}
		});
	}

	private Handler mHandler = new Handler(){
		RetrieveJsonDataTask rateTask;
		Bundle mBundle;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DISPLAY_DIALOG_INDICATOR: {
					// a download still running keeps its bundle and dialog; no second one starts
					if(rateTask!=null && rateTask.isDownloading()) break;
					rateTask = new RetrieveJsonDataTask();
					mPDialog = new ProgressDialog(CalculationActivity.this);
					mBundle = new Bundle();

					mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mPDialog.setTitle("提示");
					mPDialog.setIcon(R.drawable.icon);
					mPDialog.setMessage("正在下载更新汇率.........");
					mPDialog.setIndeterminate(false);
					mPDialog.setCancelable(false);
					mPDialog.setButton("取  消",
						new DialogInterface.OnClickListener() {			
							@Override
							public void onClick(DialogInterface dilaog, int which) {
								rateTask.cancel(true);
							}
					});
					mPDialog.show();
					
					// the task reports back to this handler with UPDATE_FINISH
					Object[] params = {this,mPDialog,
							           ((TorvaTiaAppVar)getApplication()).getRateInterfaceURL(),mBundle,UPDATE_FINISH};
					rateTask.execute(params);
					}
					break;
					
				case UPDATE_FINISH: {
						// The task writes "status" into the shared bundle before sending
						// UPDATE_FINISH; FAIL keeps the dialog open showing an error, left through
						// its cancel button.
						String status = mBundle.getString("status");
						if(status.equalsIgnoreCase("FAIL")){
							mPDialog.setTitle("错误");
							mPDialog.setMessage("无法连接服务器......");
							break;
						}
						
						if(status.equalsIgnoreCase("SUCC")){
							// A null result becomes an empty string before parsing; the recompute
							// afterwards makes the new rates visible at once.
							byte[] rate = mBundle.getByteArray("result");
							
							((TorvaTiaAppVar)(getApplication())).updateBankCcyRateByJson(
									new StringBuilder(rate != null ?new String(rate) : ""));
							updateRateAmtTextView(ccy1, ccy2);
							mPDialog.dismiss();
						}
						}
						break;
			}
		}
	};
	
	/**
	 *  post a message that displays the progress dialog and starts the rate download
	 */
	private Runnable updateBankRate = new Runnable(){
		@Override
		public void run() {
			Message message = new Message();
			message.what = DISPLAY_DIALOG_INDICATOR;
	        mHandler.sendMessage(message);
		}
	};

	
	private void updateRateAmtTextView(WheelView ccy1, WheelView ccy2) {
		float th_ccy1_rate, th_ccy2_rate;
		float icbc_ccy1_rate, icbc_ccy2_rate;
		float boc_ccy1_rate, boc_ccy2_rate;
		
		// Rates get four decimals and amounts two; "##0" keeps at least one integer digit, so 0.5
		// shows as 0.5000.
		DecimalFormat fnum = new DecimalFormat("##0.0000");
		DecimalFormat outputAmtfnum = new DecimalFormat("##0.00");
		
		// Empty or non-numeric input text converts as an amount of 0.
		float tmp_input_amount = 0;
		try {
			tmp_input_amount = Float.parseFloat(inputAmt.getText().toString());
		} catch (NumberFormatException e) {
		}
		
		// The wheels' current indexes map to English currency names, the keys matched within each
		// bank's list.
		String ccy1EngName = ccy1Adapter.getItemEngText(ccy1.getCurrentItem()).toString();
		String ccy2EngName = ccy2Adapter.getItemEngText(ccy2.getCurrentItem()).toString();

		th_ccy1_rate   = getSellRateByBankCurrency("通汇货币",ccy1EngName);
		th_ccy2_rate   = getSellRateByBankCurrency("通汇货币",ccy2EngName);
		boc_ccy1_rate  = getSellRateByBankCurrency("中国银行",ccy1EngName);
		boc_ccy2_rate  = getSellRateByBankCurrency("中国银行",ccy2EngName);
		icbc_ccy1_rate = getSellRateByBankCurrency("工商银行",ccy1EngName);
		icbc_ccy2_rate = getSellRateByBankCurrency("工商银行",ccy2EngName);

		// A zero sell rate for either currency, including a currency the bank does not list, shows
		// zeros instead of dividing. Example: sell rates 0.85 and 1.00 with input 100 give rate
		// 0.8500 and amount 85.00.
		if (th_ccy1_rate == 0 || th_ccy2_rate==0) {
			th_rate_tv.setText(fnum.format(0));
			th_outputAmt.setText(outputAmtfnum.format(0));
		} else {
			th_rate_tv.setText(fnum.format(th_ccy1_rate / th_ccy2_rate));
			th_outputAmt.setText(outputAmtfnum.format((th_ccy1_rate /th_ccy2_rate) * tmp_input_amount));
		}
		
		if (boc_ccy1_rate == 0 || boc_ccy2_rate==0) {
			boc_rate_tv.setText(fnum.format(0));
			boc_outputAmt.setText(outputAmtfnum.format(0));
		}else{
			boc_rate_tv.setText(fnum.format(boc_ccy1_rate / boc_ccy2_rate));
			boc_outputAmt.setText(outputAmtfnum.format((boc_ccy1_rate / boc_ccy2_rate) * tmp_input_amount));
		}
			
		if (icbc_ccy1_rate == 0 || icbc_ccy2_rate ==0) {
			icbc_rate_tv.setText(fnum.format(0));
			icbc_outputAmt.setText(outputAmtfnum.format(0));
		}else{
			icbc_rate_tv.setText(fnum.format(icbc_ccy1_rate / icbc_ccy2_rate));
			icbc_outputAmt.setText(outputAmtfnum.format(
				(	icbc_ccy1_rate / icbc_ccy2_rate) * tmp_input_amount));
		}
	}

	/**
	 * Scans the bank's list for the first entry whose English name matches case-insensitively and
	 * returns its sell rate, or 0 when none matches. The bank must have a list in the map, since
	 * the result of get is used directly.
	 */
	private float getSellRateByBankCurrency(String bank, String currency) {
		float sellRate = 0;

		Map<String, List<CcyInfo>> bankCcyInfos = ((TorvaTiaAppVar)(getApplication())).getBankCcyInfos();

		List<CcyInfo> ccyInfos = bankCcyInfos.get(bank);
		for (int i = 0; i < ccyInfos.size(); i++) {
			CcyInfo ccyInfo = ccyInfos.get(i);
			if (ccyInfo.getEngName().equalsIgnoreCase(currency)) {
				sellRate = ccyInfo.getSell();
				break;
			}
		}

		return sellRate;
	}
}
