/*
 * Robolectric tests of the web screens: space and ranking pages, my space with its timeout and
 * bridge, the location-gated 找辅导 page, the question image and the exhibition page. Each check
 * compares a WebView's last loaded URL with the address built by api(), then fetches that URL to
 * confirm the page content. Tests call the objects registered as JavaScript interfaces directly
 * and check the screens they start or the javascript: URLs they load back. GPS state, permission
 * results and activity results are fed in by hand through shadows, in the order the screens expect
 * them.
 */
package com.syderen.main;

import android.Manifest;
import android.content.*;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.*;
import com.dalrilio.boutique.CourseDetailActivity;
import com.dalrilio.exhibition.*;
import com.photoselector.model.PhotoModel;
import com.renlelin.util.*;
import com.sun.net.httpserver.HttpServer;
import com.syderen.R;
import com.syderen.standin.MainApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebScreensTest extends MainBase {

	/** For the pages' 20-second load timeout. */
	private static void waitSeconds(int seconds, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(0);
			Thread.sleep(50);
		}
	}

	/**
	 * Clicks an entry on the top screen and returns the web view of the InterspaceActivity it
	 * started.
	 */
	private static View interspace(TopActivity top, int found) {
		click(top, found);
		return next(top, InterspaceActivity.class).interspace_web;
	}

	/** B5: each sign loads its page with the user's parameters; the course page's bridge opens its homework, the wrong-question one deletes. */
	@Test
	public void interspacePages() throws Exception {
		TopActivity top = top("zhangsan");
		click(top, R.id.top_tab_found);
		// The teacher and student spaces take the user id joined to a suffix, 10001_2 and 10001_1.
		shows(interspace(top, R.id.found_teacher), api("mobile", "me_teacher_space", "userid", "10001_2"), "周老师");
		shows(interspace(top, R.id.found_student), api("mobile", "me_student_space", "userid", "10001_1"), "赵六");
		// A finished result of 990 for 10002 is added, so the ranking must list 张小 990 above the
		// current user's bold row.
		server.store.put("seatwork_results", new JSONObject().put("userid", 10002).put("finished", true).put("score", 990));
		String ranking = get(shows(interspace(top, R.id.found_tesk), api("mobile", "school_seatwork_ranking", "schoolid", "1",
				"be_coaching_class", "false", "userid", "10001"), "<b>张三 "));
		assertTrue(ranking.indexOf("张小 990") < ranking.indexOf("<b>张三 "));
		shows(interspace(top, R.id.found_demand), api("mobile", "record_course_ranking", "userid", "10001"), "赵六");
		click(top, R.id.top_tab_me);
		shows(interspace(top, R.id.information_yinsi), api("mobile", "privacy_policy"), "隐私政策");
		shows(interspace(top, R.id.information_protocol), api("mobile", "register_protocol"), "用户服务协议");

		CourseDetailActivity detail = open(CourseDetailActivity.class, new Intent(app, CourseDetailActivity.class).putExtra("courseid", 501));
		InterspaceActivity course = next(detail, InterspaceActivity.class);
		// The course page carries a startHomework(0,'501') call; invoking the bridge with the same
		// arguments must start the homework page for course 501, type 0.
		shows(course.interspace_web, api("mobile", "me_course_detail", "action", "10001_501_0"), "javaScriptInterface.startHomework(0,'501')");
		((JavaScriptInterface) bridge(course.interspace_web, "javaScriptInterface")).startHomework(0, "501");
		shows(next(course, CourseHomeworkActivity.class).web_page, api("mobile", "me_course_homework", "userid", "10001", "courseid", "501",
				"type", "0"), "两位数乘法");

		InterspaceActivity qa = open(InterspaceActivity.class, new Intent(app, InterspaceActivity.class).putExtra("sign", 32));
		// Sign 32 loads a fixed H5 address carrying the user's id and name and an empty face.
		assertEquals("http://h5.learning-app.example/h5/index.html#/?userid=10001&name=张三&face=", loaded(qa.interspace_web));

		InterspaceActivity book = open(InterspaceActivity.class, new Intent(app, InterspaceActivity.class).putExtra("sign", 33));
		assertEquals(api("err-book", "pageSubject", "userid", "10001", "os", "2", "worktype", "2"), loaded(book.interspace_web));
		((JavaScriptInterface) bridge(book.interspace_web, "javaScriptInterface")).error_del_id();
		// The delete dialog shows only after the main looper runs.
		idle(0);
		assertEquals("是否要删除该错题。", dialogText());
		agree();   // J1 code 24
		// Confirming makes the page run del_id through a javascript: URL.
		assertEquals("javascript:del_id()", loaded(book.interspace_web));
	}

	/** B6: my space page, 20 s timeout page with retry, the page's bridge, publishing into my space. */
	@Test
	public void mySpace() throws Exception {
		TopActivity top = top("zhangsan");
		click(top, R.id.top_tab_me);
		click(top, R.id.information_mespace);
		MySpaceH5Activity space = next(top, MySpaceH5Activity.class);
		// This page's WebView sits inside x5_space, which web() unwraps.
		View x5 = space.findViewById(R.id.x5_space);
		String url = shows(x5, api("app-embed-user-space", "getStudentHomePage", "token", MarsControl.getSingleton().sessionKey,
				"userid", "10001"), "今天读完了《小王子》");
		// After the load timeout, the error panel replaces the web view.
		waitSeconds(25, () -> space.web_error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, x5.getVisibility());
		// A successful load is reported first, so retry hides the error and shows the loading gif,
		// and one idle hides the gif again.
		shadowOf(web(x5)).performSuccessfulPageLoadClientCallbacks();
		click(space, R.id.web_update);
		assertEquals(View.GONE, space.web_error.getVisibility());
		assertEquals(View.VISIBLE, space.web_loging_gif.getVisibility());
		idle(0);
		assertEquals(View.GONE, space.web_loging_gif.getVisibility());

		JavaScriptInterface js = (JavaScriptInterface) bridge(x5, "javaScriptInterface");
		// The bridge toggles native controls: showing the publish button and hiding the header.
		js.showPublishBtn(true);
		assertEquals(View.VISIBLE, space.dynamic_layout.getVisibility());
		js.showReturnBtn(false);
		assertEquals(View.GONE, space.main_header.getVisibility());
		// With the return button off, back is passed to the page as returnGrowthRecordListPage;
		// after showReturnBtn(true), back finishes the screen.
		back(space);
		idle(500);
		assertEquals("javascript:returnGrowthRecordListPage()", loaded(x5));

		click(space, R.id.dynamic_layout);
		ClassSpaceUploadActivity upload = next(space, ClassSpaceUploadActivity.class);
		// Empty content is refused with a toast before anything is sent.
		click(upload, R.id.edit_send);
		assertEquals("请输入内容", toast());
		type(upload, R.id.edit_text, "周末去了科技馆");
		click(upload, R.id.edit_send);
		waitUntil("published", upload::isFinishing);
		// A post from my space is stored with type 2, and the page is told to refresh through
		// freshDynamic.
		assertEquals(2, server.store.where("dynamics", "content", "周末去了科技馆").get(0).getInt("type"));
		idle(500);
		assertEquals("javascript:freshDynamic()", loaded(x5));
		assertTrue(get(url).contains("周末去了科技馆"));
		js.showReturnBtn(true);
		back(space);
		assertTrue(space.isFinishing());

		// A new instance that is built and then destroyed must leave neither the context list nor
		// the static field holding it.
		MySpaceH5Activity again = Robolectric.buildActivity(MySpaceH5Activity.class).setup().destroy().get();
		assertFalse(OverallSituation.contextList.contains(again));
		assertNull(MySpaceH5Activity.mySpaceH5Activity);
	}

	/** B7: GPS and location permission first, then the page; error panel with retry; map choice; post. */
	@Test
	public void zhaoFuDao() throws Exception {
		// With GPS off, the page toasts and starts the location settings for a result.
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TopActivity top = top("zhangsan");
		entry(top, "找辅导");
		ZhaoFuDaoH5Activity zhao = next(top, ZhaoFuDaoH5Activity.class);
		assertEquals("系统检测到未开启GPS定位服务,请开启", toast());
		Intent settings = shadowOf(zhao).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		View x5 = zhao.findViewById(R.id.x5_space);

		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Returning from settings with GPS on but fine location denied makes the page request
		// permissions, with fine location second in the request.
		shadowOf(zhao).receiveResult(settings, 0, null);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(zhao).getLastRequestedPermission().requestedPermissions[1]);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Reporting request 100 as granted (result 0) lets the page load its fixed H5 address.
		zhao.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
		assertEquals("https://app.example/h5/index.html#/?userid=10001&name=张三&face=", loaded(x5));

		// Retry after the timeout shows the web view again, and progress 100 hides the loading
		// gif.
		waitSeconds(25, () -> zhao.web_error.getVisibility() == View.VISIBLE);
		click(zhao, R.id.web_update);
		assertEquals(View.VISIBLE, x5.getVisibility());
		shadowOf(web(x5)).getWebChromeClient().onProgressChanged(web(x5), 100);
		assertEquals(View.GONE, zhao.web_loging_gif.getVisibility());

		((JavaScriptInterface) bridge(x5, "javaScriptInterface")).showDialog(35.42, 119.52, "少年宫");
		View maps = zhao.findViewById(R.id.map_permission);
		assertEquals(View.VISIBLE, maps.getVisibility());
		// map_1 shows a toast while its app is missing; once that package is installed, the click
		// starts an intent aimed at it.
		click(zhao, R.id.map_1);
		assertEquals("未安装高德地图", toast());
		PackageInfo gaode = new PackageInfo();
		gaode.packageName = "com.autonavi.minimap";
		shadowOf(app.getPackageManager()).installPackage(gaode);
		click(zhao, R.id.map_1);
		assertEquals(gaode.packageName, shadowOf(zhao).getNextStartedActivity().getPackage());
		click(zhao, R.id.photo_cancel_bt);
		assertEquals(View.GONE, maps.getVisibility());

		// Posting from this page starts the upload screen with type 2.
		click(zhao, R.id.dynamic_layout);
		Intent post = started(zhao, ClassSpaceUploadActivity.class);
		assertEquals(2, post.getIntExtra("type", 0));
	}

	/** B7, B5 refusals: back before the page starts, GPS left off, location denied: no crash, no endless asking. */
	@Test
	public void locationRefused() {
		// Three refusals on the same top screen: back before the page starts, GPS left off after
		// settings, and every location permission denied; each must finish the page.
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TopActivity top = top("zhangsan");
		entry(top, "找辅导");
		ZhaoFuDaoH5Activity zhao = next(top, ZhaoFuDaoH5Activity.class);
		back(zhao);
		assertTrue(zhao.isFinishing());

		entry(top, "找辅导");
		zhao = next(top, ZhaoFuDaoH5Activity.class);
		// Settings returns with GPS still off, so the page gives up.
		shadowOf(zhao).receiveResult(shadowOf(zhao).getNextStartedActivityForResult().intent, 0, null);
		assertTrue(zhao.isFinishing());

		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		entry(top, "找辅导");
		zhao = next(top, ZhaoFuDaoH5Activity.class);
		ShadowActivity.PermissionsRequest asked = shadowOf(zhao).getLastRequestedPermission();
		// Denied results must not trigger a new request, so the last request stays the same
		// object.
		zhao.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{-1, -1, -1});
		assertSame(asked, shadowOf(zhao).getLastRequestedPermission());
		assertTrue(zhao.isFinishing());

		// InterspaceActivity follows the same rule when showGPSContacts asks for location.
		InterspaceActivity page = open(InterspaceActivity.class, new Intent(app, InterspaceActivity.class).putExtra("sign", 30));
		page.showGPSContacts();
		asked = shadowOf(page).getLastRequestedPermission();
		page.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{-1, -1, -1});
		assertSame(asked, shadowOf(page).getLastRequestedPermission());
	}

	/** B8: the question image comes from the fixed address, served by the image host on loopback port 80. */
	@Test
	public void questionImage() throws Exception {
		// The image host is started on port 80 for this test only and stopped in finally, so the
		// port is released even if a check fails.
		HttpServer host = MainApi.resourceHost(server.store, 80);
		try {
			TopActivity top = top("zhangsan");
			// Cleared after login so that only requests made while opening the image screen are
			// counted.
			mainThreadRequests.clear();
			entry(top, "题目图片");
			MainActivity main = next(top, MainActivity.class);
			ImageView image = main.findViewById(R.id.imageView);
			waitUntil("image", () -> image.getDrawable() != null);
			// The decoded image is 12 px wide.
			assertEquals(12, image.getDrawable().getIntrinsicWidth());
			assertEquals("[]", mainThreadRequests.toString());   // fetched in the background
		} finally {
			host.stop(0);
		}
	}

	/** J2: the exhibition page's bridge uploads and edits a work, opens an attachment, counts, exits. */
	@Test
	public void exhibition() throws Exception {
		TopActivity top = top("zhangsan");
		entry(top, "班级风采");
		ExhibitionWebviewActivity page = next(top, ExhibitionWebviewActivity.class);
		String url = shows(page.web_page, api("mobile", "class_exhibition", "userid", "10001"), "javaScriptExhibition.setFlagNum(1)");
		JavaScriptExhibition js = (JavaScriptExhibition) bridge(page.web_page, "javaScriptExhibition");
		// setFlagNum writes the static JavaScriptExhibition.flag.
		js.setFlagNum(1);
		assertEquals(1, JavaScriptExhibition.flag);

		js.uploadPic("1");
		UploadPicActivity upload = next(page, UploadPicActivity.class);
		// The upload checks run in order: the title first, then the picture.
		click(upload, R.id.edit_send);
		assertEquals("请输入作品名称", toast());
		type(upload, R.id.edit_text, "我的风筝");
		click(upload, R.id.edit_send);
		assertEquals("请选择作品图片", toast());
		click(upload, R.id.edit_image);
		// The picture file is written from the base64 data of a stored resource.
		File picture = new File(app.getCacheDir(), "kite.png");
		Files.write(picture.toPath(), Base64.getDecoder().decode(server.store.get("resources", "7/yuwen/201409/question_431.bmp").getString("data")));
		PhotoModel photo = new PhotoModel();
		photo.setOriginalPath(picture.getPath());
		ArrayList<PhotoModel> photos = new ArrayList<>();
		photos.add(photo);
		// The photo picker's reply is faked with RESULT_OK (-1) and a photos list holding that
		// file's path.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, -1, new Intent().putExtra("photos", photos));
		click(upload, R.id.edit_send);
		waitUntil("uploaded", upload::isFinishing);
		assertEquals("上传成功", toast());
		JSONObject work = server.store.where("exhibition_works", "title", "我的风筝").get(0);
		assertEquals(10001, work.getLong("userid"));
		// The page, fetched again, carries an editPic call for the new work id, and that id is
		// then passed back to the bridge.
		assertTrue(get(url).contains("editPic('" + work.getLong("id") + "','1')"));

		js.editPic(work.getString("id"), "1");
		UploadPicActivity edit = next(page, UploadPicActivity.class);
		type(edit, R.id.edit_text, "我的大风筝");
		click(edit, R.id.edit_send);
		waitUntil("edited", edit::isFinishing);
		assertEquals("我的大风筝", server.store.get("exhibition_works", work.getLong("id")).getString("title"));

		// downloadFile opens the file details screen, which shows the given name.
		js.downloadFile("face9101.png", "120", "", server.url() + "/download?resid=9101");
		ExhibitionDetailsFileActivity file = next(page, ExhibitionDetailsFileActivity.class);
		assertEquals("face9101.png", text(file, R.id.details_name));
		// onExit finishes the page.
		js.onExit();
		assertTrue(page.isFinishing());
	}
}
