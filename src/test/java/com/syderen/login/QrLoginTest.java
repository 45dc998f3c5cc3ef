package com.syderen.login;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalrilio.BindWebActivity;
import com.dalrilio.LoginActivity;
import com.dalrilio.LoginSchoolActivity;
import com.dalrilio.QRcodeScanActivity;
import com.dalrilio.TopActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlelin.util.LoadProgressDialog;
import com.syderen.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** QR-code login from the login screen (A9). */
public class QrLoginTest extends LoginAreaTest {
	private LoginActivity login;

	/** A9: a bound student's code logs in with its token; the login screen closes. */
	@Test
	public void scanBoundCode() throws Exception {
		QRcodeScanActivity scan = scanner();
		show(scan, bound(10001, platformToken(10001)));
		waitForNext(scan, TopActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(10001, loggedIn());
	}

	/** A9: an unbound code opens the bind page; the binding's token logs in. */
	@Test
	public void scanUnboundCodeAndBind() throws Exception {
		QRcodeScanActivity scan = scanner();
		show(scan, new JSONObject().put("identity", 1).put("goto", "4").put("is_bind", 0).put("userId", "P9").put("name", "王五")
				.put("orgName", "二中").put("orgId", "7").put("dafaultIdentity", "1").put("sysCode", "edu").toString());
		BindWebActivity bind = next(scan, BindWebActivity.class);
		assertTrue(page(bind).contains("/me_user_bind?userId=P9&name=王五&orgName=二中"));
		bindOnPage(bind, "wangwu");
		waitForNext(scan, LoginSchoolActivity.class);
		assertEquals(10003, server.store.get("bindings", "P9").optLong("userid"));
	}

	/** A9: the download code, another identity, another use and a stale token are refused; scanning goes on. */
	@Test
	public void scanWrongCodes() throws Exception {
		QRcodeScanActivity scan = scanner();
		show(scan, "http://127.0.0.1/student.apk");
		assertEquals("请勿扫到下载码", toast());
		show(scan, new JSONObject().put("identity", 2).put("goto", "4").toString());
		assertEquals("当前身份不是学生，本应用仅供学生使用。", prompt());
		show(scan, new JSONObject().put("identity", 1).put("goto", "3").toString());
		assertEquals("该二维码不能用于登录本应用，请扫描学生登录二维码。", prompt());
		show(scan, "学生登录");
		show(scan, new JSONObject().put("identity", 1).put("goto", "7").toString());
		show(scan, bound(10001, "stale"));
		waitForToast("账号或密码错误");
		show(scan, bound(10001, platformToken(10001)));
		waitForNext(scan, TopActivity.class);
	}

	/** A9: a code scanned after a login that failed late gets all its 10 ticks. */
	@Test
	public void scanAgainAfterALateFailure() throws Exception {
		QRcodeScanActivity scan = scanner();
		holdLogins();
		show(scan, bound(10001, "t1"));
		nearTimeout(scan, 5);
		answerLogins();
		waitForToast("网络连接失败。");
		show(scan, bound(10001, "t2"));
		assertTrue(ticks(scan) < 5);
		waitUntil("answer", () -> !LoadProgressDialog.customProgressDialog.isShowing());
	}

	/** A9: a password login answered after its timeout, with the scanner open by then, leads to the main screen. */
	@Test
	public void loginAnsweredLateWhileScanning() throws Exception {
		guideSeen();
		holdLoginsThenAnswer(10001);
		login = loginScreen();
		tryLogin(login, "zhangsan", "123456");
		nearTimeout(login, 18);
		waitForToast("网络连接失败。");
		login.findViewById(R.id.txt_qr_code).performClick();
		QRcodeScanActivity scan = next(login, QRcodeScanActivity.class);
		answerLogins();
		waitForNext(scan, TopActivity.class);
	}

	private QRcodeScanActivity scanner() {
		guideSeen();
		login = loginScreen();
		login.findViewById(R.id.txt_qr_code).performClick();
		return next(login, QRcodeScanActivity.class);
	}

	private static String bound(long userid, String token) throws Exception {
		return new JSONObject().put("identity", 1).put("goto", "4").put("is_bind", 1).put("userid", userid).put("sessionKey", token).toString();
	}

	/** Holds a QR code of text before the camera. */
	private static void show(QRcodeScanActivity scan, String text) throws Exception {
		int size = 240;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		int[] pixels = new int[size * size];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = code.get(i % size, i / size) ? Color.BLACK : Color.WHITE;
		}
		Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		frame.setPixels(pixels, 0, size, 0, 0, size, size);
		((ZBarView) scan.findViewById(R.id.zbarview)).decodeQRCode(frame);
	}
}
