/*
 * Robolectric tests of the rate screens and of TorvaTiaAppVar's rate parsing. rates.json is
 * written in the shape the app parses, an object of bank1 to bank3, each with a name and a
 * rateList of code, buy and sell strings, built by the bank, rate and rates helpers. The rate list
 * shows one bank per tab, the calculator converts through each bank's sell rates, and the
 * application keeps an updated flag that decides whether a later screen downloads again.
 */
package torvatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import torvatia.android.activity.CalculationActivity;
import torvatia.android.activity.R;
import torvatia.android.activity.RateDisplayActivity;
import torvatia.android.application.TorvaTiaAppVar;
import torvatia.android.dao.CcyInfo;

@RunWith(RobolectricTestRunner.class)
public class RatesTest {

	static String bank(int n, String name, String rateList) {
		// Produces one bankN member without surrounding braces, so callers join several with
		// commas inside one object.
		return "\"bank" + n + "\":{\"name\":\"" + name + "\",\"rateList\":[" + rateList + "]}";
	}

	static String rate(String code, String buy, String sell) {
		return "{\"code\":\"" + code + "\",\"buy\":\"" + buy + "\",\"sell\":\"" + sell + "\"}";
	}

	/**
	 * Three banks with two, one and one rates; only the USD sell rate varies, so a refreshed
	 * answer can be told apart.
	 */
	static String rates(String usdSell) {
		return "{" + bank(1, "通汇货币", rate("USD", "7.1", usdSell) + "," + rate("HKD", "0.91", "0.92")) + ","
				+ bank(2, "中国银行", rate("EUR", "7.7", "7.8")) + ","
				+ bank(3, "工商银行", rate("JPY", "0.047", "0.048")) + "}";
	}

	static String row(ListView list, int position) {
		// A fresh row is rendered for each call; the text lists the Chinese name, code, sell and
		// buy, sell before buy, followed by the flag's background resource id.
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.rate_list_ccy_chi, R.id.rate_list_ccy_eng, R.id.rate_list_sell, R.id.rate_list_buy) + " "
				+ shadowOf(row.findViewById(R.id.rate_list_ccy_img).getBackground()).getCreatedFromResId();
	}

	/** The texts of the views with these ids, joined by spaces. */
	static String text(View parent, int... ids) {
		String texts = "";
		for (int id : ids) {
			// No space goes before the first text: ids whose texts are A and B give "A B".
			texts += (texts.isEmpty() ? "" : " ") + ((TextView) parent.findViewById(id)).getText();
		}
		return texts;
	}

	/** Waits for the download that the screen starts, shown in a progress dialog, to end. */
	static Dialog awaitDownload(Dialog before) throws Exception {
		// Waits until a dialog other than before is the latest, so a finished dialog from an
		// earlier download is not taken for the new one, which must be a ProgressDialog.
		StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		// The screen closes the progress dialog when its download ends.
		StandInServer.waitUntil(() -> !dialog.isShowing());
		return dialog;
	}

	@Test
	public void ratesDownloadPerBankTabAndRefresh() throws Exception {
		StandInServer.write("rates.json", rates("7.2"));
		RateDisplayActivity activity = Robolectric.buildActivity(RateDisplayActivity.class).setup().get();
		Dialog dialog = awaitDownload(null);

		ListView list = (ListView) activity.findViewById(R.id.rate_display_listview);
		// The first bank's tab shows two rows, although its parsed list also holds the appended
		// CNY entry.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("美  元 USD 7.2 7.1 " + R.drawable.usd, row(list, 0));
		assertEquals("港  币 HKD 0.92 0.91 " + R.drawable.hkd, row(list, 1));

		TabHost tabHost = (TabHost) activity.findViewById(R.id.tabhost);
		// Tabs are chosen by bank name; the second bank's tab shows its single EUR row.
		tabHost.setCurrentTabByTag("中国银行");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("欧  元 EUR 7.8 7.7 " + R.drawable.eur, row(list, 0));

		// The new answer is read only when refresh is pressed, and the wait passes the closed
		// dialog so that it looks for a new one.
		StandInServer.write("rates.json", rates("7.3"));
		tabHost.setCurrentTabByTag("通汇货币");
		activity.findViewById(R.id.rate_refresh_btn).performClick();
		awaitDownload(dialog);
		assertEquals("美  元 USD 7.3 7.1 " + R.drawable.usd, row(list, 0));
	}

	@Test
	public void calculatorConvertsWithEachBanksSellRates() throws Exception {
		// Sell rates are picked so the ratios come out round: USD 0.85 against HKD 0.17 is 5 at
		// the first bank, and 0.85 against CAD 0.5 is 1.7.
		StandInServer.write("rates.json", "{"
				+ bank(1, "通汇货币", rate("USD", "0.84", "0.85") + "," + rate("HKD", "0.16", "0.17") + "," + rate("CAD", "0.4", "0.5")) + ","
				+ bank(2, "中国银行", rate("USD", "0.85", "0.86") + "," + rate("HKD", "0.17", "0.172")) + ","
				+ bank(3, "工商银行", rate("USD", "0.85", "0.86")) + "}");
		CalculationActivity activity = Robolectric.buildActivity(CalculationActivity.class).setup().get();
		awaitDownload(null);
		View screen = activity.getWindow().getDecorView();
		WheelView ccy1 = (WheelView) activity.findViewById(R.id.ccy1);
		WheelView ccy2 = (WheelView) activity.findViewById(R.id.ccy2);

		// the middle row of six shows the current currency, flag and names
		View middle = ccy1.getChildAt(3);
		assertEquals("AUD 澳  元", text(middle, R.id.ccy_eng, R.id.ccy_chi));
		assertEquals(R.drawable.aud, HomeTest.imageOf(middle.findViewById(R.id.flag)));

		// Wheel items index the calculator's currency list; item 5 is USD and item 3 is HKD, as
		// the middle rows confirm.
		ccy1.setCurrentItem(5);
		ccy2.setCurrentItem(3);
		assertEquals("USD HKD", text(ccy1.getChildAt(3), R.id.ccy_eng) + " " + text(ccy2.getChildAt(3), R.id.ccy_eng));
		// With the default amount of 100, the first bank gives 0.85 / 0.17 = 5.0000 and 500.00,
		// the second 0.86 / 0.172 = 5 as well, and the third, which has no HKD rate, shows zeros.
		assertEquals("5.0000 500.00", text(screen, R.id.th_rate, R.id.th_output_amt));
		assertEquals("5.0000 500.00", text(screen, R.id.boc_rate, R.id.boc_output_amt));
		assertEquals("0.0000 0.00", text(screen, R.id.icbc_rate, R.id.icbc_output_amt));

		EditText amount = (EditText) activity.findViewById(R.id.input_amt);
		amount.setText("20");
		// The amount is taken on the Done editor action: 20 × 5 = 100.00.
		amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("5.0000 100.00", text(screen, R.id.th_rate, R.id.th_output_amt));

		// dragging ccy2 up one row turns it from HKD to CAD, computed when the drag ends
		float x = ccy2.getWidth() / 2f, y = ccy2.getHeight() / 2f, row = ccy2.getHeight() / 6f;
		long now = SystemClock.uptimeMillis();
		ccy2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		ccy2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y - row, 0));
		// Mid-drag the result is unchanged; on ACTION_UP it becomes 0.85 / 0.5 = 1.7000 and 20 ×
		// 1.7 = 34.00.
		assertEquals("5.0000 100.00", text(screen, R.id.th_rate, R.id.th_output_amt));
		ccy2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y - row, 0));
		assertEquals(4, ccy2.getCurrentItem());
		assertEquals("1.7000 34.00", text(screen, R.id.th_rate, R.id.th_output_amt));

		// a cleared amount converts as 0
		amount.setText("");
		amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("1.7000 0.00", text(screen, R.id.th_rate, R.id.th_output_amt));
	}

	@Test
	public void unansweredServerLeavesErrorDialogAndHeldRates() throws Exception {
		// Frozen, the server never answers, so the download fails; the screen shows an error alert
		// and falls back to the rates the application already holds.
		StandInServer.stop(true);
		try {
			RateDisplayActivity activity = Robolectric.buildActivity(RateDisplayActivity.class).setup().get();
			StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null
					&& "错误".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("无法连接服务器......", shadowOf(dialog).getMessage());
			ListView list = (ListView) activity.findViewById(R.id.rate_display_listview);
			// The held list has 13 currencies with zero rates and USD at row 5; the updated flag
			// stays false, so a later screen downloads again.
			assertEquals(13, list.getAdapter().getCount());
			assertEquals("美  元 USD 0.0 0.0 " + R.drawable.usd, row(list, 5));
			assertFalse(((TorvaTiaAppVar) activity.getApplication()).isRateUpdated());
		} finally {
			StandInServer.stop(false);
		}
	}

	@Test
	public void ratesWithoutBank3StayNotUpdatedSoNextScreenDownloads() throws Exception {
		TorvaTiaAppVar app = (TorvaTiaAppVar) RuntimeEnvironment.getApplication();
		// An answer without bank3 still fills the banks it has, as the 7.2 sell read back shows,
		// but leaves the updated flag false.
		app.updateBankCcyRateByJson(new StringBuilder("{" + bank(1, "通汇货币", rate("USD", "7.1", "7.2")) + ","
				+ bank(2, "中国银行", rate("USD", "7.0", "7.3")) + "}"));
		assertFalse(app.isRateUpdated());
		assertEquals(7.2f, app.getBankCcyInfos().get("通汇货币").get(0).getSell(), 0);

		StandInServer.write("rates.json", rates("7.2"));
		// Because the flag is false, building the calculator starts a download, and after a full
		// three-bank answer the flag is true.
		Robolectric.buildActivity(CalculationActivity.class).setup();
		awaitDownload(null);
		assertTrue(app.isRateUpdated());
	}

	@Test
	public void cnyIsAppendedAt100AfterServerEntries() {
		TorvaTiaAppVar app = (TorvaTiaAppVar) RuntimeEnvironment.getApplication();
		// Parsing appends CNY with buy and sell 100 after the server's entries: at index 2 behind
		// the first bank's USD and HKD, and at index 1 behind the second bank's single EUR.
		app.updateBankCcyRateByJson(new StringBuilder(rates("7.2")));
		List<CcyInfo> bank1 = app.getBankCcyInfos().get("通汇货币");
		assertEquals(3, bank1.size());
		assertEquals("HKD", bank1.get(1).getEngName());
		CcyInfo cny = bank1.get(2);
		assertEquals("CNY 人民币 100.0 100.0", cny.getEngName() + " " + cny.getChiName() + " " + cny.getSell() + " " + cny.getBuy());
		// Each bank gets its own list object.
		assertNotSame(bank1, app.getBankCcyInfos().get("中国银行"));
		assertEquals("CNY", app.getBankCcyInfos().get("中国银行").get(1).getEngName());
	}
}
