/*
 * Robolectric tests that drive the homework screens against the fake server: paging, filtering and
 * refreshing the list, viewing details and media, classmates' work, a teacher publishing, a
 * student submitting and resubmitting, submit errors, login redirects and stopping playback on
 * leaving. Each test logs in through homework() and moves between screens by clicking views and
 * taking the next started activity. It waits with waitUntil for the asynchronous loads, then
 * checks both the widgets and the rows the server store holds. The private helpers cover the
 * list's header offset, scroll and pull-to-refresh gestures, and registering media with the
 * shadows.
 */
package com.syderen.homework;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;
import com.dalrilio.CameraActivity;
import com.dalrilio.RecordVideoActivity;
import com.dalrilio.assignment.*;
import com.dalrilio.contacts.ContactFriendInfoActivity;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.renlelin.animation.SilderListView2;
import com.renlelin.guard.MusicServer;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.ClassSpaceVideoPlayActivity_2;
import com.syderen.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

public class HomeworkTest extends HomeworkBase {
	/**
	 * Relative path used twice: appended to OverallSituation.IMAGEPATH it gives the local voice
	 * file, and it is registered with ShadowMediaPlayer. Resid 8003 is the blob the downloaded
	 * file is compared with.
	 */
	private static final String VOICE = "download?resid=8003&name=explain.wav";

	private AssignmentActivity homework(String account) {
		return entry(account, "作业", AssignmentActivity.class);
	}

	/** Rows of the list without its pull-down header and load-more footer. */
	private static int rows(ListView list) {
		// The adapter count includes one header and one footer. A full page of 10 homeworks gives
		// a count of 12, and this returns 10.
		return list.getAdapter().getCount() - 2;
	}

	private static View row(ListView list, int i) {
		// Skips the header: row 0 is adapter position 1.
		return item(list, i + 1);
	}

	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		// Measuring and laying out at the list's own size applies the new selection now, rather
		// than waiting for a layout pass the test never runs.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static void scrollToEnd(SilderListView2 list) {
		// count − 2 is the last homework row, because count − 1 is the footer. The test relies on
		// the idle callback afterwards to start loading the next page.
		scrollTo(list, list.getCount() - 2);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void pullDown(ListView list) {
		// Starts from the first row and scrolls past the top, so the drag begins with the list at
		// its head.
		scrollTo(list, 1);
		list.scrollListBy(-10000);
		long t = SystemClock.uptimeMillis();
		// One gesture sharing time t: press at y 10, drag to y 800 (790 px downward), release
		// there. The list takes this as a pull-down.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	/** Opens the homework of that row of the first page. */
	private AssignmentDetailsActivity details(AssignmentActivity screen, int row) {
		ListView list = find(screen, R.id.sliderLv);
		// Clicking before the first page arrives would hit no homework row.
		waitUntil("homework list", () -> rows(list) == 10);
		// Adds 1 to skip the header, matching row().
		shadowOf(list).performItemClick(row + 1);
		AssignmentDetailsActivity details = next(screen, AssignmentDetailsActivity.class);
		// An empty title means the details request has not returned yet.
		waitUntil("details", () -> !text(details, R.id.result_item_title).isEmpty());
		return details;
	}

	private SendAssignmentActivity editor(AssignmentActivity screen, int row) {
		AssignmentDetailsActivity details = details(screen, row);
		click(details, R.id.assignment_xie);
		return next(details, SendAssignmentActivity.class);
	}

	/** The details screen's own view of "my work" (its list rows reuse the ids). */
	private static View mine(Activity details, int id) {
		// Searches only the direct children of the block that holds send_myzuoye. A plain
		// findViewById could return a same-id view inside a list row. Returns null when no direct
		// child has the id.
		ViewGroup block = (ViewGroup) details.findViewById(R.id.send_myzuoye).getParent();
		for (int i = 0; i < block.getChildCount(); i++) {
			if (block.getChildAt(i).getId() == id) {
				return block.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the editor's "add picture" cell while typing in the text. */
	private static void addTile(SendAssignmentActivity screen) {
		// Gives the content field focus first, so the tap happens while text input is active.
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.notice_content));
		GridView grid = find(screen, R.id.notice_gridview);
		// The grid's last cell is the add-picture cell.
		click(item(grid, grid.getAdapter().getCount() - 1), R.id.members_item_face);
	}

	private static void playVideoAfterWarning(Activity screen, String path) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the confirm click posted, so the player activity has been started before
		// next() looks for it.
		idle(Duration.ZERO);
		assertEquals(path, next(screen, ClassSpaceVideoPlayActivity_2.class).getIntent().getStringExtra("videoPath"));
	}

	private static String previewed(Activity screen, int index) {
		List<?> photos = (List<?>) next(screen, PhotoPreviewActivity.class).getIntent().getSerializableExtra("photos");
		return ((PhotoModel) photos.get(index)).getOriginalPath();
	}

	private static void playVoice(View button, int seconds) {
		// Gives the local data source a duration of seconds × 1000 ms before the click, so the
		// shadow player can prepare that file.
		ShadowMediaPlayer.addMediaInfo(toDataSource(OverallSituation.IMAGEPATH + VOICE), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		button.performClick();
	}

	/** D1: paged list, subject filter, load more, refresh with a renewed session. */
	@Test
	public void listPagesFiltersRefreshesAndRenewsSession() {
		AssignmentActivity screen = homework("zhangsan");
		SilderListView2 list = find(screen, R.id.sliderLv);
		// The first page holds 10 homeworks. Scrolling to the end loads 2 more (12 rows), and a
		// second scroll finds none and shows the toast.
		waitUntil("first page", () -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("两位数乘法练习", text(first, R.id.result_item_title));
		assertEquals("08:00发布|2030-12-31 23:59前提交", text(first, R.id.result_item_name));
		// The denominator is the count of students in class 101 in the store.
		assertEquals("/" + students(101), text(first, R.id.result_num_size));
		assertTrue(visible(first.findViewById(R.id.no_submission)));
		scrollToEnd(list);
		waitUntil("second page", () -> rows(list) == 12);
		scrollToEnd(list);
		assertEquals("没有更多作业！", toast());

		click(screen, R.id.my_class_name);
		GridView subjects = find(screen, R.id.grade_subject);
		// Waiting for more than two cells means the subjects beyond the fixed first entry have
		// loaded. Position 0 is the all-subjects cell, and position 2 is maths.
		waitUntil("subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 2);
		assertEquals("全部科目", text(item(subjects, 0), R.id.grade_text));
		assertEquals("数学", text(item(subjects, 2), R.id.grade_text));
		click(item(subjects, 2), R.id.grade_text);
		waitUntil("maths only", () -> rows(list) == 5);
		assertEquals("数学", text(screen, R.id.class_name));

		// Dropping every session forces the refresh to renew one. Removing homework 6 makes the
		// filtered list fall from 5 to 4 rows only if the refresh really fetched again.
		store.all("shop_sessions").forEach(session -> store.remove("shop_sessions", session.optString("id")));
		store.remove("homeworks", 6);
		pullDown(list);
		waitUntil("renewed and reloaded", () -> rows(list) == 4);
		assertEquals(1, store.all("shop_sessions").size());
	}

	/** D2: the teacher's text, images, voice, video and attachment. */
	@Test
	public void detailsShowAndOpenTheTeachersMedia() throws Exception {
		// A mobile network makes the attachment tap ask before downloading.
		mobileNetwork();
		AssignmentDetailsActivity details = details(homework("zhangsan"), 0);
		assertEquals("提交时间：12-31 23:59前", text(details, R.id.result_item_ms));
		assertEquals("完成课本第12页练习题，拍照上传。", text(details, R.id.details_content));
		click(item(find(details, R.id.details_gridview), 1), R.id.members_item_face);
		assertEquals(path("8002", "page13.png"), previewed(details, 1));

		// 1'15" is 75 seconds, the same duration playVoice registers below.
		assertEquals("1'15\"", text(details, R.id.send_add_audio_time));
		playVoice(details.findViewById(R.id.send_add_audio_start), 75);
		waitForService(MusicServer.class);
		// The played file on disk must match the store's blob for resid 8003, which proves the
		// voice was downloaded before playback.
		assertArrayEquals(store.blob("8003"), Files.readAllBytes(new File(OverallSituation.IMAGEPATH + VOICE).toPath()));
		click(details, R.id.iv_play);
		playVideoAfterWarning(details, path("8004", "steps.mp4"));

		ListView files = find(details, R.id.lv_info);
		assertEquals("exercise.pdf", text(item(files, 0), R.id.details_name));
		// Deleting any local copy forces a download, and so the mobile-data prompt.
		new File(OverallSituation.FILEPATH + "download?resid=8005&name=exercise.pdf").delete();
		tap(files, 0);
		click(dialog("当前为移动网络，是否继续下载附件？"), R.id.dialog_agree);
		// peek waits without taking the intent. The following getNextStartedActivity then takes
		// it.
		waitUntil("attachment opened", () -> shadowOf(details).peekNextStartedActivity() != null);
		assertEquals("application/pdf", shadowOf(details).getNextStartedActivity().getType());
	}

	/** D2 after D4: back from the classmates' work, the details screen's downloads reach it again. */
	@Test
	public void detailsDownloadsAfterClassmatesWork() {
		mobileNetwork();
		AssignmentDetailsActivity details = details(homework("zhangsan"), 0);
		waitUntil("classmates entry", () -> text(details, R.id.assignment_tx).startsWith("同学作业"));
		click(details, R.id.assignment_tx);
		back(next(details, AssignmentClassDetailsActivity.class));
		// Both local files are deleted, so after the classmates' screen returns both downloads
		// must run again.
		new File(OverallSituation.FILEPATH + "download?resid=8005&name=exercise.pdf").delete();
		new File(OverallSituation.IMAGEPATH + VOICE).delete();
		tap(find(details, R.id.lv_info), 0);
		click(dialog("当前为移动网络，是否继续下载附件？"), R.id.dialog_agree);
		waitUntil("attachment opened", () -> shadowOf(details).peekNextStartedActivity() != null);
		assertEquals("application/pdf", shadowOf(details).getNextStartedActivity().getType());
		playVoice(details.findViewById(R.id.send_add_audio_start), 75);
		waitForService(MusicServer.class);
	}

	/** D2: my graded work, the five-star list, a notice marked read. */
	@Test
	public void detailsShowMyGradedWorkFiveStarListAndMarkRead() {
		AssignmentActivity list = homework("zhangsan");
		AssignmentDetailsActivity details = details(list, 1);
		// Uses mine() because the list rows of my work reuse these ids.
		View grading = mine(details, R.id.layout_score_stared);
		waitUntil("my work", () -> visible(grading));
		assertEquals("李老师 批改于2026-03-09 21:00", text(grading, R.id.stared_teachername));
		assertEquals("背得很熟", text(grading, R.id.stared_comment));
		// Checking the fourth and fifth stars pins where the drawn rating changes from star1 to
		// star.
		assertEquals(R.drawable.star1, shadowOf(((ImageView) grading.findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star, shadowOf(((ImageView) grading.findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, mine(details, R.id.btnReSubmitWork).getVisibility());
		View work = item(find(details, R.id.send_myzuoye), 0);
		assertEquals("会背了。", text(work, R.id.details_content));
		assertEquals("40\"", text(work, R.id.send_add_audio_time));

		waitUntil("five-star entry", () -> text(details, R.id.assignment_tx).equals("五星作业(1)"));
		click(details, R.id.assignment_tx);
		AssignmentClassDetailsActivity fiveStars = next(details, AssignmentClassDetailsActivity.class);
		// Looked up under the screen's view field, not the activity.
		ListView best = (ListView) fiveStars.view.findViewById(R.id.sliderLv);
		waitUntil("five-star tab", () -> text(fiveStars, R.id.submission_yi).equals("五星作业(1)") && rows(best) == 1);
		assertEquals("王小明", text(row(best, 0), R.id.name));

		fiveStars.finish();
		details.finish();
		// Row 3's details hide the deadline line. Opening them must leave a read row keyed
		// "homework id-user id", the same form as the submit keys used below.
		assertEquals(View.GONE, details(list, 3).findViewById(R.id.result_item_ms).getVisibility());
		waitUntil("marked read", () -> store.get("homework_reads", "4-10001") != null);
	}

	/** D4: classmates' submitted and missing work, profiles and media. */
	@Test
	public void classmatesWorkTabsProfilesAndMedia() throws Exception {
		mobileNetwork();
		AssignmentDetailsActivity details = details(homework("zhangsan"), 2);
		// The student is not counted as a classmate. With 2 submitted, the missing tab shows
		// classmates − 2.
		int classmates = students(101) - 1;
		waitUntil("classmates entry and my work", () -> text(details, R.id.assignment_tx).equals("同学作业(2/" + classmates + ")")
				&& visible(details.findViewById(R.id.send_myzuoye)));
		click(details, R.id.assignment_tx);
		AssignmentClassDetailsActivity screen = next(details, AssignmentClassDetailsActivity.class);
		ListView work = (ListView) screen.view.findViewById(R.id.sliderLv);
		GridView missing = (GridView) screen.view2.findViewById(R.id.grade_user);
		waitUntil("submitted tab", () -> text(screen, R.id.submission_yi).equals("已提交(3)"));
		waitUntil("missing tab", () -> missing.getAdapter() != null);
		assertEquals("未提交(" + (classmates - 2) + ")", text(screen, R.id.submission_wei));

		// Row 0 holds the video submission, and row 1 the graded one with face, image and voice.
		View video = row(work, 0), graded = row(work, 1);
		click(graded, R.id.face);
		assertEquals(10051, next(screen, ContactFriendInfoActivity.class).getIntent().getIntExtra("userid", 0));
		click(graded, R.id.details_iamge);
		assertEquals(path("8001", "page12.png"), previewed(screen, 0));
		playVoice(graded.findViewById(R.id.send_add_audio_start), 30);
		waitForService(MusicServer.class);
		click(video, R.id.iv_play);
		playVideoAfterWarning(screen, path("8004", "steps.mp4"));

		tap(missing, 0);
		int userid = next(screen, ContactFriendInfoActivity.class).getIntent().getIntExtra("userid", 0);
		// The pupil opened from the missing tab must be in class 101 and have no submit row for
		// homework 3.
		assertTrue(store.get("users", userid).getInt("classid") == 101 && store.get("homework_submits", "3-" + userid) == null);
	}

	/** D3, D5: a teacher publishes with subject, classes, deadline, switch, photo. */
	@Test
	public void teacherPublishesHomework() throws Exception {
		AssignmentActivity list = homework("liteacher");
		// The teacher account starts on the no-class view.
		assertTrue(visible(list.findViewById(R.id.th_no_class)));
		click(list, R.id.assignment_add);
		SendAssignmentActivity send = next(list, SendAssignmentActivity.class);
		type(send, R.id.notice_title, "古诗两首");
		type(send, R.id.notice_content, "背诵并默写。");
		click(send, R.id.assignment_add);
		// Sending before choosing a class is refused, so nothing reaches the store yet.
		waitUntil("no class refused", () -> "请选择班级".equals(toast()));

		// Picks maths, then position 0. The last pick wins, and it is stored as subjectid 1 at the
		// end.
		for (int subject : new int[] {1, 0}) {
			click(send, R.id.subject_layout);
			tap(find(next(send, SendAssignmentSubjectActivity.class), R.id.group_list), subject);
			assertEquals(subject == 1 ? "数学" : "语文", text(send, R.id.assignment_subject));
		}
		click(send, R.id.class_layout);
		SendAssignmentClassActivity classes = next(send, SendAssignmentClassActivity.class);
		ListView classList = find(classes, R.id.notice_user_list);
		TextView ok = find(classes, R.id.notice_user_add);
		// Confirm stays disabled until a class is ticked. One row makes it (1), and select-all
		// makes it (2).
		assertFalse(ok.isEnabled());
		click(item(classList, 1), R.id.user_layout);
		assertEquals("确定(1)", ok.getText().toString());
		click(classes, R.id.notice_user_whole);
		assertEquals("确定(2)", ok.getText().toString());
		ok.performClick();
		assertEquals("三年级 2班,一年级 1班,", text(send, R.id.class_subject));

		click(send, R.id.time_relative);
		ArrayList<View> buttons = new ArrayList<>();
		// Finds the date dialog's confirm button. The first child of its grandparent holds the
		// pickers, and picker 0 is the year.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, "确定", View.FIND_VIEWS_WITH_TEXT);
		ViewGroup pickers = (ViewGroup) ((ViewGroup) buttons.get(0).getParent().getParent()).getChildAt(0);
		NumberPicker year = (NumberPicker) pickers.getChildAt(0);
		year.setValue(year.getValue() + 1);
		buttons.get(0).performClick();
		String closing = text(send, R.id.time_time).replace("之前", "");
		// The deadline keeps 23:59 and takes the raised year. The text must equal the stored
		// closing_time.
		assertTrue(closing.startsWith(year.getValue() + "-") && closing.endsWith(" 23:59"));
		// This single switch tap is what the must_submit and allow_watch checks at the end depend
		// on.
		click(send, R.id.look_homework);

		addTile(send);
		click(send, R.id.camera_bt);
		click(next(send, CameraActivity.class), R.id.camera_shutter);
		GridView photos = find(send, R.id.notice_gridview);
		// Count 2 is one photo plus the add cell. The closed dialog means processing has finished.
		waitUntil("photo taken", () -> photos.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		click(send, R.id.assignment_add);
		waitUntil("published", send::isFinishing);
		assertEquals("发送成功！", toast());
		JSONObject hw = store.where("homeworks", "title", "古诗两首").get(0);
		assertEquals(1, hw.getInt("subjectid"));
		assertEquals("[101,102]", hw.getJSONArray("classids").toString());
		assertEquals(closing, hw.getString("closing_time"));
		assertTrue(hw.getBoolean("must_submit") && !hw.getBoolean("allow_watch"));
		// The uploaded picture's logo file row must belong to user 20001.
		assertEquals(20001, store.get("files", hw.getJSONArray("images").getJSONObject(0).getString("logo")).getInt("userid"));
	}

	/** D3: a student submits text, album photos (nine at most) and a voice clip. */
	@Test
	public void studentSubmitsTextPhotosAndVoice() throws Exception {
		AssignmentActivity list = homework("zhangsan");
		SendAssignmentActivity send = editor(list, 0);
		type(send, R.id.notice_content, "第1题答案是36。");
		addTile(send);
		assertTrue(visible(send.findViewById(R.id.record_bt)));
		click(send, R.id.photo_album_bt);
		// Ten photos are offered, but at most nine are kept.
		pickPhotos(send, 10);
		GridView photos = find(send, R.id.notice_gridview);
		// The grid shows 10 cells while the store later gets 9 images, so one cell is not a photo.
		waitUntil("nine photos", () -> photos.getAdapter().getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing());
		record(send, 3);
		assertEquals("3\"", text(send, R.id.send_add_audio_time));

		click(send, R.id.assignment_add);
		waitUntil("submitted", send::isFinishing);
		assertEquals("发送成功！", toast());
		JSONObject mine = store.get("homework_submits", "1-10001");
		assertEquals("第1题答案是36。", mine.getString("content"));
		assertEquals(9, mine.getJSONArray("images").length());
		assertEquals(3, mine.getJSONArray("audios").getJSONObject(0).getInt("duration"));
		// Back on the list, row 0 now shows the submitted marker.
		assertTrue(visible(row(find(list, R.id.sliderLv), 0).findViewById(R.id.submission)));
	}

	/** D3: resubmitting my work: the photo gives way to a video, the voice stays. */
	@Test
	public void studentResubmitsWithVideo() throws Exception {
		AssignmentDetailsActivity details = details(homework("zhangsan"), 2);
		View resubmit = mine(details, R.id.btnReSubmitWork);
		waitUntil("resubmit", () -> visible(resubmit));
		resubmit.performClick();
		SendAssignmentActivity send = next(details, SendAssignmentActivity.class);
		EditText content = find(send, R.id.notice_content);
		GridView photos = find(send, R.id.notice_gridview);
		// The editor is prefilled from my earlier work: its text, and one photo plus the add cell,
		// so a count of 2.
		waitUntil("my work filled in", () -> content.getText().toString().equals("读了三遍。") && photos.getAdapter().getCount() == 2);
		assertTrue(visible(send.findViewById(R.id.send_add_audio_content)));
		click(item(photos, 0), R.id.members_item_delete);
		// Lets the posted delete finish before the text changes.
		idle(Duration.ZERO);
		content.setText("读了三遍，录了视频。");
		addTile(send);
		click(send, R.id.record_bt);
		Intent recording = shadowOf(send).getNextStartedActivity();
		// Opens the recorder with the very intent the editor started, so its result can be
		// returned against that request.
		RecordVideoActivity recorder = open(RecordVideoActivity.class, recording);
		click(recorder, R.id.camera_shutter);
		Intent video = shadowOf(recorder).getResultIntent();
		String path = video.getStringExtra("videoPath");
		// The duration of 8000 ms and a frame at any time (-1) let the editor read the clip's
		// length and thumbnail from the shadow retriever.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		ShadowMediaMetadataRetriever.addFrame(path, -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(send).receiveResult(recording, Activity.RESULT_OK, video);
		assertTrue(visible(send.findViewById(R.id.fl_video)));

		click(send, R.id.assignment_add);
		waitUntil("resubmitted", send::isFinishing);
		JSONObject mine = store.get("homework_submits", "3-10001");
		assertEquals("读了三遍，录了视频。", mine.getString("content"));
		assertEquals(0, mine.getJSONArray("images").length());
		// The earlier voice, resid 8003, is kept without being recorded again.
		assertEquals("8003", mine.getJSONArray("audios").getJSONObject(0).getString("resid"));
		JSONObject clip = mine.getJSONArray("videos").getJSONObject(0);
		assertEquals(new File(path).getName(), store.get("files", clip.getString("resid")).getString("name"));
		// The video's logo is a separately uploaded thumbnail whose name starts with thumb_.
		assertTrue(store.get("files", clip.getString("logo")).getString("name").startsWith("thumb_"));
	}

	/** D3: empty work, short voice, no microphone, one clip, refusal, leaving. */
	@Test
	public void submitRulesAndLeaving() {
		SendAssignmentActivity send = editor(homework("zhangsan"), 0);
		back(send);
		// Refusing the leave prompt keeps the editor open.
		click(dialog("确定放弃编辑作业吗？"), R.id.dialog_refuse);
		assertFalse(send.isFinishing());
		click(send, R.id.assignment_add);
		dialog("请输入作业内容或添加图片、语音、视频。");
		// The send button stays enabled after the empty-work dialog.
		assertTrue(send.findViewById(R.id.assignment_add).isEnabled());

		// Zero seconds triggers the too-short message.
		record(send, 0);
		assertEquals("语音长度少于1秒，请重新录音。", toast());
		// A source that returns 0 bytes makes starting a recording report the missing microphone
		// permission. clearSource restores normal recording for the next steps.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				return 0;
			}
		});
		click(send, R.id.send_add_audio);
		click(send, R.id.audio_start);
		assertEquals("录音权限没有开启。", toast());
		ShadowAudioRecord.clearSource();
		// After one 2-second clip, adding a second voice is refused.
		record(send, 2);
		click(send, R.id.send_add_audio);
		assertEquals("最多录制1条语音", toast());

		// Without homework 1 the server refuses the submit. The button comes back and no submit
		// row is written.
		store.remove("homeworks", 1);
		click(send, R.id.assignment_add);
		waitUntil("refused", () -> "网络超时！".equals(toast()));
		assertTrue(send.findViewById(R.id.assignment_add).isEnabled());
		assertNull(store.get("homework_submits", "1-10001"));
		click(send, R.id.send_add_audio_del);
		type(send, R.id.notice_content, "第1题答案是36。");
		// With the server stopped, the same submit ends in the network-error toast.
		server.stop();
		click(send, R.id.assignment_add);
		waitUntil("network error", () -> "网络错误。".equals(toast()));
		assertTrue(send.findViewById(R.id.assignment_add).isEnabled());
		click(send, R.id.main_header_back);
		click(dialog("确定放弃编辑作业吗？"), R.id.dialog_agree);
		assertTrue(send.isFinishing());
	}

	/** Every homework screen opened without a login goes to the login screen. */
	@Test
	public void screensWithoutLoginGoToLogin() {
		closeWithoutLogin(AssignmentActivity.class, AssignmentClassDetailsActivity.class, AssignmentDetailsActivity.class,
				SendAssignmentActivity.class, SendAssignmentClassActivity.class, SendAssignmentSubjectActivity.class);
	}

	/** D4: a reused row shows no other pupil's grading; a refresh to no work and back. */
	@Test
	public void classmatesWorkRowsAndRefresh() throws Exception {
		AssignmentDetailsActivity details = details(homework("zhangsan"), 2);
		waitUntil("classmates entry and my work", () -> text(details, R.id.assignment_tx).startsWith("同学作业(")
				&& visible(details.findViewById(R.id.send_myzuoye)));
		click(details, R.id.assignment_tx);
		AssignmentClassDetailsActivity screen = next(details, AssignmentClassDetailsActivity.class);
		SilderListView2 work = (SilderListView2) screen.view.findViewById(R.id.sliderLv);
		waitUntil("submitted tab", () -> text(screen, R.id.submission_yi).equals("已提交(3)"));
		View graded = row(work, 1);
		assertTrue(visible(graded.findViewById(R.id.layout_score_stared)));
		// Rebinding the graded view as position 1 (row 0, the ungraded video) must hide its
		// grading block. A reused view must not keep another pupil's grade.
		assertFalse(visible(work.getAdapter().getView(1, graded, work).findViewById(R.id.layout_score_stared)));

		List<JSONObject> submits = store.where("homework_submits", "homeworkid", 3);
		// Deleting every submit of homework 3 empties the tab and shows the empty view. Restoring
		// one makes the next refresh show 1 and hide it.
		submits.forEach(submit -> store.remove("homework_submits", submit.optString("id")));
		pullDown(work);
		waitUntil("none submitted", () -> text(screen, R.id.submission_yi).equals("已提交(0)"));
		View empty = screen.view.findViewById(R.id.set_name);
		assertTrue(visible(empty));
		store.put("homework_submits", submits.get(0));
		pullDown(work);
		waitUntil("one submitted", () -> text(screen, R.id.submission_yi).equals("已提交(1)"));
		assertFalse(visible(empty));
	}

	/** D2: leaving while my own voice plays stops it and its service. */
	@Test
	public void leavingStopsMyVoice() {
		AssignmentActivity screen = homework("zhangsan");
		ListView list = find(screen, R.id.sliderLv);
		waitUntil("homework list", () -> rows(list) == 10);
		// Adapter position 2 is row 1, the homework whose own work carries the 40-second voice.
		shadowOf(list).performItemClick(2);
		// Built through a controller rather than next(), so the test can drive pause, stop and
		// destroy itself.
		ActivityController<AssignmentDetailsActivity> details = Robolectric.buildActivity(AssignmentDetailsActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		ListView mine = find(details.get(), R.id.send_myzuoye);
		waitUntil("my work", () -> visible(mine));
		playVoice(item(mine, 0).findViewById(R.id.send_add_audio_start), 40);
		waitForService(MusicServer.class);
		details.pause().stop().destroy();
		// Destroying the details screen must stop MusicServer.
		assertEquals(MusicServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
