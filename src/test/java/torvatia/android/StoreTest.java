/*
 * Robolectric tests of the appointment screen, the store screen and TorvaTiaAppVar's parsing of
 * branch data. The store screen is a ViewFlipper over an ExpandableListView of areas and their
 * counters fed by BranchListAdapter; tapping a counter pushes a detail page whose picture is
 * awaited after the slide-in ends, and back pops it. Helpers build counter and area JSON, run the
 * flipper's animation by hand, tap a counter through its flat list position and find a group by
 * name instead of assuming its position.
 */
package torvatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import torvatia.android.activity.AppointmentActivity;
import torvatia.android.activity.R;
import torvatia.android.activity.StoreInfoActivity;
import torvatia.android.application.TorvaTiaAppVar;
import torvatia.android.dao.CounterInfo;
import torvatia.android.util.LimitLRForLTUtil;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Before
	public void passTapGate() {
		// Each test starts with the tap gate open.
		LimitLRForLTUtil.setOldTime(0);
	}

	@Test
	public void appointmentDownloadsOnceAndCallsShownNumber() throws Exception {
		StandInServer.write("orderBooking.json",
				"{\"orderPhoneNo\":\"0755-1234\",\"orderURL\":\"http://shop.example/order\",\"orderNotice\":\"请提前预约\"}");
		AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
		Dialog dialog = RatesTest.awaitDownload(null);
		View screen = activity.getWindow().getDecorView();
		// The orderBooking.json fields fill the phone, website and notice views in that order.
		assertEquals("0755-1234 http://shop.example/order 请提前预约", RatesTest.text(screen,
				R.id.appointment_tel, R.id.appointment_website, R.id.appointment_content));

		// The call button dials the shown number as an ACTION_CALL Intent with a tel: URI.
		activity.findViewById(R.id.call_btn).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0755-1234"), call.getData());

		AppointmentActivity again = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
		// After a second of looper time the latest dialog is still the first screen's, so the
		// second screen showed the notice without starting a download.
		shadowOf(again.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("请提前预约", RatesTest.text(again.getWindow().getDecorView(), R.id.appointment_content));
	}

	/**
	 * Builds a counter with all seven fields, each derived from the name: a1 gives a1地址, a1电话 and
	 * a1须知; an empty img leaves the picture URL empty.
	 */
	static String counter(String name, String img) {
		return "{\"counterName\":\"" + name + "\",\"counterAddress\":\"" + name + "地址\",\"counterPhoneNo\":\"" + name + "电话\","
				+ "\"counterCoordinate\":\"0,0\",\"counterCoorIcon\":\"\",\"counterCoorImg\":\"" + img + "\","
				+ "\"counterNotice\":\"" + name + "须知\"}";
	}

	static String area(String name, String counters) {
		return "{\"AreaName\":\"" + name + "\",\"CounterList\":[" + counters + "]}";
	}

	/** Plays the renderer's part: runs the flipper's in-animation to its end. */
	static void endSlide(ViewFlipper flipper) {
		Animation in = flipper.getInAnimation();
		// The animation is initialized with fixed sizes, started at time 0, then given a frame
		// past its duration so that it ends and its end listener runs, as drawing frames would do.
		in.initialize(320, 480, 320, 480);
		in.setStartTime(0);
		in.getTransformation(0, new Transformation());
		in.getTransformation(in.getDuration() + 1, new Transformation());
	}

	static void tapCounter(ExpandableListView list, int group, int child) {
		// The group is expanded first so its children have flat positions; the packed child
		// position is turned into the flat index that performItemClick takes.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
	}

	static int group(ExpandableListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (adapter.getGroup(i).equals(name)) {
				return i;
			}
		}
		// Fails naming the area when no group matches.
		throw new AssertionError(name);
	}

	@Test
	public void storesListCounterDetailWithPictureBackAndRefresh() throws Exception {
		StandInServer.picture("pics/c1.png", "counter1.png");
		StandInServer.write("branches.json", "{\"AreaList\":[" + area("罗湖区", counter("国贸", "http://admin.server.example/pics/c1.png")
				+ "," + counter("口岸", "")) + "," + area("福田区", counter("会展", "")) + "]}");
		StoreInfoActivity activity = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		View message = activity.findViewById(R.id.store_info_msg);
		// The loading message is visible until the download ends and hidden after it.
		assertEquals(View.VISIBLE, message.getVisibility());
		Dialog dialog = RatesTest.awaitDownload(null);
		assertEquals(View.GONE, message.getVisibility());

		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.branch_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		int luohu = group(adapter, "罗湖区");
		assertEquals(2, adapter.getChildrenCount(luohu));
		// Child 1 of the area is its second counter.
		View child = adapter.getChildView(luohu, 1, false, null, list);
		assertEquals("口岸 口岸地址", RatesTest.text(child, R.id.branchChild, R.id.branchChildAddress));

		tapCounter(list, luohu, 0);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.branch_viewFlipper);
		// The tap pushes the detail page as flipper child 1, and the refresh button is hidden
		// while it shows.
		assertEquals(1, flipper.getDisplayedChild());
		View detail = flipper.getCurrentView();
		assertEquals("国贸 国贸电话 国贸地址 国贸须知", RatesTest.text(detail,
				R.id.counter_name, R.id.counter_tel, R.id.counter_address, R.id.counter_intro));
		assertEquals(View.GONE, activity.findViewById(R.id.store_info_refresh_btn).getVisibility());

		endSlide(flipper);
		// The detail picture is awaited after endSlide has finished the slide-in; the 120-pixel
		// bitmap is the copied sample.
		dialog = RatesTest.awaitDownload(dialog);
		ImageView picture = (ImageView) detail.findViewById(R.id.counter_img);
		assertEquals(View.VISIBLE, picture.getVisibility());
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(120, bitmap.getWidth());

		LimitLRForLTUtil.setOldTime(0);
		// Back pops the detail page, returns to the list and shows the refresh button again.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, flipper.getChildCount());
		assertSame(list, flipper.getCurrentView());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.store_info_refresh_btn).getVisibility());

		StandInServer.write("branches.json", "{\"AreaList\":[" + area("南山区", counter("蛇口", "")) + "]}");
		activity.findViewById(R.id.store_info_refresh_btn).performClick();
		RatesTest.awaitDownload(dialog);
		// The adapter obtained before the refresh reports three groups: the new area is added and
		// the two earlier areas, missing from this answer, stay.
		assertEquals(3, adapter.getGroupCount());
		assertEquals("蛇口", ((CounterInfo) adapter.getChild(group(adapter, "南山区"), 0)).getCounterName());
	}

	@Test
	public void areaLeftOutOfLaterAnswerKeepsItsCounters() {
		TorvaTiaAppVar app = (TorvaTiaAppVar) RuntimeEnvironment.getApplication();
		app.updateCounterInfoByJson(new StringBuilder("{\"AreaList\":[" + area("A", counter("a1", "")) + ","
				+ area("B", counter("b1", "")) + "]}"));
		// The second parse replaces B's counters and leaves A, which it does not mention.
		app.updateCounterInfoByJson(new StringBuilder("{\"AreaList\":[" + area("B", counter("b2", "")) + "]}"));
		assertEquals("a1", app.getAreaCounterInfos().get("A").get(0).getCounterName());
		assertEquals("b2", app.getAreaCounterInfos().get("B").get(0).getCounterName());
	}

	@Test
	public void counterMissingAFieldStopsParseWithEarlierAreasKept() {
		TorvaTiaAppVar app = (TorvaTiaAppVar) RuntimeEnvironment.getApplication();
		// Dropping counterNotice from D's only counter stops parsing there: C, parsed before it,
		// is kept, D and E are not added and the branch flag stays false.
		String broken = counter("d1", "").replace(",\"counterNotice\":\"d1须知\"", "");
		app.updateCounterInfoByJson(new StringBuilder("{\"AreaList\":[" + area("C", counter("c1", "")) + ","
				+ area("D", broken) + "," + area("E", counter("e1", "")) + "]}"));
		assertEquals("c1", app.getAreaCounterInfos().get("C").get(0).getCounterName());
		assertFalse(app.getAreaCounterInfos().containsKey("D"));
		assertFalse(app.getAreaCounterInfos().containsKey("E"));
		assertFalse(app.isBranchInfoUpdated());
	}

	@Test
	public void secondTapWithin800msOfFlipIsIgnored() {
		TorvaTiaAppVar app = (TorvaTiaAppVar) RuntimeEnvironment.getApplication();
		app.updateCounterInfoByJson(new StringBuilder("{\"AreaList\":[" + area("A", counter("a1", "") + "," + counter("a2", "")) + "]}"));
		StoreInfoActivity activity = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.branch_list);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.branch_viewFlipper);

		tapCounter(list, 0, 0);
		// The second tap follows the first inside the gate, so it is ignored and the detail still
		// shows a1; the back press also falls inside the gate, returns true and leaves both pages
		// in place.
		tapCounter(list, 0, 1);
		assertEquals(2, flipper.getChildCount());
		assertEquals("a1", RatesTest.text(flipper.getCurrentView(), R.id.counter_name));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, flipper.getChildCount());
	}
}
