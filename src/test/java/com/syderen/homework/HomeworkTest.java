package com.syderen.homework;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalrilio.CameraActivity;
import com.dalrilio.RecordVideoActivity;
import com.dalrilio.assignment.AssignmentActivity;
import com.dalrilio.assignment.AssignmentClassDetailsActivity;
import com.dalrilio.assignment.AssignmentDetailsActivity;
import com.dalrilio.assignment.SendAssignmentActivity;
import com.dalrilio.assignment.SendAssignmentClassActivity;
import com.dalrilio.assignment.SendAssignmentSubjectActivity;
import com.dalrilio.contacts.ContactFriendInfoActivity;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.renlelin.animation.SilderListView2;
import com.renlelin.guard.MusicServer;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.ClassSpaceVideoPlayActivity_2;
import com.syderen.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkTest extends HomeworkBase {

	private AssignmentActivity homework(String account) {
		return entry(account, "作业", AssignmentActivity.class);
	}

	/** Homework rows of the list (it holds a pull-down header and a load-more footer too). */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	private static View row(ListView list, int i) {
		return item(list, i + 1);
	}

	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static void scrollToEnd(SilderListView2 list) {
		scrollTo(list, list.getCount() - 2);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void pullDown(ListView list) {
		scrollTo(list, 1);
		list.scrollListBy(-10000);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
	}

	/** Opens the homework of that row of the first page. */
	private AssignmentDetailsActivity details(AssignmentActivity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.sliderLv);
		waitUntil("homework list", () -> rows(list) == 10);
		shadowOf(list).performItemClick(row + 1);
		AssignmentDetailsActivity details = next(screen, AssignmentDetailsActivity.class);
		waitUntil("details", () -> !text(details, R.id.result_item_title).isEmpty());
		return details;
	}

	/** A view of the details screen's own "my work" block (its rows hold views with the same ids). */
	private static View mine(Activity details, int id) {
		android.view.ViewGroup block = (android.view.ViewGroup) details.findViewById(R.id.send_myzuoye).getParent();
		for (int i = 0; i < block.getChildCount(); i++) {
			if (block.getChildAt(i).getId() == id) {
				return block.getChildAt(i);
			}
		}
		return null;
	}

	private static void addTile(SendAssignmentActivity screen) {
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.notice_content));
		GridView grid = (GridView) screen.findViewById(R.id.notice_gridview);
		item(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.members_item_face).performClick();
	}

	private static void playVideoAfterWarning(Activity screen, String path) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(java.time.Duration.ZERO);
		Intent video = shadowOf(screen).getNextStartedActivity();
		assertEquals(path, video.getStringExtra("videoPath"));
		open(ClassSpaceVideoPlayActivity_2.class, video);
	}

	@SuppressWarnings("unchecked")
	private static String previewed(Activity screen, int index) {
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		open(PhotoPreviewActivity.class, preview);
		return ((ArrayList<PhotoModel>) preview.getExtras().getSerializable("photos")).get(index).getOriginalPath();
	}

	/** D1: the student's paged list, subject filter, load more, pull-down refresh with a renewed session. */
	@Test
	public void listPagesFiltersRefreshesAndRenewsSession() {
		AssignmentActivity screen = homework("zhangsan");
		SilderListView2 list = (SilderListView2) screen.findViewById(R.id.sliderLv);
		waitUntil("first page", () -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("两位数乘法练习", text(first, R.id.result_item_title));
		assertEquals("发布人：李老师", text(first, R.id.result_item_ms));
		assertEquals("08:00发布|2030-12-31 23:59前提交", text(first, R.id.result_item_name));
		assertEquals("/" + students(101), text(first, R.id.result_num_size));
		assertEquals(View.VISIBLE, first.findViewById(R.id.no_submission).getVisibility());

		scrollToEnd(list);
		waitUntil("second page", () -> rows(list) == 12);
		scrollToEnd(list);
		assertEquals("没有更多作业！", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.my_class_name).performClick();
		GridView subjects = (GridView) screen.findViewById(R.id.grade_subject);
		waitUntil("subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3);
		View maths = item(subjects, 2);
		assertEquals("数学", text(maths, R.id.grade_text));
		maths.findViewById(R.id.grade_text).performClick();
		waitUntil("maths only", () -> rows(list) == 5);
		assertEquals("数学", text(screen, R.id.class_name));

		for (JSONObject session : server.store.all("shop_sessions")) {
			server.store.remove("shop_sessions", session.optString("id"));
		}
		server.store.remove("homeworks", 6);
		pullDown(list);
		waitUntil("renewed and reloaded", () -> rows(list) == 4);
		assertEquals(1, server.store.all("shop_sessions").size());
	}

	/** D2: the teacher's text, images, voice, video and attachment, each opened. */
	@Test
	public void detailsShowAndOpenTheTeachersMedia() throws Exception {
		AssignmentActivity list = homework("zhangsan");
		mobileNetwork();
		AssignmentDetailsActivity details = details(list, 0);
		assertEquals("两位数乘法练习", text(details, R.id.result_item_title));
		assertEquals("提交时间：12-31 23:59前", text(details, R.id.result_item_ms));
		assertEquals("完成课本第12页练习题，拍照上传。", text(details, R.id.details_content));
		assertEquals(View.VISIBLE, details.findViewById(R.id.assignment_xie).getVisibility());

		GridView images = (GridView) details.findViewById(R.id.details_gridview);
		assertEquals(2, images.getAdapter().getCount());
		item(images, 1).findViewById(R.id.members_item_face).performClick();
		assertEquals(path("8002", "page13.png"), previewed(details, 1));

		assertEquals("1'15\"", text(details, R.id.send_add_audio_time));
		String voice = OverallSituation.IMAGEPATH + "download?resid=8003&name=explain.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(75000, 0));
		details.findViewById(R.id.send_add_audio_start).performClick();
		waitForService(MusicServer.class);
		assertArrayEquals(server.store.blob("8003"), Files.readAllBytes(new File(voice).toPath()));

		details.findViewById(R.id.iv_play).performClick();
		playVideoAfterWarning(details, path("8004", "steps.mp4"));

		ListView files = (ListView) details.findViewById(R.id.lv_info);
		assertEquals("exercise.pdf", text(item(files, 0), R.id.details_name));
		new File(OverallSituation.FILEPATH + "download?resid=8005&name=exercise.pdf").delete();
		tap(files, 0);
		dialog("当前为移动网络，是否继续下载附件？").findViewById(R.id.dialog_agree).performClick();
		waitUntil("attachment opened", () -> shadowOf(details).peekNextStartedActivity() != null);
		Intent open = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
	}

	/** D2: my graded work with stars and comment, the five-star list, and a notice marked read. */
	@Test
	public void detailsShowMyGradedWorkFiveStarListAndMarkRead() {
		AssignmentActivity list = homework("zhangsan");
		AssignmentDetailsActivity details = details(list, 1);
		View grading = mine(details, R.id.layout_score_stared);
		waitUntil("my work", () -> grading.getVisibility() == View.VISIBLE);
		assertEquals("我的作业", text(details, R.id.assignment_name));
		assertEquals("李老师 批改于2026-03-09 21:00", text(grading, R.id.stared_teachername));
		assertEquals("背得很熟", text(grading, R.id.stared_comment));
		View stars = grading.findViewById(R.id.starScore_stared);
		int[] ids = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 4 ? R.drawable.star1 : R.drawable.star,
					shadowOf(((ImageView) stars.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
		}
		assertEquals(View.GONE, mine(details, R.id.btnReSubmitWork).getVisibility());
		View mine = item((ListView) details.findViewById(R.id.send_myzuoye), 0);
		assertEquals("张三", text(mine, R.id.name));
		assertEquals("会背了。", text(mine, R.id.details_content));
		assertEquals("40\"", text(mine, R.id.send_add_audio_time));

		waitUntil("five-star entry", () -> text(details, R.id.assignment_tx).equals("五星作业(1)"));
		details.findViewById(R.id.assignment_tx).performClick();
		AssignmentClassDetailsActivity fiveStars = next(details, AssignmentClassDetailsActivity.class);
		ListView work = (ListView) fiveStars.view.findViewById(R.id.sliderLv);
		waitUntil("five-star tab", () -> text(fiveStars, R.id.submission_yi).equals("五星作业(1)") && rows(work) == 1);
		assertEquals("王小明", text(row(work, 0), R.id.name));

		fiveStars.finish();
		details.finish();
		AssignmentDetailsActivity notice = details(list, 3);
		assertEquals(View.GONE, notice.findViewById(R.id.result_item_ms).getVisibility());
		waitUntil("marked read", () -> server.store.get("homework_reads", "4-10001") != null);
	}

	/** D4: classmates' submitted and not-submitted work, profiles, images, voice and video. */
	@Test
	public void classmatesWorkTabsProfilesAndMedia() throws Exception {
		AssignmentActivity list = homework("zhangsan");
		mobileNetwork();
		AssignmentDetailsActivity details = details(list, 2);
		int classmates = students(101) - 1;
		waitUntil("classmates entry", () -> text(details, R.id.assignment_tx).equals("同学作业(2/" + classmates + ")"));
		details.findViewById(R.id.assignment_tx).performClick();
		AssignmentClassDetailsActivity screen = next(details, AssignmentClassDetailsActivity.class);
		ListView work = (ListView) screen.view.findViewById(R.id.sliderLv);
		GridView missing = (GridView) screen.view2.findViewById(R.id.grade_user);
		try {
			waitUntil("both tabs", () -> text(screen, R.id.submission_yi).equals("已提交(3)")
				&& text(screen, R.id.submission_wei).equals("未提交(" + (classmates - 2) + ")") && missing.getAdapter() != null);
		} catch (AssertionError e) {
			System.out.println("DBG tabs " + text(screen, R.id.submission_yi) + " " + text(screen, R.id.submission_wei) + " " + missing.getAdapter() + " " + ShadowToast.getTextOfLatestToast());
			throw e;
		}

		View video = row(work, 0), graded = row(work, 1);
		assertEquals("刘小红", text(video, R.id.name));
		assertEquals("王小明", text(graded, R.id.name));
		assertEquals("很好", text(graded, R.id.stared_comment));
		graded.findViewById(R.id.face).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactFriendInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(10051, profile.getIntExtra("userid", 0));

		graded.findViewById(R.id.details_iamge).performClick();
		assertEquals(path("8001", "page12.png"), previewed(screen, 0));

		String voice = OverallSituation.IMAGEPATH + "download?resid=8003&name=explain.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(30000, 0));
		graded.findViewById(R.id.send_add_audio_start).performClick();
		waitForService(MusicServer.class);

		video.findViewById(R.id.iv_play).performClick();
		playVideoAfterWarning(screen, path("8004", "steps.mp4"));

		assertEquals("陈小刚", text(item(missing, 0), R.id.members_item_name));
		tap(missing, 0);
		assertEquals(10053, shadowOf(screen).getNextStartedActivity().getIntExtra("userid", 0));
	}

	/** D3 and D5: a teacher publishes homework with subject, classes, deadline, switches and a photo. */
	@Test
	public void teacherPublishesHomework() throws Exception {
		AssignmentActivity list = homework("liteacher");
		assertEquals(View.VISIBLE, list.findViewById(R.id.th_no_class).getVisibility());
		list.findViewById(R.id.assignment_add).performClick();
		SendAssignmentActivity send = next(list, SendAssignmentActivity.class);
		assertEquals("发作业", text(send, R.id.main_header_name));
		assertEquals("语文", text(send, R.id.assignment_subject));
		((EditText) send.findViewById(R.id.notice_title)).setText("古诗两首");
		((EditText) send.findViewById(R.id.notice_content)).setText("背诵并默写。");
		send.findViewById(R.id.assignment_add).performClick();
		waitUntil("no class refused", () -> "请选择班级".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.findViewById(R.id.assignment_add).isEnabled());

		send.findViewById(R.id.subject_layout).performClick();
		SendAssignmentSubjectActivity subject = next(send, SendAssignmentSubjectActivity.class);
		ListView subjects = (ListView) subject.findViewById(R.id.group_list);
		assertEquals("数学", subjects.getAdapter().getItem(1));
		tap(subjects, 1);
		assertEquals("数学", text(send, R.id.assignment_subject));
		send.findViewById(R.id.subject_layout).performClick();
		tap((ListView) next(send, SendAssignmentSubjectActivity.class).findViewById(R.id.group_list), 0);

		send.findViewById(R.id.class_layout).performClick();
		SendAssignmentClassActivity classes = next(send, SendAssignmentClassActivity.class);
		ListView classList = (ListView) classes.findViewById(R.id.notice_user_list);
		TextView ok = (TextView) classes.findViewById(R.id.notice_user_add);
		assertEquals(2, classList.getAdapter().getCount());
		assertFalse(ok.isEnabled());
		item(classList, 1).findViewById(R.id.user_layout).performClick();
		assertEquals("确定(1)", ok.getText().toString());
		classes.findViewById(R.id.notice_user_whole).performClick();
		assertEquals("确定(2)", ok.getText().toString());
		ok.performClick();
		assertEquals("三年级 2班,一年级 1班,", text(send, R.id.class_subject));

		send.findViewById(R.id.time_relative).performClick();
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<View> views = new ArrayList<>();
		picker.findViewsWithText(views, "确定", View.FIND_VIEWS_WITH_TEXT);
		NumberPicker year = findYear(picker);
		year.setValue(year.getValue() + 1);
		views.get(0).performClick();
		Calendar deadline = Calendar.getInstance();
		deadline.add(Calendar.YEAR, 1);
		String closing = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(deadline.getTime()) + " 23:59";
		assertEquals(closing + "之前", text(send, R.id.time_time));
		send.findViewById(R.id.look_homework).performClick();

		addTile(send);
		send.findViewById(R.id.camera_bt).performClick();
		CameraActivity camera = next(send, CameraActivity.class);
		camera.findViewById(R.id.camera_shutter).performClick();
		GridView photos = (GridView) send.findViewById(R.id.notice_gridview);
		waitUntil("photo taken", () -> photos.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());

		send.findViewById(R.id.assignment_add).performClick();
		waitUntil("published", send::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		JSONObject hw = null;
		for (JSONObject h : server.store.where("homeworks", "title", "古诗两首")) {
			hw = h;
		}
		assertEquals(1, hw.getInt("subjectid"));
		assertEquals("[101,102]", hw.getJSONArray("classids").toString());
		assertEquals("背诵并默写。", hw.getString("content"));
		assertEquals(closing, hw.getString("closing_time"));
		assertTrue(hw.getBoolean("must_submit"));
		assertFalse(hw.getBoolean("allow_watch"));
		JSONObject image = hw.getJSONArray("images").getJSONObject(0);
		assertEquals(20001, server.store.get("files", image.getString("resid")).getInt("userid"));
		assertTrue(server.store.get("files", image.getString("logo")) != null);
	}

	private static NumberPicker findYear(View view) {
		if (view instanceof NumberPicker) {
			return (NumberPicker) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				NumberPicker found = findYear(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** D3: a student submits text, photos from the album (nine at most) and a voice clip. */
	@Test
	public void studentSubmitsTextPhotosAndVoice() throws Exception {
		AssignmentActivity list = homework("zhangsan");
		AssignmentDetailsActivity details = details(list, 0);
		details.findViewById(R.id.assignment_xie).performClick();
		SendAssignmentActivity send = next(details, SendAssignmentActivity.class);
		assertEquals("做作业", text(send, R.id.main_header_name));
		((EditText) send.findViewById(R.id.notice_content)).setText("第1题答案是36。");
		addTile(send);
		assertEquals(View.VISIBLE, send.findViewById(R.id.record_bt).getVisibility());
		send.findViewById(R.id.photo_album_bt).performClick();
		pickPhotos(send, 10);
		GridView photos = (GridView) send.findViewById(R.id.notice_gridview);
		waitUntil("nine photos", () -> photos.getAdapter().getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing());
		record(send, 3);
		assertEquals("3\"", text(send, R.id.send_add_audio_time));

		send.findViewById(R.id.assignment_add).performClick();
		waitUntil("submitted", send::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(details.isFinishing());
		JSONObject mine = server.store.get("homework_submits", "1-10001");
		assertEquals("第1题答案是36。", mine.getString("content"));
		JSONArray images = mine.getJSONArray("images");
		assertEquals(9, images.length());
		assertTrue(server.store.get("files", images.getJSONObject(8).getString("logo")) != null);
		assertEquals(3, mine.getJSONArray("audios").getJSONObject(0).getInt("duration"));
		assertEquals(View.VISIBLE, row((ListView) list.findViewById(R.id.sliderLv), 0).findViewById(R.id.submission).getVisibility());
	}

	/** D3: a resubmission starts from my work; the photo gives way to a recorded video, the voice stays. */
	@Test
	public void studentResubmitsWithVideo() throws Exception {
		AssignmentActivity list = homework("zhangsan");
		AssignmentDetailsActivity details = details(list, 2);
		View resubmit = mine(details, R.id.btnReSubmitWork);
		waitUntil("resubmit", () -> resubmit.getVisibility() == View.VISIBLE);
		resubmit.performClick();
		SendAssignmentActivity send = next(details, SendAssignmentActivity.class);
		EditText content = (EditText) send.findViewById(R.id.notice_content);
		GridView photos = (GridView) send.findViewById(R.id.notice_gridview);
		waitUntil("my work filled in", () -> content.getText().toString().equals("读了三遍。") && photos.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, send.findViewById(R.id.send_add_audio_content).getVisibility());
		item(photos, 0).findViewById(R.id.members_item_delete).performClick();
		idle(java.time.Duration.ZERO);
		content.setText("读了三遍，录了视频。");
		addTile(send);
		send.findViewById(R.id.record_bt).performClick();
		Intent recording = shadowOf(send).getNextStartedActivity();
		RecordVideoActivity recorder = open(RecordVideoActivity.class, recording);
		recorder.findViewById(R.id.camera_shutter).performClick();
		Intent video = shadowOf(recorder).getResultIntent();
		String path = video.getStringExtra("videoPath");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		ShadowMediaMetadataRetriever.addFrame(path, -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(send).receiveResult(recording, Activity.RESULT_OK, video);
		assertEquals(View.VISIBLE, send.findViewById(R.id.fl_video).getVisibility());

		send.findViewById(R.id.assignment_add).performClick();
		waitUntil("resubmitted", send::isFinishing);
		JSONObject mine = server.store.get("homework_submits", "3-10001");
		assertEquals("读了三遍，录了视频。", mine.getString("content"));
		assertEquals(0, mine.getJSONArray("images").length());
		assertEquals("8003", mine.getJSONArray("audios").getJSONObject(0).getString("resid"));
		JSONObject clip = mine.getJSONArray("videos").getJSONObject(0);
		assertEquals(new File(path).getName(), server.store.get("files", clip.getString("resid")).getString("name"));
		assertTrue(server.store.get("files", clip.getString("logo")).getString("name").startsWith("thumb_"));
	}

	/** D3: the editor's own checks: empty work, voice length, microphone, one clip, server refusal, leaving. */
	@Test
	public void submitRulesAndLeaving() {
		AssignmentActivity list = homework("zhangsan");
		AssignmentDetailsActivity details = details(list, 0);
		details.findViewById(R.id.assignment_xie).performClick();
		SendAssignmentActivity send = next(details, SendAssignmentActivity.class);
		send.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog("确定放弃编辑作业吗？").findViewById(R.id.dialog_refuse).performClick();
		assertFalse(send.isFinishing());

		send.findViewById(R.id.assignment_add).performClick();
		dialog("请输入作业内容或添加图片、语音、视频。");
		assertTrue(send.findViewById(R.id.assignment_add).isEnabled());

		record(send, 0);
		assertEquals("语音长度少于1秒，请重新录音。", ShadowToast.getTextOfLatestToast());
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				return 0;
			}
		});
		send.findViewById(R.id.send_add_audio).performClick();
		send.findViewById(R.id.audio_start).performClick();
		assertEquals("录音权限没有开启。", ShadowToast.getTextOfLatestToast());
		ShadowAudioRecord.clearSource();
		record(send, 2);
		send.findViewById(R.id.send_add_audio).performClick();
		assertEquals("最多录制1条语音", ShadowToast.getTextOfLatestToast());

		server.store.remove("homeworks", 1);
		send.findViewById(R.id.assignment_add).performClick();
		waitUntil("refused", () -> "网络超时！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.findViewById(R.id.assignment_add).isEnabled());
		assertTrue(server.store.get("homework_submits", "1-10001") == null);

		send.findViewById(R.id.main_header_back).performClick();
		dialog("确定放弃编辑作业吗？").findViewById(R.id.dialog_agree).performClick();
		assertTrue(send.isFinishing());
	}
}
