/*
 * Tests of the balance, orders, VIP and payment screens against the server reached through `Host`.
 * `signIn` makes a phone, keeps its token in `session` for the direct server calls, and can have a
 * coin order paid before the app signs in, so the app starts with that balance. WeChat payment
 * answers unpaid unless `WXAPIFactory.setPaid(true)`, and `@After` turns that off again. Whether a
 * screen placed an order is judged by comparing `Host.server().lastOrder()` before and after, and
 * an order's outcome by its status and the balance.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Points, balance, VIP and the payments: the pay stand-ins answer unpaid, and an order is paid
 * only when a test marks it paid at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * This is the token of the phone made by `signIn`. It must be set before `order`, `score` or
	 * `status` run.
	 */
	private String session;

	@After
	public void unpay() {
		// The paid flag is static, so it is reset after every test to keep a WeChat test from
		// leaking into the next.
		WXAPIFactory.setPaid(false);
	}

	/** Signs in a new user who has bought the given coins (an order of another phone, paid). */
	private void signIn(String coinsProduct) throws Exception {
		Phone me = new Phone("Lin", 1);
		session = me.token;
		if (coinsProduct != null) {
			// The coins are ordered with the phone's token and marked paid at the server before
			// the app signs in, so the app's first load already sees the balance.
			assertTrue(Host.server().markPaid(order(coinsProduct)));
		}
		me.signIn();
	}

	private String order(String product) throws Exception {
		return Host.call("POST", "/trade/order.cn.json?session=" + session, "{\"order\":{\"productNum\":\"" + product + "\",\"type\":\"6\"}}")
				.getString("number");
	}

	private JSONObject score() throws Exception {
		// The user id comes from the app's profile, so this works only after the app has signed
		// in.
		long id = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
		return Host.call("GET", "/users/" + id + "/scoreStatus.cn.json?session=" + session, null);
	}

	private int status(String order) throws Exception {
		return Host.call("GET", "/trade/order/" + order + ".cn.json?session=" + session, null).getInt("status");
	}

	private static Activity open(Class<?> screen) throws Exception {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Waits for a product list and taps the first product's button. */
	private static void buyFirst(Activity screen, int list) {
		ListView products = (ListView) screen.findViewById(list);
		// Waits until the list has products, then taps the first product's charge button.
		assertTrue(Host.waitFor(() -> GiftTest.rows(products) > 0, 5000));
		GiftTest.row(products, 0).findViewById(R.id.charge_btn).performClick();
	}

	@Test
	public void anUnpaidAlipayChargeLeavesTheBalanceAsItWas() throws Exception {
		signIn(null);
		// The order before the screen acts may be none at all, hence the comparison with
		// `Objects.equals`.
		String before = Host.server().lastOrder();
		Activity charge = open(ChargeValueActivity.class);
		buyFirst(charge, R.id.list_view);
		// the order is made; the app signs it with its merchant key (a placeholder here), so the pay never goes through
		assertTrue(Host.waitFor(() -> !java.util.Objects.equals(Host.server().lastOrder(), before), 5000));
		Host.answered(charge);
		// The new order keeps status 0, and the balance stays 0.
		assertEquals(0, status(Host.server().lastOrder()));
		assertEquals(0, score().getDouble("balance"), 0);
	}

	@Test
	public void anOrderMarkedPaidShowsOnThePointsPageAfterARefresh() throws Exception {
		signIn(null);
		Activity points = Host.start(intent(IntegralActivity.class).putExtra("key_from", true));
		TextView money = (TextView) points.findViewById(R.id.text_money);
		// Waiting for the first 0 ensures the page has loaded before the payment, so a later 300
		// can only come from the refresh.
		assertTrue(Host.waitFor(() -> "0".equals(money.getText().toString()), 5000));
		assertTrue(Host.server().markPaid(order("A300")));
		// The right-hand button reloads the page, which must then show 300 and update the
		// profile's balance to match.
		points.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(() -> "300".equals(money.getText().toString()), 5000));
		assertEquals(300, DouDouYouApp.getInstance().getCurrentProfile().getUser().getBalance(), 0);
	}

	@Test
	public void aWechatPaymentThatTheServerHoldsPaidIsConfirmed() throws Exception {
		signIn(null);
		String before = Host.server().lastOrder();
		// A controller is used so the test can pause and resume the screen, as when the app leaves
		// for WeChat and comes back.
		ActivityController<WechatChargeActivity> controller = Robolectric.buildActivity(WechatChargeActivity.class).setup();
		// the user pays in WeChat, WeChat's server tells the app's server, and WeChat returns to the app
		WXAPIFactory.setPaid(true);
		buyFirst(controller.get(), R.id.list_view);
		// the screen has its order's number from the server and has handed the payment to WeChat
		Host.answered(controller.get());
		assertNotEquals(before, Host.server().lastOrder());
		assertTrue(Host.server().markPaid(Host.server().lastOrder()));
		// Pausing, starting WeChat's pay-entry screen and resuming follow the order in which
		// WeChat returns to the app. The resumed screen then checks with the server and shows its
		// success toast.
		controller.pause();
		Host.start(intent(WXPayEntryActivity.class));
		controller.resume();
		assertTrue(Host.waitFor(() -> controller.get().getString(R.string.charge_value_successful).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(60, score().getDouble("balance"), 0);
	}

	@Test
	public void googleBillingIsUnavailableAndNothingIsOrdered() throws Exception {
		signIn(null);
		String before = Host.server().lastOrder();
		Activity charge = open(GoogleChargeActivity.class);
		buyFirst(charge, R.id.list_view);
		// Billing is refused at once with a toast. After `Host.run(500)` still no new order
		// exists, so nothing was ordered.
		assertEquals(charge.getString(R.string.billing_not_supported_message), ShadowToast.getTextOfLatestToast());
		Host.run(500);
		assertEquals(before, Host.server().lastOrder());
	}

	@Test
	public void aPaypalChargeIsOrderedButAnswersUnpaid() throws Exception {
		signIn(null);
		String before = Host.server().lastOrder();
		Activity charge = open(PaypalChargeActivity.class);
		buyFirst(charge, R.id.list_view);
		// PayPal shows the failure toast, but the order was placed and stays at status 0 with no
		// balance.
		assertTrue(Host.waitFor(() -> charge.getString(R.string.charge_value_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNotEquals(before, Host.server().lastOrder());
		assertEquals(0, status(Host.server().lastOrder()));
		assertEquals(0, score().getDouble("balance"), 0);
	}

	@Test
	public void theRechargePageShowsTheBalanceAndOpensEachWayToPay() throws Exception {
		signIn("A60");
		Activity buy = open(BuyDDYMoneyActivity.class);
		assertTrue(Host.waitFor(() -> "60".equals(((TextView) buy.findViewById(R.id.text_money)).getText().toString()), 5000));
		Object[][] ways = { { R.id.btn_recharge_alipay, ChargeValueActivity.class }, { R.id.btn_recharge_google, GoogleChargeActivity.class },
				{ R.id.btn_recharge_paypal, PaypalChargeActivity.class } };
		// Each payment button must start its own screen, checked in turn against the next started
		// intent.
		for (Object[] way : ways) {
			buy.findViewById((Integer) way[0]).performClick();
			assertEquals(((Class<?>) way[1]).getName(), Host.nextStarted(500).getComponent().getClassName());
		}
		// The last way to pay opens a view intent whose address ends with the user's session
		// token.
		buy.findViewById(R.id.btn_recharge_xbao).performClick();
		Intent web = Host.nextStarted(500);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("session=" + DouDouYouApp.getInstance().getCurrentProfile().getSessionToken()));
	}

	/** Buys VIP for 30 days with the balance; returns the VIP page after its back button. */
	private static Activity buyVip(Activity openVip) {
		ListView products = (ListView) openVip.findViewById(R.id.listView);
		assertTrue(Host.waitFor(() -> GiftTest.rows(products) == 2, 5000));
		// 60 coins buy the 30-coin product but not the 80-coin one
		assertFalse(GiftTest.row(products, 1).findViewById(R.id.charge_btn).isEnabled());
		GiftTest.row(products, 0).findViewById(R.id.charge_btn).performClick();
		// The purchase is confirmed by clicking the dialog's OK text in its decor view.
		assertTrue(Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), openVip.getString(R.string.alert_dialog_ok)));
		// Buying VIP is asynchronous, so the profile's VIP flag is polled until it turns 1.
		assertTrue(Host.waitFor(() -> DouDouYouApp.getInstance().getCurrentProfile().getUser().getVip() == 1, 5000));
		return openVip;
	}

	@Test
	public void vipIsBoughtWithTheBalance() throws Exception {
		signIn("A60");
		Activity openVip = buyVip(open(OpenVipActivity.class));
		// After buying, the title shows renewal and the remaining time mentions 30. The balance
		// drops from 60 to 30.
		assertEquals(openVip.getString(R.string.vip_center_renewal), ((TextView) openVip.findViewById(R.id.text_titile)).getText().toString());
		assertTrue(((TextView) openVip.findViewById(R.id.value_rest)).getText().toString().contains("30"));
		assertEquals(30, score().getDouble("balance"), 0);
		openVip.findViewById(R.id.btn_left).performClick();
		// Leaving by the back button must give `RESULT_OK` to whoever opened the page.
		assertEquals(Activity.RESULT_OK, shadowOf(openVip).getResultCode());
	}

	@Test
	public void theVipPageOpensVipAndThenShowsItsEnd() throws Exception {
		signIn("A60");
		Activity center = Host.start(intent(VipCenterActivity.class).putExtra("key_from", true));
		// the session goes to the intro pages over https only
		center.findViewById(R.id.vip_intro_1).performClick();
		assertTrue(Host.nextStarted(500).getStringExtra("key_url").startsWith("https://pages.vipcenter.example/vip/vip1.html?session="));
		TextView channel = (TextView) center.findViewById(R.id.vip_channel);
		assertEquals(center.getString(R.string.vip_center_open), channel.getText().toString());
		assertEquals(android.view.View.GONE, center.findViewById(R.id.vip_expired).getVisibility());
		channel.performClick();
		Intent open = Host.nextStarted(500);
		Activity openVip = buyVip(Host.start(open));
		openVip.findViewById(R.id.btn_left).performClick();
		// The VIP page's result code is handed back to the centre as the answer to the intent it
		// started. With no data, the centre must refresh from the code alone.
		shadowOf(center).receiveResult(open, shadowOf(openVip).getResultCode(), null);
		// With VIP bought, the channel offers renewal and the expiry line becomes visible.
		assertEquals(center.getString(R.string.vip_center_renewal), channel.getText().toString());
		assertEquals(android.view.View.VISIBLE, center.findViewById(R.id.vip_expired).getVisibility());
	}
}
