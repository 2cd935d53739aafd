/*
 * Builds a "more" screen whose list rows each push a child page onto a ViewFlipper: an event list
 * with detail pages, an about page, a version check and a feedback form; the back key pops the top
 * page. Data comes from RetrieveJsonDataTask, driven by mHandler: a DISPLAY_DIALOG_INDICATOR
 * message starts the task, and an UPDATE_FINISH message applies the bundle it filled. The shared
 * field currentSelectedIndex picks both the URL and how the result is used. The version check can
 * hand off to a second handler that downloads a package with DownloadFileTask and opens the
 * installer. Feedback is posted from a worker thread, and the result comes back through a handler
 * on the main thread.
 */
package torvatia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import torvatia.android.application.TorvaTiaAppVar;
import torvatia.android.dao.EventInfo;
import torvatia.android.dao.VerInfo;
import torvatia.android.task.DownloadFileTask;
import torvatia.android.task.RetrieveJsonDataTask;
import torvatia.android.util.LimitLRForLTUtil;
import torvatia.android.util.UtilityHelper;

public class MoreActivity extends Activity {

	/**
	 * Used as a page stack: child 0 is the main list, each opened page is appended and shown, and
	 * onKeyDown shows the previous child and removes the last one.
	 */
	private ViewFlipper mViewFlipper;
	private ListView moreListView;

	// 定义更多页面中各子功能的唯一编号,便于进行后续的子功能选择
	final int EVENT_INFO_INDEX = 0;
	/**
	 * SimpleAdapter reports a row's id as its position, so these values must follow the order of
	 * the titles returned by getMoreListTitle.
	 */
	final int ABOUT_US_INDEX = 1;
	final int VERSION_UPDATE_INDEX = 2;
	final int FEEDBACK_INDEX = 3;

	private ListView eventInfoListView;
	private SimpleAdapter eventInfoListItemAdapter;
	/**
	 * The event adapter keeps a reference to this exact list, so updateEventInfoData clears and
	 * refills it in place rather than replacing it; notifyDataSetChanged then redraws the rows.
	 */
	ArrayList<HashMap<String, Object>> eventListItem;
	private View eventInfolayout;
	private View aboutUsLayout;
	private View feedbackLayout;
	/**
	 * Shared by the download flow and the feedback flow; each assigns a new dialog here, and later
	 * dismiss calls act on whichever dialog was assigned last.
	 */
	ProgressDialog pBar;

	/**
	 * UPDATE_FINISH is handed to RetrieveJsonDataTask as the code to send back to mHandler when it
	 * has finished.
	 */
	final int DISPLAY_DIALOG_INDICATOR = 1;
	final int UPDATE_FINISH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more);

		// 获取ViewFlipper组件，其主要加载子页面的Layout布局
		mViewFlipper = (ViewFlipper) findViewById(R.id.more_vf);

		// 获取更多的ListView组件
		moreListView = (ListView) findViewById(R.id.more_list_view);

		// 初始化ListView的适配器和加载内容
		initListViewContent();

		// The fields of this listener live as long as the activity, so values fetched once, such
		// as the about-us text, are reused when the page is opened again.
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 当ListView中某行被选中时,将加载相关的子页面
			 */

			int currentSelectedIndex;
			// Set by each case in onItemClick and added to the flipper after the switch.
			private View childLayout;

			private TextView eventInfoMsg_tv;

			// 定义默认显示的文字
			private String defaultValue = "-----";
			// These keep defaultValue until a fetch succeeds; onAnimationEnd fetches the about
			// page only while company_intro still equals defaultValue.
			private String company_intro = defaultValue;
			private String company_tel = defaultValue;
			private String company_address = defaultValue;
			// Stays -1 until the version row is tapped, when it is read from the package manager;
			// its decimal form is appended to the version URL.
			private int curVerCode = -1;
			private String curVerName = "";
			// 定义关于我们提示信息内容显示控件
			private TextView company_intro_tv, company_tel_tv,
					company_address_tv;
			// Define two animations for page exchange.
			Animation outFromRight = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.out_rightleft);
			// Loaded once and reused for every forward page change; onItemClick replaces this
			// animation's listener on each tap.
			Animation inFromRight = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.in_rightleft);

			// 定义反馈联系电话(手机)
			private TextView feedbackContactTel_tv;
			// 定义反馈意见显示控件
			private TextView feedbackComment_tv;
			// 定义发送反馈意见按钮控件
			private Button feedback_send_btn;

			private String feedbackContactTel;
			private String feedbackComment;

			// 定义多线程的处理,用于下载并显示子页面的相关信息
			private Handler mHandler = new Handler() {
				// Each DISPLAY_DIALOG_INDICATOR overwrites the task, bundle and dialog, and
				// UPDATE_FINISH reads the ones set by the most recent start.
				RetrieveJsonDataTask task;
				Bundle mBundle;
				String targetURL = "";
				ProgressDialog mPDialog;

				@Override
				public void handleMessage(Message msg) {
					// DISPLAY_DIALOG_INDICATOR shows the progress dialog and starts the task;
					// UPDATE_FINISH reads "status" and "result" from mBundle.
					switch (msg.what) {
					case DISPLAY_DIALOG_INDICATOR:
						// 创建一个后台下载JSON的任务实例
						task = new RetrieveJsonDataTask();

						// 定义处理下载JSON文件的Progress Dialog
						mPDialog = new ProgressDialog(MoreActivity.this);


						mBundle = new Bundle();

						// 设置要显示的行为水平进度条风格样式
						mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mPDialog.setTitle("提示");
						mPDialog.setIcon(R.drawable.icon);
						mPDialog.setMessage("正在下载信息.........");
						mPDialog.setIndeterminate(false);
						// With cancel-by-back turned off, the dialog closes only when the Cancel
						// button is pressed or when a successful result calls dismiss.
						mPDialog.setCancelable(false);

						// 设置取消按钮,点击后取消下载任务
						mPDialog.setButton("取  消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Asks the running task to stop; the button press itself
										// closes the dialog.
										task.cancel(true);

									}
								});
						mPDialog.show();

						// 从App变量中获取当前子功能对应的WebService接口URL地址
						switch (currentSelectedIndex) {
						case EVENT_INFO_INDEX:
							targetURL = ((TorvaTiaAppVar) getApplication())
									.getEventInfoInterfaceURL();
							break;
						case ABOUT_US_INDEX:
							targetURL = ((TorvaTiaAppVar) getApplication())
									.getAboutUsInterfaceURL();
							break;
						case VERSION_UPDATE_INDEX:
							targetURL = ((TorvaTiaAppVar) getApplication())
									.getVerInfoInterfaceURL() + curVerCode;

							break;
						}

						// 任务完成后向本Handler发送UPDATE_FINISH消息
						Object[] params = { this, mPDialog,
								targetURL, mBundle, UPDATE_FINISH };
						task.execute(params);
						break;

					case UPDATE_FINISH:
						// Only "FAIL" and "SUCC" are handled, in any letter case; any other status
						// leaves the dialog showing.
						String status = mBundle.getString("status");
						if (status.equalsIgnoreCase("FAIL")) {
							// On failure the dialog stays open with the error text until the user
							// presses Cancel, and the event page also shows its message view.
							mPDialog.setTitle("错误");
							mPDialog.setMessage("无法连接服务器......");
							// On net fault issue,update failed
							switch (currentSelectedIndex) {
							case EVENT_INFO_INDEX:
								eventInfoMsg_tv.setVisibility(View.VISIBLE);

								break;

							}

						} else if (status.equalsIgnoreCase("SUCC")) {
							// The bytes are turned into text with the platform default charset
							// before being passed on as JSON.
							byte[] result = mBundle.getByteArray("result");
							switch (currentSelectedIndex) {
							// The application object parses the JSON, then the rows are rebuilt
							// from its event list and the adapter is told to redraw.
							case EVENT_INFO_INDEX:
								((TorvaTiaAppVar) getApplication())
										.updateEventInfoByJson(new String(result)); // 根据下载下来的JSON文件内容更新事件信息实例的内容并向LISTView填充更新内容
								updateEventInfoData(((TorvaTiaAppVar) getApplication())
										.getEventInfos());
								eventInfoListItemAdapter
										.notifyDataSetChanged();
								break;

							case ABOUT_US_INDEX:

								String strJson = new String(result);
								UpdateAboutUsContent(strJson);
								break;
							case VERSION_UPDATE_INDEX:
								((TorvaTiaAppVar) getApplication())
										.updateVerInfoByJson(new String(result));
								String verFileName = ((TorvaTiaAppVar) getApplication())
										.getVerInfo().getVerFileName();
								// An empty file name in the version info means no newer package
								// exists.
								if (UtilityHelper.isEmpty(verFileName)) {// 已是最新版本
									isLatestVersionShow();
								} else {
									String verName = ((TorvaTiaAppVar) getApplication())
											.getVerInfo().getVerName();
									doNewVersionUpdate(verName);
								}
								break;

							}

							// On succ issue,update finished,the pDialog will
							// dismiss itself.
							mPDialog.dismiss();
						}
						break;
					}
				}
			};
			// Posting this runnable to mHandler turns it into a DISPLAY_DIALOG_INDICATOR message,
			// so the request always starts from the handler rather than from the caller.
			private Runnable updateInfo = new Runnable() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = DISPLAY_DIALOG_INDICATOR;
					mHandler.sendMessage(message);
				}
			};

			/**
			 * 根据JSON来更新"关于我们"内容
			 * 
			 * @param jsonString
			 *            json字符串
			 */
			private void UpdateAboutUsContent(String jsonString) {
				// getString throws if a key is missing. For example, if FirmInfo and PhoneNo are
				// present but Address is not, the first two fields change while the text views
				// keep their old text; company_intro no longer equals defaultValue, so the page is
				// not fetched again.
				try {
					JSONObject jsonObject = new JSONObject(jsonString);

					company_intro = jsonObject.getString("FirmInfo");
					company_tel = jsonObject.getString("PhoneNo");
					company_address = jsonObject.getString("Address");

					company_intro_tv.setText(company_intro);
					company_tel_tv.setText(company_tel);
					company_address_tv.setText(company_address);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Shows the installed version name read in onItemClick, with a single button that only
			// closes the dialog.
			private void isLatestVersionShow() {
				StringBuffer sb = new StringBuffer();
				sb.append("当前版本:");
				sb.append(curVerName);
				sb.append(",已是最新版,无需更新!");
				Dialog dialog = new AlertDialog.Builder(MoreActivity.this)
						.setTitle("软件更新").setMessage(sb.toString())
						// 设置内容
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();// 创建
				// 显示对话框
				dialog.show();
			}

			/* 发现新版本 */
			private void doNewVersionUpdate(String newVerName) {

				StringBuffer sb = new StringBuffer();
				sb.append("当前版本:");
				sb.append(curVerName);
				sb.append(", 发现新版本:");
				sb.append(newVerName);
				sb.append(", 是否更新?");
				Dialog dialog = new AlertDialog.Builder(MoreActivity.this)
						.setTitle("软件更新").setMessage(sb.toString())
						// 设置内容
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {

									// Read when the dialog is built, which is after
									// updateVerInfoByJson has stored the newest version info.
									VerInfo verInfo = ((TorvaTiaAppVar) getApplication())
											.getVerInfo();
									String FileName;
									String downloadURL;

									// Tapping "更新" posts this runnable, which sends
									// DISPLAY_DIALOG_INDICATOR to downloadHandler to start the
									// download.
									private Runnable downloadFile = new Runnable() {

										@Override
										public void run() {
											Message message = new Message();
											message.what = DISPLAY_DIALOG_INDICATOR;
											downloadHandler.sendMessage(message);
										}
									};

									private Handler downloadHandler = new Handler() {
										// This handler is separate from mHandler, so sharing the
										// value 2 with UPDATE_FINISH causes no clash.
										final int DOWNLOAD_FINISH = 2;
										DownloadFileTask downloadTask;
										Bundle downloadBundle;

										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case DISPLAY_DIALOG_INDICATOR:
												// 定义处理下载文件的Progress
												// Dialog
												pBar = new ProgressDialog(
														MoreActivity.this);

												pBar.setIcon(R.drawable.icon);
												
												 // The package is saved to external storage, so the
												 // download runs only when that storage is mounted.
												 boolean sdCardExist = Environment.getExternalStorageState() 
												   .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
												    if(sdCardExist) {
												    	// 创建一个后台下载File的任务实例
														downloadTask = new DownloadFileTask();

														// 创建程序更新下载文件的共享消息Bundle
														downloadBundle = new Bundle();
														// 设置要显示的行为水平进度条风格样式
														pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
														pBar.setTitle("提示");
														pBar.setMessage("正在下载最新程序.........");
														pBar.setIndeterminate(false);
														pBar.setCancelable(false);
														pBar.setButton("取  消",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		downloadTask
																				.cancel(true);

																	}
																});
														pBar.show();
														// 从当前App变量中获取最新程序的下载URL
														
														
														 downloadURL = verInfo
																	.getVerFileName();
														 
														 // Keeps the text after the last '/'; for example
														 // "a/b/app.apk" gives "app.apk". If there is no '/',
														 // lastIndexOf returns -1, the start becomes 0, and
														 // the whole string is kept.
														 FileName = downloadURL
																 .substring(
																			downloadURL
																					.lastIndexOf("/") + 1,
																			downloadURL
																					.length());
														 
														 
														// 任务完成后向本Handler发送DOWNLOAD_FINISH消息
														Object[] params = {
																this,
																pBar,
																downloadURL,
																downloadBundle,
																Environment.getExternalStorageDirectory(),
																FileName,
																DOWNLOAD_FINISH };
														downloadTask
																.execute(params);
												    }
												    else
												    {
												       // Without mounted storage, no task starts and the
												       // dialog only shows the error.
												       pBar.setTitle("错误");
												       pBar.setMessage("无法找到SD卡存储设备");
												       pBar.show();
												    }

												break;

											case DOWNLOAD_FINISH:
												String status = downloadBundle
														.getString("status");
												// On failure the progress dialog stays open with the
												// error text; the user closes it with Cancel.
												if (status
														.equalsIgnoreCase("FAIL")) {
													pBar.setTitle("错误");
													pBar.setMessage("无法连接服务器......");
												} else if (status
														.equalsIgnoreCase("SUCC")) {
													pBar.dismiss();
													// Opens the downloaded file, in the root of external
													// storage under the name FileName, with the
													// package-archive MIME type so the system installer
													// handles it.
													Intent intent = new Intent(
															Intent.ACTION_VIEW);
													intent.setDataAndType(
															Uri.fromFile(new File(
																	Environment
																			.getExternalStorageDirectory(),
																	FileName)),
															"application/vnd.android.package-archive");
													MoreActivity.this
															.startActivity(intent);

												}
												break;
											}
										}
									};

									// Posting to downloadHandler defers the start of the download
									// to a later pass of the main message loop.
									public void onClick(DialogInterface dialog,
											int which) {
										downloadHandler.post(downloadFile);

									}
								})
						.setNegativeButton("暂不更新",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// 点击"暂不更新"按钮之后关闭对话框
										dialog.dismiss();
									}
								}).create();// 创建
				// 显示对话框
				dialog.show();
			}

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// This works because the id equals the row position; see the index constants.
				currentSelectedIndex = (int) id;
				// The page is opened only when IsNormalOperation returns true, while setOldTime
				// below is called on every tap.
				if (LimitLRForLTUtil.IsNormalOperation()) {

					switch (currentSelectedIndex) {
					case EVENT_INFO_INDEX:
						eventInfolayout = LayoutInflater
								.from(getApplicationContext()).inflate(
										R.layout.event_info_list, null);
						eventInfoListView = (ListView) eventInfolayout
								.findViewById(R.id.eventInfoListView);
						// 获取事件信息的提示信息控件
						eventInfoMsg_tv = (TextView) eventInfolayout
								.findViewById(R.id.event_info_msg);
						// 初始化eventInfoListItemAdapter, 每次打开都以新的列表重建适配器
						eventListItem = new ArrayList<HashMap<String, Object>>();
						// A new row list is built from whatever events the application object
						// already holds; if it holds none, the fetch waits until the slide-in
						// animation ends.
						updateEventInfoData(((TorvaTiaAppVar) getApplication())
								.getEventInfos());
						initEventInfoListAdapter();
						eventInfoListView
								.setAdapter(eventInfoListItemAdapter);
						childLayout = eventInfolayout;
						// 设置事件列表项目事件
						eventInfoListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									// The id equals the row position, and updateEventInfoData
									// keeps the order of getEventInfos, so the id indexes the same
									// event that was tapped.
									public void onItemClick(
											AdapterView<?> parent, View v,
											int position, long id) {
										if (LimitLRForLTUtil
												.IsNormalOperation()) {

											View grandChildLayout = LayoutInflater
													.from(getApplicationContext())
													.inflate(
															R.layout.event_info_detail,
															null);
											final ImageView eventImg = (ImageView) grandChildLayout
													.findViewById(R.id.event_img);
											TextView eventDesc = (TextView) grandChildLayout
													.findViewById(R.id.event_desc);

											// 获取ID为id的事件详情
											final EventInfo eventDetail = ((TorvaTiaAppVar) getApplication())
													.getEventInfos().get((int) id);

											// 在后台线程下载活动图片, 完成后在主线程显示
											new Thread(new Runnable() {
												public void run() {
													final Bitmap eventBitmap = UtilityHelper.getBitmapFromUrl(eventDetail.getEventImg());
													runOnUiThread(new Runnable() {
														public void run() {
															eventImg.setImageBitmap(eventBitmap);
														}
													});
												}
											}).start();
											eventDesc.setText(eventDetail
													.getEventContent());
											// The detail page is stacked on top of the event list,
											// so back returns to the list.
											mViewFlipper
													.addView(grandChildLayout);
											mViewFlipper
													.setOutAnimation(outFromRight);
											mViewFlipper
													.setInAnimation(inFromRight);
											mViewFlipper.showNext();
											mViewFlipper.requestChildFocus(
													grandChildLayout,
													grandChildLayout);
										}
										LimitLRForLTUtil.setOldTime(System
												.currentTimeMillis());

									}

								});
						break;
					case ABOUT_US_INDEX:

						aboutUsLayout = LayoutInflater.from(
								getApplicationContext()).inflate(
								R.layout.about_us, null);
						company_intro_tv = (TextView) aboutUsLayout
								.findViewById(R.id.company_intro);
						// The text views show the cached values at once; onAnimationEnd decides
						// whether to fetch.
						company_intro_tv.setText(company_intro);

						company_tel_tv = (TextView) aboutUsLayout
								.findViewById(R.id.company_tel);
						company_tel_tv.setText(company_tel);

						company_address_tv = (TextView) aboutUsLayout
								.findViewById(R.id.company_address);
						company_address_tv.setText(company_address);

						childLayout = aboutUsLayout;
						break;
					case VERSION_UPDATE_INDEX:
						try {
							// The version code and name of the package "torvatia.android.activity"
							// are read; if the package is not found, only the stack trace is
							// printed and no check is made.
							curVerCode = getApplicationContext()
									.getPackageManager().getPackageInfo(
											"torvatia.android.activity", 0).versionCode;
							curVerName = getApplicationContext()
									.getPackageManager().getPackageInfo(
											"torvatia.android.activity", 0).versionName;
							// The version row adds no page, so the check is posted at once instead
							// of waiting for an animation.
							mHandler.post(updateInfo);
						} catch (PackageManager.NameNotFoundException e) {

							e.printStackTrace();
						}

						break;
					case FEEDBACK_INDEX:
						feedbackLayout = LayoutInflater.from(
								getApplicationContext()).inflate(
								R.layout.feedback, null);
						feedbackContactTel_tv = (TextView) feedbackLayout
								.findViewById(R.id.feedback_contact_tel);
						feedbackComment_tv = (TextView) feedbackLayout
								.findViewById(R.id.feedback_comment);
						feedback_send_btn = (Button) feedbackLayout
								.findViewById(R.id.feedback_send_btn);

						childLayout = feedbackLayout;

						// 设置发送按钮的响应事件
						feedback_send_btn
								.setOnClickListener(new View.OnClickListener() {
									final int SEND_SUCC = 1;
									final int SEND_FAIL = 2;

									// Runs on the thread started in onClick, because the HTTP call
									// blocks.
									private Runnable sendRequest = new Runnable() {

										@Override
										public void run() {
											HttpParams parms = new BasicHttpParams();
											parms.setParameter("charset", HTTP.UTF_8);

											DefaultHttpClient httpClient = new DefaultHttpClient(parms);
											HttpPost httppost = new HttpPost(
													((TorvaTiaAppVar) getApplication()).getFeedbackURL());

											List<NameValuePair> nvps = new ArrayList<NameValuePair>();
											try {
												nvps.add(new BasicNameValuePair("phonno",
														feedbackContactTel));
												// 为了区别是哪个版本的留言，发送的内容前加上"Android:"
												String content = "Android:" + feedbackComment;
												// The text is encoded with the platform default
												// charset and the bytes are read back as ISO-8859-1,
												// one character per byte; the form entity then
												// encodes those characters as UTF-8.
												nvps.add(new BasicNameValuePair("content",
														new String(content.getBytes(), HTTP.ISO_8859_1)));

												httppost.addHeader("charset", HTTP.UTF_8);
												httppost.setEntity(new UrlEncodedFormEntity(nvps,
														HTTP.UTF_8));
												HttpResponse response;
												response = httpClient.execute(httppost);
												Message message = new Message();
												// Only status code 200 counts as success; any other
												// code, such as 500, gives SEND_FAIL.
												if (response.getStatusLine().getStatusCode() == 200) {
													// 发送成功！
													message.what = SEND_SUCC;
												} else {
													message.what = SEND_FAIL;
												}
												// 等待200豪秒
												Thread.sleep(200);
												sendRequestHandler.sendMessage(message);

											} catch (UnsupportedEncodingException e) {

												e.printStackTrace();
											} catch (ClientProtocolException e) {

												e.printStackTrace();
												sendRequestHandler.sendEmptyMessage(SEND_FAIL);
											} catch (IOException e) {

												e.printStackTrace();
												sendRequestHandler.sendEmptyMessage(SEND_FAIL);
											} catch (InterruptedException e) {

												e.printStackTrace();
											} finally {
												// Runs on every path, success or exception, closing
												// the client's connections.
												httpClient.getConnectionManager().shutdown();
											}

										}
									};

									// Created on the main thread along with the click listener, so
									// handleMessage runs there and can close pBar and show a
									// dialog.
									private Handler sendRequestHandler = new Handler() {

										@Override
										public void handleMessage(Message msg) {
											StringBuffer sb = new StringBuffer();
											switch (msg.what) {
											case SEND_SUCC:
												sb.append("发送成功！感谢您的宝贵意见。");
												break;
											case SEND_FAIL:
												sb.append("错误！无法连接服务器.。");
												break;
											}

											// The progress dialog is closed before the result
											// dialog is shown.
											pBar.dismiss();

											Dialog dialog = new AlertDialog.Builder(MoreActivity.this)
													.setTitle("反馈信息").setMessage(sb.toString())
													// 设置内容
													.setPositiveButton("确定",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).create();// 创建
											// 显示对话框
											dialog.show();

										}
									};

									@Override
									public void onClick(View v) {
										// 获取联系电话的值
										feedbackContactTel = feedbackContactTel_tv
												.getText().toString();
										// 获取反馈意见的值
										feedbackComment = feedbackComment_tv
												.getText().toString();

										String msg = "";

										// The phone number is checked first, so if both fields are
										// empty only "请输入联系电话" is shown.
										if (UtilityHelper
												.isEmpty(feedbackContactTel)) {
											msg += "请输入联系电话";
										}

										else if (UtilityHelper
												.isEmpty(feedbackComment)) {
											msg += "请输入反馈意见";
										}

										// 判断是否为   空
										if (!UtilityHelper.isEmpty(msg)) {
											Toast toast = Toast.makeText(
													getApplicationContext(),
													msg, Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.setDuration(50);
											toast.show();
										} else {
											// Both fields are filled, so a spinner dialog is shown
											// and the request is sent on a new thread; its Cancel
											// button only closes the dialog.
											pBar = new ProgressDialog(
													MoreActivity.this);
											pBar.setIcon(R.drawable.icon);
											pBar.setTitle("提示");
											pBar.setMessage("正在发送反馈意见.........");
											pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											pBar.setIndeterminate(false);
											pBar.setCancelable(false);
											pBar.setButton("取  消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															pBar.dismiss();

														}
													});
											pBar.show();

											new Thread(sendRequest).start();
										}

									}
								});
						break;

					}

					// 如果不是升级功能就显示
					if (currentSelectedIndex != VERSION_UPDATE_INDEX) {
						mViewFlipper.addView(childLayout);
						mViewFlipper.setOutAnimation(outFromRight);
						mViewFlipper.setInAnimation(inFromRight);
						mViewFlipper.showNext();
						mViewFlipper.requestChildFocus(childLayout, childLayout);
					}
				}
				LimitLRForLTUtil.setOldTime(System.currentTimeMillis());

				// Loads data only after the slide-in ends: event data only when the application
				// object holds no events, about-us data only while company_intro is still the
				// default. The version and feedback pages do nothing here. Back navigation loads
				// fresh animations, so this listener does not fire then.
				inFromRight
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								switch (currentSelectedIndex) {
								case EVENT_INFO_INDEX:
									if (((TorvaTiaAppVar) getApplication())
											.getEventInfos().size() == 0) {
										mHandler.post(updateInfo);
									}

									break;
								case ABOUT_US_INDEX:
									if (company_intro
											.equalsIgnoreCase(defaultValue)) {
										mHandler.post(updateInfo);
									}
									break;

								}

							}
						});

			}
		});

	}

	/**
	 * 当退出键被按下时的引发的事件处理方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; held-key repeats fall through and return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// With only the main list left, returning false leaves the back key to the system.
			if (mViewFlipper.getChildCount() > 1) {
				if (LimitLRForLTUtil.IsNormalOperation()) {
					mViewFlipper.setOutAnimation(getApplicationContext(),
							R.anim.out_leftright);
					mViewFlipper.setInAnimation(getApplicationContext(),
							R.anim.in_leftright);
					mViewFlipper.showPrevious();
					// The previous page is shown before the last child is removed, so the child
					// being removed is not the one on display.
					mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
					LimitLRForLTUtil.setOldTime(System.currentTimeMillis());
				}
			} else {// 当mViewFlipper子页面只有1个，即android:layout="@+id/more_vf"时，
				// 不做任何处理
				return false;
			}
			// Returns true even when IsNormalOperation blocked the pop, so the back press is used
			// up without effect.
			return true;
		} else {// 其它按键不做处理

			return false;
		}
	}

	/**
	 * 父列表View内容填充(加载文字信息)
	 */
	@SuppressWarnings("unchecked")
	public void initListViewContent() {
		// Each title becomes one row map under the key "moreListTitle", which the adapter binds to
		// more_list_title.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		String[] moreListTitle = ((TorvaTiaAppVar) getApplication())
				.getMoreListTitle();

		for (int i = 0; i < moreListTitle.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("moreListTitle", moreListTitle[i]);
			listItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.more_list, // listItem的XML实现
				// 动态数组对应的子项
				new String[] { "moreListTitle" },
				// more_list布局中的TextView ID
				new int[] { R.id.more_list_title });
		moreListView.setAdapter(listItemAdapter);
	}

	@SuppressWarnings("unchecked")
	public void updateEventInfoData(List<EventInfo> eventInfos) {
		// Clearing and refilling keep the same list instance the adapter holds; eventListItem is
		// first created when the event row is opened, before this is called.
		eventListItem.clear();

		for (int i = 0; i < eventInfos.size(); i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("event_icon", eventInfos.get(i).getEventIconBitMap());
			map.put("event_title", eventInfos.get(i).getEventTitle());
			map.put("event_subtitle", eventInfos.get(i).getEventSubTile());
			eventListItem.add(map);
		}
	}

	public void initEventInfoListAdapter() {
		// Binds the keys "event_icon", "event_title" and "event_subtitle" to the three views of
		// each event row, in that order.
		eventInfoListItemAdapter = new SimpleAdapter(this, eventListItem,
				R.layout.event_info_list_item, new String[] { "event_icon",
						"event_title", "event_subtitle" }, new int[] {
						R.id.event_icon, R.id.event_title,
						R.id.event_subtitle });
		eventInfoListItemAdapter
				.setViewBinder(new SimpleAdapter.ViewBinder() {

					@Override
					public boolean setViewValue(View view, Object data,
							String textRepresentation) {
						boolean flag = false;
						// Returns true only when a Bitmap goes into an ImageView; otherwise it
						// returns false, and SimpleAdapter uses its default binding, which sets
						// the title and subtitle text.
						if ((view instanceof ImageView) & (data instanceof Bitmap)) {
							ImageView iv = (ImageView) view;

							Bitmap bmp = (Bitmap) data;
							iv.setImageBitmap(bmp);
							flag = true;
						}
						return flag;
					}

				});

	}

}
