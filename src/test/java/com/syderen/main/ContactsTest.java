/*
 * Robolectric tests of the contacts flow: opening a friend's profile from the contacts list,
 * visiting his space, chatting with him and removing him, then the failure paths once the
 * friendship or the account is gone. Each test drives real activities with the MainBase helpers
 * and follows the intents each screen starts to reach the next one. Results are checked both on
 * screen and in server.store, so the store's state when a test starts decides what each screen
 * shows.
 */
package com.syderen.main;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.*;
import com.dalrilio.contacts.*;
import com.syderen.R;

import org.junit.Test;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends MainBase {

	/**
	 * Types into the chat input and presses send, then returns the same chat so the call can wrap
	 * open(...) as in notFriend; it waits for nothing, so callers wait on the list or on a toast.
	 */
	private static ChatSingleMars send(ChatSingleMars chat, String message) {
		((TextView) chat.findViewById(R.id.list_input)).setText(message);
		click(chat, R.id.list_send);
		return chat;
	}

	/** B9: a friend's profile, a message to him, his space, removing him. */
	@Test
	public void friendInfo() throws Exception {
		TopActivity top = top("zhangsan");
		entry(top, "通讯录");
		ContactsActivity contacts = next(top, ContactsActivity.class);
		ListView list = contacts.findViewById(R.id.list_view);
		// The profile is opened by list position, so this waits until both friends are listed; the
		// profile checks below show that item 0 is user 10002.
		waitUntil("friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(0);
		ContactFriendInfoActivity info = next(contacts, ContactFriendInfoActivity.class);
		waitUntil("profile", () -> text(info, R.id.txt_name_msg).equals("张小"));
		assertEquals("10002", text(info, R.id.txt_content_msg));
		assertEquals("学生", text(info, R.id.txt_value_identity));
		assertEquals("实验小学", text(info, R.id.txt_value_school));

		click(info, R.id.txt_key_space);
		InterspaceActivity space = next(info, InterspaceActivity.class);
		// The personzone template gets an empty userid, and the id 10002 is appended after the
		// filled address.
		shows(space.interspace_web, api("mobile", "personzone", "userid", "") + "10002", "张小的空间");

		click(info, R.id.btn_send);
		ChatSingleMars chat = next(info, ChatSingleMars.class);
		ListView messages = chat.findViewById(R.id.list_view);
		waitUntil("messages", () -> messages.getAdapter() != null);
		assertEquals(0, messages.getAdapter().getCount());
		// A blank message must not be sent: after this and the real text, only one row and one
		// stored message are expected.
		send(chat, "  ");
		send(chat, "明天一起上学");
		waitUntil("sent", () -> messages.getAdapter().getCount() == 1);
		// A row shows the sender's name, a full-width colon, then the text.
		assertEquals("张三：明天一起上学", messages.getAdapter().getItem(0));
		assertEquals(1, server.store.all("messages").size());

		// Removal is checked on both sides: 10001 keeps only 20001, 10002's list is empty, and the
		// contacts list still held from above shrinks to one.
		click(info, R.id.btn_del);
		assertEquals("确定要删除该好友吗？", dialogText());
		agree();
		waitForToast("好友已移除");
		assertEquals("[20001]", server.store.get("users", 10001).getJSONArray("friends").toString());
		assertEquals("[]", server.store.get("users", 10002).getJSONArray("friends").toString());
		waitUntil("contacts", () -> list.getAdapter().getCount() == 1);
		// The profile finishes only after a delay, so the main looper is advanced 2 s before the
		// check.
		idle(2000);
		assertTrue(info.isFinishing());
	}

	/** B9 errors: removing someone who is no longer a friend, writing to him. */
	@Test
	public void notFriend() {
		// Dropping 10001's friends array makes the server refuse the removal, while the isFriend
		// extra still shows the delete button and the screen stays open.
		server.store.get("users", 10001).remove("friends");
		TopActivity top = top("zhangsan");
		ContactFriendInfoActivity info = open(ContactFriendInfoActivity.class, new Intent(app, ContactFriendInfoActivity.class)
				.putExtra("userid", 10002).putExtra("isFriend", true).putExtra("schoolid", 1L));
		waitUntil("profile", () -> text(info, R.id.txt_name_msg).equals("张小"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_del).getVisibility());
		click(info, R.id.btn_del);
		agree();
		waitForToast("传入数据格式错误或不合法—>移除好友失败");
		assertTrue(!info.isFinishing());

		// Sending to a non-friend fails: nothing is stored and MarsControl's contacts stay empty.
		ChatSingleMars chat = send(open(ChatSingleMars.class, new Intent(app, ChatSingleMars.class).putExtra("userid", 10002L)
				.putExtra("type", 1).putExtra("username", "张小")), "你好");
		waitForToast("发送失败");
		assertEquals(0, server.store.all("messages").size());
		assertEquals(0, MarsControl.getSingleton().contacts.size());

		// a profile whose details never come (the account is gone): send does nothing, the space still opens
		server.store.remove("users", 10002);
		// Without profile details, send starts nothing, yet the space still gets a spaceUrl ending
		// in the userid from the intent.
		ContactFriendInfoActivity gone = open(ContactFriendInfoActivity.class, new Intent(app, ContactFriendInfoActivity.class)
				.putExtra("userid", 10002).putExtra("isFriend", true));
		click(gone, R.id.btn_send);
		assertNull(shadowOf(gone).getNextStartedActivity());
		click(gone, R.id.txt_key_space);
		assertTrue(started(gone, InterspaceActivity.class).getStringExtra("spaceUrl").endsWith("10002"));
	}
}
