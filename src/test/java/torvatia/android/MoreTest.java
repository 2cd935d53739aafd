/*
 * Robolectric tests of the More screen, a ViewFlipper whose first child is a four-entry list and
 * whose later children are pages pushed when an entry is tapped: events, company info, version
 * check and feedback. Pages that need data download it from the server process StandInServer runs,
 * and the tests wait on the page's progress dialog through RatesTest.awaitDownload.
 * LimitLRForLTUtil.setOldTime(0) comes before each tap or back press so that the gate between
 * actions lets it through; an action inside the gate is ignored.
 */
package torvatia.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import torvatia.android.activity.MoreActivity;
import torvatia.android.activity.R;
import torvatia.android.util.LimitLRForLTUtil;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	MoreActivity activity;
	ListView moreList;
	ViewFlipper flipper;

	@Before
	public void openMorePage() {
		// Reset before building the activity, so gate state left by an earlier test cannot swallow
		// the first tap.
		LimitLRForLTUtil.setOldTime(0);
		activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		moreList = (ListView) activity.findViewById(R.id.more_list_view);
		flipper = (ViewFlipper) activity.findViewById(R.id.more_vf);
	}

	/** Taps an entry of the More list once the 800 ms gate has passed. */
	View open(int index) {
		LimitLRForLTUtil.setOldTime(0);
		// The row view is passed as null; the position and id alone choose the page.
		moreList.performItemClick(null, index, index);
		return flipper.getCurrentView();
	}

	/**
	 * The width of the decoded bitmap tells which sample picture a view shows: the event icon is
	 * 32 pixels wide and the detail picture 120.
	 */
	static int bitmapWidth(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void listShowsFourEntriesAndBackSlidesBack() {
		assertEquals(4, moreList.getAdapter().getCount());
		String titles = "";
		for (int i = 0; i < 4; i++) {
			titles += RatesTest.text(moreList.getAdapter().getView(i, null, moreList), R.id.more_list_title) + " ";
		}
		// Each title is followed by one space, and the joined text fixes the order of entries that
		// open(0) to open(3) depend on.
		assertEquals("活动信息 关于我们 检查新版 意见反馈 ", titles);

		open(3);
		// The opened page is pushed as the flipper's second child; back pops it, and a further
		// back on the bare list returns false so the key is not consumed.
		assertEquals(2, flipper.getChildCount());
		LimitLRForLTUtil.setOldTime(0);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, flipper.getChildCount());
		assertEquals(moreList, flipper.getCurrentView());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void eventsDownloadWithIconsAndShowDetail() throws Exception {
		// an answer without events leaves the page empty; the next opening downloads again
		StandInServer.write("events/1.properties", "type=T0\n");
		open(0);
		// The page's download is awaited only after endSlide has run the slide-in animation to its
		// end.
		StoreTest.endSlide(flipper);
		// This dialog is passed to the next awaitDownload, so that wait skips it and looks for a
		// newer progress dialog.
		Dialog first = RatesTest.awaitDownload(null);
		LimitLRForLTUtil.setOldTime(0);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		StandInServer.picture("pics/e1-icon.png", "event1-icon.png");
		StandInServer.picture("pics/e1.png", "event1.png");
		StandInServer.write("events/1.properties", "type=T7\neventTitle=新年优惠\neventSubTile=免手续费\n"
				+ "eventContent=一月免收手续费\neventIcon=http://admin.server.example/pics/e1-icon.png\n"
				+ "eventImg=http://admin.server.example/pics/e1.png\n");
		// The second file has type T1, and only the T7 event becomes a row, as the count of one
		// below shows.
		StandInServer.write("events/2.properties", "type=T1\neventTitle=别的类型\n");
		View page = open(0);
		StoreTest.endSlide(flipper);
		RatesTest.awaitDownload(first);

		ListView events = (ListView) page.findViewById(R.id.eventInfoListView);
		assertEquals(1, events.getAdapter().getCount());
		View row = events.getAdapter().getView(0, null, events);
		assertEquals("新年优惠 免手续费", RatesTest.text(row, R.id.event_title, R.id.event_subtitle));
		assertEquals(32, bitmapWidth(row.findViewById(R.id.event_icon)));

		// the tap shows the text at once; the picture follows when the server answers
		LimitLRForLTUtil.setOldTime(0);
		View detail;
		// The server is frozen for 3000 ms so the detail page can be checked while its picture
		// request is still unanswered; joining in finally waits until the server runs again, even
		// when an assertion fails.
		Thread resume = StandInServer.pause(3000);
		try {
			events.performItemClick(null, 0, 0);
			shadowOf(activity.getMainLooper()).idle();
			detail = flipper.getCurrentView();
			assertEquals("一月免收手续费", RatesTest.text(detail, R.id.event_desc));
			assertNull(((ImageView) detail.findViewById(R.id.event_img)).getDrawable());
		} finally {
			resume.join();
		}
		// The picture is set some time after the server resumes, so the test polls the main looper
		// until the ImageView has a drawable.
		StandInServer.waitUntil(() -> ((ImageView) detail.findViewById(R.id.event_img)).getDrawable() != null);
		assertEquals(120, bitmapWidth(detail.findViewById(R.id.event_img)));
	}

	@Test
	public void eventsTimeoutShowsMessage() throws Exception {
		View page = open(0);
		// The events message stays hidden while the page slides in.
		assertEquals(View.GONE, page.findViewById(R.id.event_info_msg).getVisibility());
		// Frozen, the server accepts connections but never answers, so the page's request fails
		// and shows the message; finally continues the server for the tests that follow.
		StandInServer.stop(true);
		try {
			StoreTest.endSlide(flipper);
			StandInServer.waitUntil(() -> page.findViewById(R.id.event_info_msg).getVisibility() == View.VISIBLE);
		} finally {
			StandInServer.stop(false);
		}
	}

	@Test
	public void aboutUsShowsServerValues() throws Exception {
		StandInServer.write("aboutUs.json", "{\"FirmInfo\":\"外币兑换\",\"PhoneNo\":\"0755-8888\",\"Address\":\"人民南路\"}");
		View page = open(1);
		StoreTest.endSlide(flipper);
		RatesTest.awaitDownload(null);
		// The three JSON fields land in the intro, phone and address views in that order.
		assertEquals("外币兑换 0755-8888 人民南路", RatesTest.text(page,
				R.id.company_intro, R.id.company_tel, R.id.company_address));
	}

	/**
	 * Writes the release file the version check reads: verNo is compared with the installed
	 * versionCode, and the last path segment of verFileName names the file saved on external
	 * storage.
	 */
	static void release(int verNo) throws Exception {
		StandInServer.write("releases/android.properties", "platform=android\nverNo=" + verNo + "\nverName=1.1\n"
				+ "verFileName=http://admin.server.example/files/app-1.1.apk\n");
	}

	/**
	 * Opens the check page, waits for its progress dialog to close and returns the newest dialog,
	 * the result alert; passing the previous alert as before keeps the wait from matching it.
	 */
	AlertDialog checkVersion(Dialog before) throws Exception {
		open(2);
		RatesTest.awaitDownload(before);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateCheckDownloadsNewVersionAndOpensInstaller() throws Exception {
		// a release numbered as the manifest's versionCode is not newer
		release(1);
		AlertDialog dialog = checkVersion(null);
		assertEquals("当前版本:1.0,已是最新版,无需更新!", shadowOf(dialog).getMessage());

		// verNo 2 is newer than the installed version, and storage is reported mounted, so the
		// positive button can save the download.
		release(2);
		StandInServer.write("files/app-1.1.apk", "package 1.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog = checkVersion(dialog);
		assertEquals("当前版本:1.0, 发现新版本:1.1, 是否更新?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download shows its own progress dialog; once it closes, the file holds the served
		// bytes and an ACTION_VIEW Intent with the package-archive MIME type has been started for
		// it.
		RatesTest.awaitDownload(dialog);

		File file = new File(Environment.getExternalStorageDirectory(), "app-1.1.apk");
		assertArrayEquals("package 1.1".getBytes(UTF_8), Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateLaterClosesAndNoStorageShowsError() throws Exception {
		release(2);
		AlertDialog dialog = checkVersion(null);
		// The negative button only dismisses the alert.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// With storage reported removed, the positive button shows an error alert and no download
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog = checkVersion(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals("错误", shadowOf(error).getTitle());
		assertEquals("无法找到SD卡存储设备", shadowOf(error).getMessage());
	}

	@Test
	public void feedbackNeedsBothFieldsThenPostsThem() throws Exception {
		Path stored = StandInServer.data().resolve("feedback.txt");
		// Deleting the file first leaves only what this test's post writes.
		Files.deleteIfExists(stored);
		View page = open(3);
		TextView phone = (TextView) page.findViewById(R.id.feedback_contact_tel);
		TextView comment = (TextView) page.findViewById(R.id.feedback_comment);
		View send = page.findViewById(R.id.feedback_send_btn);

		// Empty fields are rejected with a toast and no dialog, the phone checked before the
		// comment.
		send.performClick();
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000000");
		send.performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		comment.setText("汇率很好 thanks");
		// the screen stays live while the server has not answered
		Thread resume = StandInServer.pause(3000);
		try {
			send.performClick();
			shadowOf(activity.getMainLooper()).idle();
			// With the server frozen, the send shows a progress dialog while the main looper keeps
			// running.
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		} finally {
			resume.join();
		}
		// The progress dialog stays the latest dialog until the answer arrives, so the success
		// alert is matched by its title.
		StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "反馈信息".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		assertEquals("发送成功！感谢您的宝贵意见。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		String line = new String(Files.readAllBytes(stored), UTF_8);
		// The stored text ends with the tab-separated phone and the comment after an Android:
		// prefix; what comes before the first tab is not checked.
		assertTrue(line, line.endsWith("\t13800000000\tAndroid:汇率很好 thanks\n"));
	}
}
