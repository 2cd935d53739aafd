/*
 * Robolectric tests of navigation between the home screens: the launcher activity, the five-entry
 * grid that opens the main screen with an index, the main screen that hosts one child activity at
 * a time below a menu grid, and a tab image. Each test builds an activity, clicks a view, then
 * reads either the next Intent the activity shadow recorded as started or the drawable resource an
 * ImageView shows.
 */
package torvatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvatia.android.activity.CalculationActivity;
import torvatia.android.activity.Home1;
import torvatia.android.activity.Home2;
import torvatia.android.activity.MainActivity;
import torvatia.android.activity.MoreActivity;
import torvatia.android.activity.R;
import torvatia.android.activity.TestActivity;
import torvatia.android.application.TorvaTiaAppVar;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Robolectric's drawable shadow records the resource id the drawable was created from, so
	 * comparing it with R.drawable ids tells which menu picture a cell shows.
	 */
	static int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherHome1ButtonOpensHome2AndFinishes() {
		// The launch Intent comes from the package manager, so the assertion checks the manifest's
		// launcher entry and not just the Home1 class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("torvatia.android.activity");
		assertEquals(Home1.class.getName(), launch.getComponent().getClassName());
		Home1 home1 = Robolectric.buildActivity(Home1.class, launch).setup().get();
		assertTrue(home1.getApplication() instanceof TorvaTiaAppVar);

		home1.findViewById(R.id.btn_home).performClick();

		assertEquals(Home2.class.getName(),
				shadowOf(home1).getNextStartedActivity().getComponent().getClassName());
		// Home1 finishes itself after starting Home2, so back does not return to it.
		assertTrue(home1.isFinishing());
	}

	@Test
	public void home2GridTapOpensMainActivityWithItsIndex() {
		Home2 home2 = Robolectric.buildActivity(Home2.class).setup().get();
		GridView grid = (GridView) home2.findViewById(R.id.home_gridview);
		assertEquals(5, grid.getAdapter().getCount());

		// A click at position 3 with id 3 must reach MainActivity as the ActIndex extra 3.
		grid.performItemClick(grid.getChildAt(3), 3, 3);

		Intent started = shadowOf(home2).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("ActIndex", -1));
	}

	@Test
	public void mainActivityHostsChosenScreenAndSwitchesOnMenuTap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ActIndex", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		GridView menu = (GridView) main.findViewById(R.id.main_gv_menu);
		LinearLayout container = (LinearLayout) main.findViewById(R.id.main_container);

		// ActIndex 1 makes the calculation screen the hosted child, and its decor view becomes the
		// container's first child; menu cell 1 shows its selected image while cell 4 shows its
		// normal one.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CalculationActivity);
		assertSame(main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), container.getChildAt(0));
		assertEquals(R.drawable.btn_calculation_selected2x, imageOf(menu.getChildAt(1)));
		assertEquals(R.drawable.btn_more2x, imageOf(menu.getChildAt(4)));

		menu.performItemClick(menu.getChildAt(4), 4, 4);
		// The main looper is idled so that any work posted by the click has run before the checks.
		shadowOf(main.getMainLooper()).idle();

		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
		// The container still has one child, so the new screen's view replaces the old one, and
		// the selected image moves from cell 1 to cell 4.
		assertEquals(1, container.getChildCount());
		assertEquals(R.drawable.btn_more_selected2x, imageOf(menu.getChildAt(4)));
		assertEquals(R.drawable.btn_calculation2x, imageOf(menu.getChildAt(1)));
	}

	@Test
	public void testActivityShowsLeftTabImage() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertEquals(R.drawable.ic_tab_left, imageOf(activity.findViewById(R.id.rate_tab_image)));
	}
}
