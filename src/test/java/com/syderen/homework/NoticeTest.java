/*
 * Robolectric tests of composing a school notice, driven through the screens against the test
 * store. The composer takes a title and content, then recipients picked through a group list and
 * that group's member list, two album photos and a recorded clip. The send is refused once and
 * then accepted, and the stored notice is checked field by field. The second test covers rejected
 * input, keeping or dropping recipients, leaving with a confirmation, and a pupil account getting
 * no groups.
 */
package com.syderen.homework;

import android.widget.*;
import com.dalrilio.school.*;
import com.syderen.R;
import org.json.JSONObject;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class NoticeTest extends HomeworkBase {

	/**
	 * Opens the notice screen as account through entry, with the "发布通知" label and the expected
	 * activity class.
	 */
	private SendSchoolNoticeActivity notice(String account) {
		return entry(account, "发布通知", SendSchoolNoticeActivity.class);
	}

	/** Through the "+" cell: the group list, then the members of the first group. */
	private SendSchoolNoticeGroupUserActivity members(SendSchoolNoticeActivity notice) {
		// Cell 0 of the grade_user grid is the "+" cell. Its count is the number of chosen
		// recipients plus one: two picks give 3 at the later check, and one pick gives 2.
		tap((GridView) notice.findViewById(R.id.grade_user), 0);
		SendSchoolNoticeGroupActivity groups = next(notice, SendSchoolNoticeGroupActivity.class);
		ListView list = find(groups, R.id.group_list);
		// Exactly two groups must load. Row 0 shows the class with students(101) in brackets.
		waitUntil("groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("3年级2班(" + students(101) + "人)", text(item(list, 0), R.id.group_item_name));
		tap(list, 0);
		// Picking a group finishes the group screen, so leaving the member screen goes straight
		// back to the composer.
		assertTrue(groups.isFinishing());
		SendSchoolNoticeGroupUserActivity members = next(groups, SendSchoolNoticeGroupUserActivity.class);
		ListView people = find(members, R.id.notice_user_list);
		// Waits for the whole member list of group 101, so that rows 0 and 1 exist for the
		// callers.
		waitUntil("members", () -> people.getAdapter() != null && people.getAdapter().getCount() == students(101));
		return members;
	}

	/**
	 * The i-th id in the notice's "to" array, looked up in the users table. A missing index throws
	 * a JSON error.
	 */
	private String name(JSONObject notice, int i) throws Exception {
		return store.get("users", notice.getJSONArray("to").getLong(i)).getString("name");
	}

	/** H1–H3: a notice to two chosen pupils with two pictures and a voice clip. */
	@Test
	public void teacherSendsNoticeToChosenMembers() throws Exception {
		SendSchoolNoticeActivity notice = notice("liteacher");
		TextView send = find(notice, R.id.notice_add);
		type(notice, R.id.notice_title, "春游通知");
		type(notice, R.id.notice_content, "周五去公园春游，请带午饭。");
		// A title and content alone do not enable sending while no recipient is chosen.
		assertFalse(send.isEnabled());

		SendSchoolNoticeGroupUserActivity members = members(notice);
		// Waits until workers() of both the group and member screens add up to zero before
		// clicking rows, so list updates do not interleave with the taps.
		waitUntil("loaders ended", () -> workers(SendSchoolNoticeGroupActivity.class) + workers(SendSchoolNoticeGroupUserActivity.class) == 0);
		ListView people = find(members, R.id.notice_user_list);
		TextView ok = find(members, R.id.notice_user_add);
		assertFalse(ok.isEnabled());
		// The "whole" toggle selects every pupil, so the button reads the full count. A second
		// click clears the selection and disables the button again.
		click(members, R.id.notice_user_whole);
		assertEquals("确定(" + students(101) + ")", ok.getText().toString());
		click(members, R.id.notice_user_whole);
		assertFalse(ok.isEnabled());
		String first = text(item(people, 0), R.id.group_urse_item_name), second = text(item(people, 1), R.id.group_urse_item_name);
		// Two single picks: the button label counts them, "确定(2)".
		click(item(people, 0), R.id.user_layout);
		click(item(people, 1), R.id.user_layout);
		assertEquals("确定(2)", ok.getText().toString());
		ok.performClick();
		assertTrue(members.isFinishing());
		GridView chosen = find(notice, R.id.grade_user);
		assertEquals(3, chosen.getAdapter().getCount());
		// The first pupil picked is in cell 0, ahead of the "+" cell that closes the grid.
		assertEquals(first, text(item(chosen, 0), R.id.members_item_name));
		assertTrue(send.isEnabled());

		click(notice, R.id.send_add_image);
		click(notice, R.id.photo_album_bt);
		pickPhotos(notice, 2);
		GridView images = find(notice, R.id.notice_gridview);
		// Also waits for the latest dialog to close, not just for two thumbnails.
		waitUntil("two pictures", () -> images.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		record(notice, 4);
		assertEquals("4\"", text(notice, R.id.send_add_audio_time));

		// Removes every shop_sessions row so that the first send is refused. The rows are kept in
		// sessions and put back after the refusal.
		List<JSONObject> sessions = store.all("shop_sessions");
		sessions.forEach(session -> store.remove("shop_sessions", session.optString("id")));
		send.performClick();
		// Sending is disabled while the request runs and enabled again after the "发送失败" toast.
		assertFalse(send.isEnabled());
		waitUntil("refused", () -> String.valueOf(toast()).startsWith("发送失败"));
		assertTrue(send.isEnabled());
		for (JSONObject session : sessions) {
			store.put("shop_sessions", session);
		}
		send.performClick();
		waitUntil("sent", notice::isFinishing);
		assertEquals("发送成功", toast());
		JSONObject sent = store.all("notices").get(0);
		assertEquals("春游通知/周五去公园春游，请带午饭。", sent.getString("title") + "/" + sent.getString("content"));
		// Only one stored notice, so the refused attempt wrote nothing.
		assertEquals(1, store.all("notices").size());
		assertEquals(2, sent.getJSONArray("to").length());
		// Recipient names in "to" order match the two rows picked, first then second.
		assertEquals("[" + first + ", " + second + "]", Arrays.asList(name(sent, 0), name(sent, 1)).toString());
		assertEquals(2, sent.getJSONArray("images").length());
		// The second image's thumb key must name a row in the files table.
		assertNotNull(store.get("files", sent.getJSONArray("images").getJSONObject(1).getString("thumb")));
		assertEquals(4, sent.getInt("audio_duration"));
	}

	/** No login, emoji, blank text, keeping or removing recipients, leaving; no groups for a pupil. */
	@Test
	public void noticeRulesAndLeaving() {
		// Each of the three notice screens is checked by closeWithoutLogin before any account is
		// used.
		closeWithoutLogin(SendSchoolNoticeActivity.class, SendSchoolNoticeGroupActivity.class, SendSchoolNoticeGroupUserActivity.class);
		SendSchoolNoticeActivity notice = notice("liteacher");
		EditText content = find(notice, R.id.notice_content);
		TextView send = find(notice, R.id.notice_add);
		type(notice, R.id.notice_title, "春游");
		content.setText("带午饭");
		// The emoji, a surrogate pair, is appended at the cursor. It is refused with a toast and
		// the text reverts to "带午饭".
		content.setSelection(content.length());
		content.append("\uD83D\uDE00");
		assertEquals("禁止输入非法表情!", toast());
		assertEquals("带午饭", content.getText().toString());

		SendSchoolNoticeGroupUserActivity members = members(notice);
		click(item((ListView) members.findViewById(R.id.notice_user_list), 0), R.id.user_layout);
		// Leaving the member screen with one pupil picked asks whether to keep the pick. Agreeing
		// keeps it, so the grid holds 2 cells.
		back(members);
		click(dialog("是否使用已选择的接收人？"), R.id.dialog_agree);
		assertTrue(members.isFinishing());
		GridView chosen = find(notice, R.id.grade_user);
		assertEquals(2, chosen.getAdapter().getCount());

		// Trailing blanks still enable sending, but the click toasts "请输入文字。", trims the content
		// and leaves sending disabled.
		content.setText("带午饭     ");
		assertTrue(send.isEnabled());
		send.performClick();
		assertEquals("请输入文字。", toast());
		assertEquals("带午饭", content.getText().toString());
		assertFalse(send.isEnabled());
		content.setText("请带午饭和水。");
		// Tapping a chosen cell removes that recipient, leaving only the "+" cell, and sending
		// stays disabled.
		tap(chosen, 0);
		assertEquals(1, chosen.getAdapter().getCount());
		assertFalse(send.isEnabled());

		back(notice);
		// Back asks to abandon the notice, and agreeing finishes the composer.
		click(dialog("确定放弃发送通知吗？"), R.id.dialog_agree);
		assertTrue(notice.isFinishing());

		SendSchoolNoticeActivity pupil = notice("zhangsan");
		tap((GridView) pupil.findViewById(R.id.grade_user), 0);
		SendSchoolNoticeGroupActivity groups = next(pupil, SendSchoolNoticeGroupActivity.class);
		// For the pupil account zhangsan the group screen only toasts "网络超时！" and its list never
		// gets an adapter.
		waitUntil("no groups", () -> "网络超时！".equals(toast()));
		assertNull(((ListView) groups.findViewById(R.id.group_list)).getAdapter());
	}
}
