/*
 * Shows per-bank currency exchange rates in a three-tab list and downloads fresh rates in the
 * background when the application says they are stale or when refresh is pressed. onCreate builds
 * the tabs, whose content comes from createTabContent, and every list is rebuilt from the
 * application's stored per-bank data by convertBankCcyInfoToListItemData. The Runnable
 * updateBankRate sends DISPLAY_DIALOG_INDICATOR to mHandler, which shows a progress dialog and
 * starts RetrieveJsonDataTask with a fresh Bundle. The task answers with UPDATE_FINISH, and the
 * handler then reads that bundle, stores the new rates in the application and refreshes the
 * current tab.
 */
package torvatia.android.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torvatia.android.adapter.RateListAdapter;
import torvatia.android.application.TorvaTiaAppVar;
import torvatia.android.dao.CcyInfo;
import torvatia.android.task.RetrieveJsonDataTask;

public class RateDisplayActivity extends ActivityGroup implements TabHost.TabContentFactory{
	TabHost mTabHost;
	TextView rate_display_title;
	ListView rateListView;
	RateListAdapter rateListAdapter;
	/**
	 * Message codes for mHandler: the first starts a download and the second is the code passed to
	 * the task for reporting back.
	 */
	final int DISPLAY_DIALOG_INDICATOR = 0x1;
	final int UPDATE_FINISH = 0x2;
	ProgressDialog mPDialog;
	ImageButton refreshBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_display_main);
		rate_display_title = (TextView)findViewById(R.id.rate_display_title);
		refreshBtn = (ImageButton)findViewById(R.id.rate_refresh_btn);
		mTabHost = (TabHost)findViewById(R.id.tabhost);
		// setup must run before any addTab call.
		mTabHost.setup(this.getLocalActivityManager());
		LayoutInflater inflater_tab_content = LayoutInflater.from(this);
		// Puts the ListView from rate_display_content into the tab content area, so
		// createTabContent can find it by id.
		inflater_tab_content.inflate(R.layout.rate_display_content,mTabHost.getTabContentView());
		View indicatorView1 = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.rate_display_tab_img_view,null);
		ImageView image1 = (ImageView)indicatorView1.findViewById(R.id.rate_tab_image);
		image1.setImageResource(R.drawable.ic_tab_left);
		View indicatorView2 = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.rate_display_tab_img_view,null);
		ImageView image2 = (ImageView)indicatorView2.findViewById(R.id.rate_tab_image);
		image2.setImageResource(R.drawable.ic_tab_mid);
		View indicatorView3 = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.rate_display_tab_img_view,null);
		ImageView image3 = (ImageView)indicatorView3.findViewById(R.id.rate_tab_image);
		image3.setImageResource(R.drawable.ic_tab_right);
		// Each tab tag also serves as the key into getBankCcyInfos, so a renamed tag would no
		// longer find its currency list.
		mTabHost.addTab(mTabHost.newTabSpec("通汇货币")
				.setIndicator(indicatorView1)
				.setContent(this));
		mTabHost.addTab(mTabHost.newTabSpec("中国银行")
				.setIndicator(indicatorView2)
				.setContent(this));
		mTabHost.addTab(mTabHost.newTabSpec("工商银行")
				.setIndicator(indicatorView3)
				.setContent(this));
		// download the rates only if they have not been updated yet
		if(!((TorvaTiaAppVar)getApplication()).isRateUpdated()){
			// Posting the Runnable, not sending the message directly, lets onCreate finish before
			// the dialog is shown.
			mHandler.postDelayed(updateBankRate, 5);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// All tabs share one adapter, so switching tabs only swaps its data to the
				// selected bank's rows.
				rateListAdapter.setListItemData(convertBankCcyInfoToListItemData(tabId));
				rateListAdapter.notifyDataSetChanged();
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.postDelayed(updateBankRate, 5);
			}
		});
	}
	@Override
	public View createTabContent(String tag) {
		// Every call returns the same ListView and puts a new adapter in the shared field, so
		// rateListAdapter refers to the adapter created last.
		rateListView = (ListView)findViewById(R.id.rate_display_listview);
		rateListAdapter = new RateListAdapter(this);
		rateListAdapter.setListItemData(convertBankCcyInfoToListItemData(tag));
		rateListView.setAdapter(rateListAdapter);
		return rateListView;
	}
	private Handler mHandler = new Handler(){
		Bundle mBundle;
		// Replaced on every DISPLAY_DIALOG_INDICATOR that starts a download, so UPDATE_FINISH reads
		// the bundle of the most recent download.
		RetrieveJsonDataTask rateTask;
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case DISPLAY_DIALOG_INDICATOR:{
					// a download still running keeps its bundle and dialog; no second one starts
					if(rateTask!=null && rateTask.isDownloading()) break;
					rateTask = new RetrieveJsonDataTask();
					mPDialog = new ProgressDialog(RateDisplayActivity.this);
					mBundle = new Bundle();
					mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mPDialog.setTitle("提示");
					mPDialog.setIcon(R.drawable.icon);
					mPDialog.setMessage("正在下载更新汇率.........");
					mPDialog.setIndeterminate(false);
					mPDialog.setCancelable(false);
					mPDialog.setButton("取  消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// cancel the download task
							rateTask.cancel(true);
						}
					});
					mPDialog.show();
					// the task reports back to this handler with UPDATE_FINISH
					rateTask.execute(this,mPDialog,((TorvaTiaAppVar)RateDisplayActivity.this.getApplication()).getRateInterfaceURL(),mBundle,UPDATE_FINISH);
					break;
				}
				case UPDATE_FINISH:{
					String status = mBundle.getString("status");
					// On FAIL the dialog stays open with an error message until the user presses
					// its button, and the list is redrawn from the rates already stored. A status
					// other than FAIL or SUCC changes nothing.
					if(status.equalsIgnoreCase("FAIL")){
						mPDialog.setTitle("错误");
						mPDialog.setMessage("无法连接服务器......");
						rateListAdapter.setListItemData(convertBankCcyInfoToListItemData(mTabHost.getCurrentTabTag()));
						rateListAdapter.notifyDataSetChanged();
					}else if(status.equalsIgnoreCase("SUCC")){
						byte[] json = this.mBundle.getByteArray("result");
						// A missing result gives an empty string, not null, to
						// updateBankCcyRateByJson.
						String jsonData = "";
						if(json!=null){
							jsonData = new String(json);
						}
						((TorvaTiaAppVar)getApplication()).updateBankCcyRateByJson(new StringBuilder(jsonData));
						// The refresh uses the tab that is showing now, even if the user switched
						// tabs during the download.
						rateListAdapter.setListItemData(convertBankCcyInfoToListItemData(mTabHost.getCurrentTabTag()));
						rateListAdapter.notifyDataSetChanged();
						mPDialog.dismiss();
					}
					break;
				}
				default:break;
			}
		}
	};
	private Runnable updateBankRate = new Runnable() {
		@Override
		public void run() {
			// The runnable only queues the start message, so its handler checks still apply to
			// every refresh.
			Message message = new Message();
			message.what = DISPLAY_DIALOG_INDICATOR;
			mHandler.sendMessage(message);
		} 
	}
	;
	public List<Map<String,Object>> convertBankCcyInfoToListItemData(String selectTag){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// The tag selects one bank's list, for example the tag of the second tab returns the list
		// stored under that same string.
		List<CcyInfo> ccyInfos = ((TorvaTiaAppVar)getApplication()).getBankCcyInfos().get(selectTag);
		for(int i=0;i<ccyInfos.size();i++){
			CcyInfo ccyInfo = ccyInfos.get(i);
			// CNY entries are skipped, so a bank with 8 stored currencies including CNY yields 7
			// rows.
			if(ccyInfo.getEngName().equalsIgnoreCase("CNY")) continue;
			Map<String,Object> map = new HashMap<String,Object>();
			// The icon is looked up by the lowercase code as a drawable name, so "USD" resolves to
			// a drawable named usd. getIdentifier gives 0 when there is no such drawable.
			map.put("rate_list_ccy_img", getResources().getIdentifier(ccyInfo.getEngName().toLowerCase(), "drawable", getPackageName()));
			map.put("rate_list_ccy_chi", ccyInfo.getChiName());
			map.put("rate_list_ccy_eng", ccyInfo.getEngName());
			// Rates are stored as text because the row keys map straight to text fields.
			map.put("rate_list_sell", String.valueOf(ccyInfo.getSell()));
			map.put("rate_list_buy", String.valueOf(ccyInfo.getBuy()));
			list.add(map);
		}
		return list;
	}
}
