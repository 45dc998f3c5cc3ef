/*
 * Robolectric tests that walk the shop screens after top("zhangsan"): from the 我的 tab to the
 * wallet, the recharge options, the buy screen and the result screen, to the order list and its
 * video detail, and to the bought-course list. One more test recomputes the order token with
 * HMAC-SHA1. The private helpers chain together: each clicks a view and hands the activity it
 * starts to next(), so me, recharge, buy and pay each go one screen deeper. Payment.answer is
 * static state that a test sets before paying, and server.store holds the server data, which a
 * test edits to change what the screens show.
 */
package com.syderen.shop;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilio.CustomerServiceActivity;
import com.dalrilio.MeRechargeActivity;
import com.dalrilio.MeRechargeBuyActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.boutique.MyBuyListActivity;
import com.dalrilio.boutique.MyOrderActivity;
import com.dalrilio.boutique.MyWalletActivity;
import com.dalrilio.boutique.RechargeResultsActivity;
import com.dalrilio.boutique.RechargeWholeActivity;
import com.dalrilio.boutique.TokenGeneratorTest;
import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.util.OverallSituation;
import com.syderen.AppTestBase;
import com.syderen.R;
import com.syderen.billing.Payment;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTestBase {

	/**
	 * Payment.answer is static and outlives a test, so it is reset after every test; otherwise a
	 * paid answer set in one test would change the result screen of the next.
	 */
	@After
	public void unpaid() {
		Payment.answer = Payment.UNPAID;
	}

	/** zhangsan logs in and opens a row of the 我的 tab. */
	private TopActivity me(int row) {
		TopActivity top = top("zhangsan");
		top.findViewById(R.id.top_tab_me).performClick();
		// The clicked row starts an activity, which the caller collects through next(top, ...).
		top.findViewById(row).performClick();
		return top;
	}

	/** 我的 → 我的钱包 (balance from the server) → 充值. */
	private MeRechargeActivity recharge() {
		MyWalletActivity wallet = next(me(R.id.information_recharge), MyWalletActivity.class);
		// The balance comes from the server and is not ready at once, so the test waits for the
		// title before it clicks row 0, which opens the recharge screen.
		waitUntil("balance", () -> text(wallet, R.id.list_title).equals("余额：120元"));
		ListView list = (ListView) wallet.findViewById(R.id.list_view);
		list.performItemClick(item(list, 0), 0, 0);
		return next(wallet, MeRechargeActivity.class);
	}

	private MeRechargeBuyActivity buy(int option) {
		MeRechargeActivity recharge = recharge();
		// option is the position of the recharge choice in the list, and the buy button inside
		// that row is clicked; for example, buy(2) leads to the 160金币 / 200元 screen checked below.
		item((ListView) recharge.findViewById(R.id.me_recharge_listview), option).findViewById(R.id.rechargr_buy).performClick();
		return next(recharge, MeRechargeBuyActivity.class);
	}

	/**
	 * Each call clicks pay again and returns a new result screen, so one buy screen can be paid
	 * several times.
	 */
	private static RechargeResultsActivity pay(MeRechargeBuyActivity buy) {
		buy.findViewById(R.id.buy_pay).performClick();
		return next(buy, RechargeResultsActivity.class);
	}

	@Test
	public void rechargeOptions() {
		MeRechargeActivity recharge = recharge();
		ListView list = (ListView) recharge.findViewById(R.id.me_recharge_listview);
		assertEquals(5, list.getAdapter().getCount());
		// Position 4 is the last of the five options; 600 money buys 520 gold.
		View last = item(list, 4);
		assertEquals("￥600", ((TextView) last.findViewById(R.id.rechargr_money)).getText().toString());
		assertEquals("兑换520金币", ((TextView) last.findViewById(R.id.rechargr_gold)).getText().toString());
		last.findViewById(R.id.rechargr_buy).performClick();
		// The intent is read directly, not through next(), so that its extras can be checked; the
		// default of 0 would fail both asserts if an extra were missing.
		android.content.Intent intent = shadowOf(recharge).getNextStartedActivity();
		assertEquals(MeRechargeBuyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(600, intent.getIntExtra("money", 0));
		assertEquals(520, intent.getIntExtra("gold", 0));
	}

	@Test
	public void buyScreenShowsAccountAndBalance() {
		MeRechargeBuyActivity buy = buy(2);
		assertEquals("张三", text(buy, R.id.buy_account));
		assertEquals("120", text(buy, R.id.buy_balance));
		assertEquals("160金币", text(buy, R.id.buy_name));
		assertEquals("200元", text(buy, R.id.buy_price));
	}

	@Test
	public void unpaidResultWithBalance() {
		// Payment.answer is still UNPAID here, because unpaid() resets it, and 50元 is the amount
		// of option 0.
		RechargeResultsActivity result = pay(buy(0));
		assertEquals("购买失败，支付宝扣款失败", text(result, R.id.txt_need_coins));
		assertEquals("重新购买", text(result, R.id.btn_buy));
		assertEquals("50元", text(result, R.id.txt_rechargeCount));
		waitUntil("balance", () -> text(result, R.id.txt_overage).equals("120元"));
		// The retry button only finishes the result screen and starts nothing, so the buy screen
		// below it shows again.
		result.findViewById(R.id.btn_buy).performClick();
		assertTrue(result.isFinishing());
		assertEquals(null, shadowOf(result).getNextStartedActivity());
	}

	/** Paid (the payment service credits the shop account), unknown result → contact support, balance request refused. */
	@Test
	public void paidUnknownAndRefusedResults() throws Exception {
		MeRechargeBuyActivity buy = buy(0);
		Payment.answer = 9000;
		// The stored balance goes from 120 to 150 before paying, so the result screen's balance
		// request must show 150, not the 120 loaded earlier.
		server.store.get("balances", 10001).put("balance", 150);
		RechargeResultsActivity paid = pay(buy);
		assertEquals("购买成功", text(paid, R.id.txt_need_coins));
		waitUntil("new balance", () -> text(paid, R.id.txt_overage).equals("150元"));
		// The new balance is also copied into the global OverallSituation fields.
		assertEquals(150, OverallSituation.CAIBAOXUBI);
		assertEquals(150, OverallSituation.meInformationActivity.balance);

		// The same buy screen is paid again, this time with a different answer.
		Payment.answer = 8000;
		RechargeResultsActivity unknown = pay(buy);
		assertEquals("购买遇到问题，请联系客服", text(unknown, R.id.txt_need_coins));
		unknown.findViewById(R.id.btn_buy).performClick();
		next(unknown, CustomerServiceActivity.class);
		assertTrue(unknown.isFinishing());

		// Removing the current session from the server store makes the next balance request fail,
		// which leads to the toast and leaves the balance text empty.
		server.store.remove("shop_sessions", OkhttpRequest.getInstance().sessionValue);
		RechargeResultsActivity refused = pay(buy);
		waitForToast("请求失败，请尝试重新登陆或稍后重试");
		assertEquals("", text(refused, R.id.txt_overage));
	}

	@Test
	public void orderVideosWithTotal() {
		MyOrderActivity orders = next(me(R.id.information_order), MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		// The orders load from the server, so the adapter is null until they arrive; the test
		// waits for all three rows.
		waitUntil("orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("订单20240301001  2024-03-01 10:20  20元", list.getAdapter().getItem(2));
		list.performItemClick(item(list, 2), 2, 2);
		RechargeWholeActivity whole = next(orders, RechargeWholeActivity.class);
		assertEquals("购买视频(3)", text(whole, R.id.main_header_name));
		assertEquals("3个视频，合计：20元", text(whole, R.id.whole_name));
		ListView videos = (ListView) whole.findViewById(R.id.whole_list);
		// Video 0 is free, so its free tag shows and its price is hidden; video 1 shows its 12元
		// price instead.
		View free = item(videos, 0), paid = item(videos, 1);
		assertEquals("认识几分之一", ((TextView) free.findViewById(R.id.order_item_name)).getText().toString());
		assertEquals(View.VISIBLE, free.findViewById(R.id.order_item_free).getVisibility());
		assertEquals(View.GONE, free.findViewById(R.id.order_item_xuebi).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.order_item_free).getVisibility());
		assertEquals("12元", ((TextView) paid.findViewById(R.id.order_item_xuebi)).getText().toString());
	}

	/** Each course of the orders is listed once. */
	@Test
	public void boughtCoursesOnce() {
		MyBuyListActivity bought = next(me(R.id.information_purchase), MyBuyListActivity.class);
		ListView list = (ListView) bought.findViewById(R.id.list_view);
		waitUntil("courses", () -> list.getAdapter() != null);
		// The count is checked as soon as the adapter is set, so the list must be complete when
		// the adapter is first set.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("三年级数学：分数的初步认识", list.getAdapter().getItem(0));
		assertEquals("三年级语文：古诗两首", list.getAdapter().getItem(1));
	}

	@Test
	public void orderToken() throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		// The expected token is HMAC-SHA1, keyed with the UTF-8 bytes of YOUR_SIGNATURE_KEY, over
		// the app secret text followed by the order number passed to getToken.
		mac.init(new SecretKeySpec("YOUR_SIGNATURE_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		StringBuilder expected = new StringBuilder();
		for (byte b : mac.doFinal("YOUR_APP_SECRET20240301001".getBytes(StandardCharsets.UTF_8))) {
			// %02X gives two uppercase hex digits per byte: 10 becomes "0A" and the negative byte
			// -1 becomes "FF". The 20-byte digest therefore gives 40 characters.
			expected.append(String.format("%02X", b));
		}
		assertEquals(expected.toString(), TokenGeneratorTest.getToken("20240301001"));
	}
}
