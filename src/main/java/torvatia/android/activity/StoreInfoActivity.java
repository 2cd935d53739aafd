/*
 * Lists branches grouped by area in an expandable list, downloads branch data and each branch's
 * image with RetrieveJsonDataTask, and slides a detail page in and out of a ViewFlipper. Each
 * download starts when a Runnable sends DISPLAY_DIALOG_INDICATOR to a handler. That handler shows
 * a progress dialog and runs the task with a fresh Bundle. Its UPDATE_FINISH case then reads
 * "status" and "result" from that Bundle. A child click flips to a detail page, and the back key
 * flips back and removes it. Both act only while LimitLRForLTUtil.IsNormalOperation() is true, and
 * both record the time with setOldTime.
 */
package torvatia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatia.android.adapter.BranchListAdapter;
import torvatia.android.application.TorvaTiaAppVar;
import torvatia.android.dao.CounterInfo;
import torvatia.android.task.RetrieveJsonDataTask;
import torvatia.android.util.LimitLRForLTUtil;

public class StoreInfoActivity extends Activity {
	ExpandableListView branchExpandableView;
	ViewFlipper branchViewFlipper;
	ImageButton storeInfoRefreshBtn;
	TextView storeInfoMsg;
	
	/**
	 * Both handlers use these message codes, and UPDATE_FINISH is also passed to the task next to
	 * the handler itself.
	 */
	final int DISPLAY_DIALOG_INDICATOR = 1;
	final int UPDATE_FINISH = 2;
	/**
	 * Shared by both handlers; each DISPLAY_DIALOG_INDICATOR replaces it with a new dialog.
	 */
	ProgressDialog mPDialog;

	BranchListAdapter branchListAdapter;
	/**
	 * Parallel lists: branch_child.get(i) holds the counters of area branch_group.get(i). The
	 * adapter is built on these same list objects, and loadBranchInfoData refills them in place.
	 */
	List<String> branch_group;
	List<List<CounterInfo>> branch_child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.store_info_main);

		branchViewFlipper = (ViewFlipper) this
				.findViewById(R.id.branch_viewFlipper);
		branchExpandableView = (ExpandableListView) this
				.findViewById(R.id.branch_list);
		storeInfoRefreshBtn = (ImageButton) this
				.findViewById(R.id.store_info_refresh_btn);
		storeInfoMsg= (TextView) this.findViewById(R.id.store_info_msg);

		branch_group = new ArrayList<String>();
		branch_child = new ArrayList<List<CounterInfo>>();
		branchListAdapter = new BranchListAdapter(this, branch_group,
				branch_child);

		//更新分行信息
		if (((TorvaTiaAppVar) getApplication()).isBranchInfoUpdated()) {
			loadBranchInfoData();
			storeInfoMsg.setVisibility(View.GONE);
		} else {
			mHandler.postDelayed(updateBranchInfo, 5);
		}
		
		branchExpandableView.setAdapter(branchListAdapter);
		
		branchExpandableView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					// Holds the image address of the last clicked counter; mImgHandler reads it
					// when the download starts, after the slide-in ends.
					String imgSrc = "";
					Animation outFromRight = AnimationUtils.loadAnimation(StoreInfoActivity.this.getApplicationContext(), 
							R.anim.out_rightleft);
					Animation inFromRight = AnimationUtils.loadAnimation(StoreInfoActivity.this.getApplicationContext(), 
							R.anim.in_rightleft);
					ImageView counterImg;
					Bitmap bitmap;
					
					//显示分行名称、联系电话、分行地址以及分行简介信息
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						boolean bRet = false;
						// When not idle the click is ignored and false is returned, so it is not
						// consumed.
						if(LimitLRForLTUtil.IsNormalOperation()) {//当前工作状态为空闲
							View counterInfoLayout = (LayoutInflater
								.from(StoreInfoActivity.this.getApplicationContext()))
								.inflate(R.layout.counter_detail, null);
							counterImg = (ImageView) (counterInfoLayout.findViewById(R.id.counter_img));
							TextView counterName = (TextView) (counterInfoLayout
									.findViewById(R.id.counter_name));
							TextView counterTel = (TextView) (counterInfoLayout
									.findViewById(R.id.counter_tel));
							TextView counterAddress = (TextView) (counterInfoLayout
									.findViewById(R.id.counter_address));
							TextView counterIntro = (TextView) (counterInfoLayout
									.findViewById(R.id.counter_intro));
							

							CounterInfo counterInfo = (CounterInfo) branchListAdapter
									.getChild(groupPosition, childPosition);
							imgSrc = counterInfo.getCounterCoorImg();

							counterName.setText(counterInfo.getCounterName());
							counterTel.setText(counterInfo.getCounterPhoneNo());
							counterAddress
									.setText(counterInfo.getCounterAddress());
							counterIntro.setText(counterInfo.getCounterNotice());

							// Hidden while a detail page shows; onKeyDown makes it visible again.
							storeInfoRefreshBtn.setVisibility(View.GONE);
							// Each accepted click appends a new detail view, so the flipper then
							// has more than one child, which onKeyDown checks.
							branchViewFlipper.addView(counterInfoLayout);
							branchViewFlipper.setOutAnimation(outFromRight);
							branchViewFlipper.setInAnimation(inFromRight);
							branchViewFlipper.showNext();
							branchViewFlipper.requestChildFocus(counterInfoLayout, counterInfoLayout);
							//更新旧时刻，即工作状态为忙碌
							LimitLRForLTUtil.setOldTime(System.currentTimeMillis());
							// The listener is set again on the shared inFromRight animation at
							// each click, so the image download begins only once the slide-in has
							// finished.
							inFromRight.setAnimationListener(new Animation.AnimationListener(){ //此处为动画侦听器，当动画完成后下载图片
								public void onAnimationEnd(Animation animation){
									mImgHandler.postDelayed(updateImgInfo, 5); //下载分行门店图片
									}
								public void  onAnimationRepeat(Animation animation) {
							        
								}
								public void onAnimationStart(Animation animation) {

								}
							});
							bRet = true;
						}
						return bRet;
					}

					//从服务器中下载门店信息图片
					private Handler mImgHandler = new Handler() {
						// Keep the task and Bundle of the latest download between the
						// DISPLAY_DIALOG_INDICATOR and UPDATE_FINISH cases.
						RetrieveJsonDataTask retrieveBranchInfoTask;
						Bundle mBundle;

						@Override
						public void handleMessage(Message msg) {
							int msgId = msg.what;
							switch (msgId) {
							case DISPLAY_DIALOG_INDICATOR: {
								retrieveBranchInfoTask = new RetrieveJsonDataTask();
								mPDialog = new ProgressDialog(
										StoreInfoActivity.this);
								mBundle = new Bundle();

								mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mPDialog.setTitle("提示");
								mPDialog.setIcon(R.drawable.icon);
								mPDialog.setMessage("正在下载门店图片......");
								mPDialog.setIndeterminate(false);
								mPDialog.setCancelable(false);
								mPDialog.setButton("取  消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												retrieveBranchInfoTask
														.cancel(true);
											}
										});
								mPDialog.show();

								// Parameter order: handler, dialog, image address, result Bundle,
								// message code.
								Object[] params = { this, mPDialog, imgSrc,
										mBundle, UPDATE_FINISH };
								retrieveBranchInfoTask.execute(params);
								break;
							}
							case UPDATE_FINISH: {
								// "FAIL" leaves the dialog open with an error text; "SUCC" shows
								// the image and dismisses it; any other status leaves the dialog
								// as it is.
								String status = mBundle.getString("status");
								if (status.equalsIgnoreCase("FAIL")) {
									mPDialog.setTitle("错误");
									mPDialog.setMessage("无法连接服务器......");
								} else if (status.equalsIgnoreCase("SUCC")) {
									byte[] result = mBundle
											.getByteArray("result");
	
									// Decodes the whole byte array, from offset 0 to
									// result.length.
									bitmap = BitmapFactory.decodeByteArray(result,
											0, result.length);
									counterImg.setImageBitmap(bitmap);
									counterImg.setVisibility(View.VISIBLE);
									mPDialog.dismiss();
								}
								break;
							}
							default:
								break;
							}
						}
					};

					//传予更新信息，下载门店图片
					private Runnable updateImgInfo = new Runnable() {
						public void run() {
							Message message = new Message();
							message.what = DISPLAY_DIALOG_INDICATOR;
							mImgHandler.sendMessage(message);
						}
					};

				});

		storeInfoRefreshBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mHandler.postDelayed(updateBranchInfo, 5);
			}
		});
		
	}
	
	//按下退出键时，显示分行信息
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// True consumes the key.
		boolean bRet = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getRepeatCount() == 0) {
			// More than one child means a detail page is showing on top of the list.
			if(branchViewFlipper.getChildCount()>1) {
				//这里为了避免有画面刚进入、退出后又参加下一次的操作
				if(LimitLRForLTUtil.IsNormalOperation()){	
					branchViewFlipper.setOutAnimation(getApplicationContext(),
							R.anim.out_leftright);
					branchViewFlipper.setInAnimation(getApplicationContext(),
							R.anim.in_leftright);
					
						branchViewFlipper.showPrevious();
					// The detail view was appended last, so after showing the list again it is
					// removed at index getChildCount() - 1.
					branchViewFlipper.removeViewAt(branchViewFlipper
							.getChildCount() - 1);
					storeInfoRefreshBtn.setVisibility(View.VISIBLE);
					LimitLRForLTUtil.setOldTime(System.currentTimeMillis());
				}
			} else {
				// Returns false so the key is not consumed here.
				bRet = false;
			}
		} else {
			bRet = false;
		}
		return bRet;
	}

	
	//从服务器中下载分行信息
	private Handler mHandler = new Handler() {
		RetrieveJsonDataTask retrieveBranchInfoTask;
		Bundle mBundle;

		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			switch (msgId) {
			case DISPLAY_DIALOG_INDICATOR: {
				// 上一次下载尚未结束时不再重复下载
				if (retrieveBranchInfoTask != null && retrieveBranchInfoTask.isDownloading()) break;
				retrieveBranchInfoTask = new RetrieveJsonDataTask();
				mPDialog = new ProgressDialog(
						StoreInfoActivity.this);
				mBundle = new Bundle();

				mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mPDialog.setTitle("提示");
				mPDialog.setIcon(R.drawable.icon);
				mPDialog.setMessage("正在下载门店信息......");
				mPDialog.setIndeterminate(false);
				mPDialog.setCancelable(false);
				mPDialog.setButton("取  消",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								retrieveBranchInfoTask
										.cancel(true);
							}
						});
				mPDialog.show();

				// Parameter order: handler, dialog, branch interface address from the application,
				// result Bundle, message code.
				Object[] params = {this, mPDialog,((TorvaTiaAppVar) getApplication()).getBranchInterfaceURL(), mBundle, UPDATE_FINISH };
				retrieveBranchInfoTask.execute(params);
				break;
			}
			case UPDATE_FINISH: {
				String status = mBundle.getString("status");
				if (status.equalsIgnoreCase("FAIL")) {
					mPDialog.setTitle("错误");
					mPDialog.setMessage("无法连接服务器......");
					// On failure the dialog stays open with the error text and the list keeps its
					// current data.
					branchListAdapter.notifyDataSetChanged();
				} else if (status.equalsIgnoreCase("SUCC")) {
					byte[] result = mBundle
							.getByteArray("result");
					((TorvaTiaAppVar) getApplication())
					.updateCounterInfoByJson(new StringBuilder(result != null ? new String(result) : ""));
					loadBranchInfoData();
					// Hands the adapter the same lists that loadBranchInfoData just refilled.
					branchListAdapter.setItemData(branch_group, branch_child);
					
					// The "no data" message is hidden only when at least one area was loaded.
					if(branch_group.size()>0){
						storeInfoMsg.setVisibility(View.GONE);
						branchListAdapter.notifyDataSetChanged();
					}
					mPDialog.dismiss();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	//传予更新信息到Handler中执行，延时5毫秒执行
	private Runnable updateBranchInfo = new Runnable() {

		// Posted 5 ms after onCreate or the refresh button; it only queues the start message on
		// mHandler.
		public void run() {
			Message message = new Message();
			message.what = DISPLAY_DIALOG_INDICATOR;
			mHandler.sendMessage(message);
		}
	};
	
	//加载所有的分行信息
	private void loadBranchInfoData() {
		// One group is made per map key, in the iteration order of the map's key set, which
		// depends on the map type the application returns.
		Map<String, List<CounterInfo>> areaCounterInfos = ((TorvaTiaAppVar) getApplication())
				.getAreaCounterInfos();
		//重新加载前清空旧数据，避免刷新后重复显示
		branch_group.clear();
		branch_child.clear();
		Set<String> key = areaCounterInfos.keySet();
		// For example, keys A and B give branch_group [A, B] and branch_child [counters of A,
		// counters of B].
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String areaName = it.next();
			branch_group.add(areaName);
			branch_child.add(areaCounterInfos.get(areaName));
		}
	}
}
