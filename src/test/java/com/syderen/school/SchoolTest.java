/*
 * Robolectric tests that drive the school-binding screens the way a user would: reach the binding
 * status screen through the main screen's me tab, then pick city, school, grade and class on the
 * binding form through the picker screen each field opens. Each step hands on the screen obtained
 * from next, typed with the class it expects, so the steps must run in the order the app starts
 * its screens. Results are checked twice: in the texts the screens show and in the user and class
 * records the server store keeps. Loads that finish asynchronously are polled with waitUntil. The
 * class map on the MarsControl singleton is shared state between the form and these waits.
 */
package com.syderen.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.LoadingActivity;
import com.dalrilio.LoginActivity;
import com.dalrilio.LoginSchoolActivity;
import com.dalrilio.SettingCityActivity;
import com.dalrilio.SettingSchoolActivity;
import com.dalrilio.SettingSchoolClassActivity;
import com.dalrilio.SettingSchoolInformationActivity;
import com.dalrilio.SettingSchoolNewActivity;
import com.dalrilio.SettingSchoolNewGradeActivity;
import com.dalrilio.SettingTeachingActivity;
import com.dalrilio.TopActivity;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SchoolTest extends AppTestBase {

	@Before
	public void noClassesYet() {
		// Replaces the singleton's class map with an empty one before each test, so class lists
		// loaded by an earlier test cannot satisfy the containsKey waits below; those waits only
		// pass once this test's own load has filled the map.
		MarsControl.getSingleton().schoolClassMap = new HashMap<>();
	}

	/**
	 * Reads a user's record as the server store holds it now, so assertions see what a save
	 * actually wrote, not just what a screen displays.
	 */
	private JSONObject user(long id) {
		return server.store.get("users", id);
	}

	/** Taps the row of the list whose text is label. */
	private static void pick(ListView list, String label) {
		// Walks every adapter position, building each row through item, and clicks the first row
		// whose label matches exactly; the position is passed as both position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = item(list, i);
			// A row is either a plain TextView or a layout whose label sits in city_item_name, so
			// one helper serves lists of either shape.
			TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.city_item_name);
			if (name.getText().toString().equals(label)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Failing with the missing label turns changed list content into a clear assertion instead
		// of a click on the wrong row.
		throw new AssertionError("no row " + label);
	}

	private static void pick(Activity screen, int list, String label) {
		pick((ListView) screen.findViewById(list), label);
	}

	/** Main screen, tab 我的, row 学校: the binding status screen. */
	private SettingSchoolNewActivity bindingStatus(String account) {
		// Logs in through top, then taps the me tab and its school row; the binding status screen
		// is the activity that the last tap starts.
		TopActivity top = top(account);
		click(top, R.id.top_tab_me);
		click(top, R.id.information_school);
		return next(top, SettingSchoolNewActivity.class);
	}

	/** A grade picked on the grade screen the form opens (type 1). */
	private void grade(SettingSchoolInformationActivity form, int row) {
		// Opens the grade picker from the form and taps the given row id; the callers then read
		// the form's grade text, so the tap is expected to hand the grade back.
		click(form, R.id.setting_grade);
		next(form, SettingSchoolNewGradeActivity.class).findViewById(row).performClick();
	}

	private void city(SettingSchoolInformationActivity form, String name, boolean hasSchools) {
		click(form, R.id.city_layout);
		pick(next(form, SettingCityActivity.class), R.id.list_view, name);
		// Choosing a city reloads the form's school list asynchronously, so the wait ends once
		// mSchools' emptiness matches hasSchools: for a city with schools it holds until mSchools
		// is non-empty, for one without until it is empty.
		waitUntil("schools of " + name, () -> form.mSchools.isEmpty() != hasSchools);
	}

	/** C1: status, school, grade and class; the grade changed through the picker; the binding form opened prefilled. */
	@Test
	public void bindingStatusAndGradeChange() {
		SettingSchoolNewActivity status = bindingStatus("zhangsan");
		// The school name appears only after the screen has loaded the binding, so it is polled;
		// the class, state and hint checks that follow rely on that same load having finished.
		waitUntil("school name", () -> text(status, R.id.school).equals("实验小学"));
		assertEquals("三年级 2班", text(status, R.id.class_num));
		assertEquals("已绑定", text(status, R.id.bangd_shuom));
		// The weibangd view is hidden for a bound account, whereas firstLoginPicksGrade expects it
		// to be visible for an unbound one.
		assertEquals(View.GONE, status.findViewById(R.id.weibangd).getVisibility());

		click(status, R.id.grade_layout);
		SettingSchoolNewGradeActivity picker = next(status, SettingSchoolNewGradeActivity.class);
		// Before any choice, the picker marks the current grade (grade 3 here) with its check
		// image.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.grade3_ima).getVisibility());
		click(picker, R.id.grade5);
		// Picking a grade closes the picker at once and the status screen shows the new name
		// before the server answers; the singleton's grade and the stored record are then checked
		// to confirm the save and the read-back.
		assertTrue(picker.isFinishing());
		assertEquals("五年级", text(status, R.id.grade));
		waitUntil("grade read back", () -> MarsControl.getSingleton().LoginRenlelin.getStudentGrade() == 5);
		assertEquals(5, user(10001).optInt("grade"));

		// The form still shows 三年级, not the 五年级 just picked on the status screen, and save is
		// enabled because all four fields are already filled.
		click(status, R.id.bangd);
		SettingSchoolInformationActivity form = next(status, SettingSchoolInformationActivity.class);
		assertEquals("北京市", text(form, R.id.setting_city));
		assertEquals("实验小学", text(form, R.id.setting_school_name));
		assertEquals("三年级", text(form, R.id.setting_grade_name));
		assertEquals("2班", text(form, R.id.setting_class_name));
		assertTrue(form.findViewById(R.id.txt_save).isEnabled());
	}

	/** C2: first login with grade and city 0 leads to the grade screen (type 2), which saves and goes on; the next login reads it. */
	@Test
	public void firstLoginPicksGrade() {
		guideSeen();
		// An account whose grade and city are still 0 lands on LoginSchoolActivity after login,
		// which offers the school and grade buttons.
		LoginSchoolActivity first = login("wangwu", "123456", LoginSchoolActivity.class);
		click(first, R.id.grade_but);
		SettingSchoolNewGradeActivity picker = next(first, SettingSchoolNewGradeActivity.class);
		// Leaving the picker with its back button closes it without saving, so the stored grade is
		// still 0.
		click(picker, R.id.main_header_back);
		assertTrue(picker.isFinishing());
		assertEquals(0, user(10003).optInt("grade"));

		click(first, R.id.grade_but);
		picker = next(first, SettingSchoolNewGradeActivity.class);
		click(picker, R.id.grade7);
		// In this mode the pick moves on to the main screen, and the save is confirmed by polling
		// the stored record until grade 7 appears.
		next(picker, TopActivity.class);
		waitUntil("grade stored", () -> user(10003).optInt("grade") == 7);

		SettingSchoolNewActivity status = bindingStatus("wangwu");
		// Only the grade was saved, so the unbound hint shows; grade 7 is displayed as 初一.
		assertEquals(View.VISIBLE, status.findViewById(R.id.weibangd).getVisibility());
		assertEquals("初一", text(status, R.id.grade));
	}

	/** C2, C3 after an automatic login (no login screen was opened): the school and the grade are saved and lead to the main screen. */
	@Test
	public void choicesAfterAutomaticLogin() {
		guideSeen();
		login("wangwu", "123456", LoginSchoolActivity.class);
		// With the static login screen reference cleared, the next pass has no login screen to
		// finish, as after an automatic login.
		LoginActivity.loginActivity = null;
		// LoadingActivity logs the saved account in again and starts LoginSchoolActivity only
		// after that completes, which is why waitForNext polls.
		LoginSchoolActivity first = waitForNext(open(LoadingActivity.class, new Intent(app, LoadingActivity.class)), LoginSchoolActivity.class);
		click(first, R.id.school_but);
		SettingSchoolInformationActivity form = next(first, SettingSchoolInformationActivity.class);
		city(form, "北京市北京市", true);
		click(form, R.id.setting_school);
		pick(next(form, SettingSchoolActivity.class), R.id.list_view, "实验小学");
		grade(form, R.id.grade3);
		// Grade 3's classes load asynchronously into the singleton map, keyed by the grade as a
		// string; opening the class picker before this would find no classes.
		waitUntil("classes", () -> MarsControl.getSingleton().schoolClassMap.containsKey("3"));
		click(form, R.id.setting_class);
		pick(next(form, SettingSchoolClassActivity.class), R.id.setting_school_list, "2班");
		click(form, R.id.txt_save);
		waitForNext(form, TopActivity.class);
		// On this path saving also continues to the main screen and finishes the form.
		assertTrue(form.isFinishing());

		// The first-login screen is still there, so its grade button can be used after the school
		// was saved.
		click(first, R.id.grade_but);
		SettingSchoolNewGradeActivity picker = next(first, SettingSchoolNewGradeActivity.class);
		click(picker, R.id.grade7);
		next(picker, TopActivity.class);
		waitUntil("grade stored", () -> user(10003).optInt("grade") == 7);
	}

	/** C3: city, school, grade and class of a first login, each checked in turn, then saved. */
	@Test
	public void bindingFormChecksAndSaves() {
		guideSeen();
		LoginSchoolActivity first = login("wangwu", "123456", LoginSchoolActivity.class);
		click(first, R.id.school_but);
		SettingSchoolInformationActivity form = next(first, SettingSchoolInformationActivity.class);
		// Save stays disabled until all four choices exist, and each later field refuses to open
		// with a toast until the earlier one is set.
		assertFalse(form.findViewById(R.id.txt_save).isEnabled());
		click(form, R.id.setting_school);
		assertEquals("请先选择地区", toast());

		city(form, "北京市北京市", true);
		// A city without schools: the city field shows only 深圳市, and the school row then reports
		// that no school is open there.
		city(form, "广东省深圳市", false);
		assertEquals("深圳市", text(form, R.id.setting_city));
		click(form, R.id.setting_school);
		assertEquals("当前学校未开通", toast());

		// Going back to a city with schools leaves the school unset, so the grade row still asks
		// for a school first.
		city(form, "北京市北京市", true);
		click(form, R.id.setting_grade);
		assertEquals("请先选择学校", toast());
		click(form, R.id.setting_school);
		pick(next(form, SettingSchoolActivity.class), R.id.list_view, "实验小学");
		assertEquals("实验小学", text(form, R.id.setting_school_name));
		click(form, R.id.setting_class);
		assertEquals("请先选择年级", toast());

		grade(form, R.id.grade3);
		assertEquals("三年级", text(form, R.id.setting_grade_name));
		waitUntil("classes", () -> MarsControl.getSingleton().schoolClassMap.containsKey("3"));
		click(form, R.id.setting_class);
		pick(next(form, SettingSchoolClassActivity.class), R.id.setting_school_list, "2班");
		// Picking the class is the last missing choice, which enables save.
		assertTrue(form.findViewById(R.id.txt_save).isEnabled());

		click(form, R.id.txt_save);
		waitForNext(form, TopActivity.class);
		assertEquals("设置成功", toast());
		JSONObject me = user(10003);
		// The save writes the city id, the class id of the 2班 just picked (101) and identity
		// status 1 into the user's record.
		assertEquals(110100, me.optInt("cityid"));
		assertEquals(101, me.optLong("classid"));
		assertEquals(1, me.optInt("identity_status"));
	}

	/** C4: the classes teachers opened in the chosen grade (none in grade 5), one picked and handed back; status then waits for the teacher. */
	@Test
	public void classOfGradeHandedBack() {
		SettingSchoolNewActivity status = bindingStatus("zhangsan");
		click(status, R.id.bangd);
		SettingSchoolInformationActivity form = next(status, SettingSchoolInformationActivity.class);
		// Waiting for key "1" in the class map ensures the form's initial class load has finished
		// before the grade is changed.
		waitUntil("classes", () -> MarsControl.getSingleton().schoolClassMap.containsKey("1"));

		// Changing the grade resets the class to 请选择 and disables save again.
		grade(form, R.id.grade5);
		assertEquals("请选择", text(form, R.id.setting_class_name));
		assertFalse(form.findViewById(R.id.txt_save).isEnabled());
		click(form, R.id.setting_class);
		SettingSchoolClassActivity classes = next(form, SettingSchoolClassActivity.class);
		// In grade 5 no class is open, so the picker shows class_none and hides its list.
		assertEquals(View.VISIBLE, classes.findViewById(R.id.class_none).getVisibility());
		assertEquals(View.GONE, classes.findViewById(R.id.setting_school_list).getVisibility());

		grade(form, R.id.grade1);
		click(form, R.id.setting_class);
		classes = next(form, SettingSchoolClassActivity.class);
		// Grade 1 has exactly one open class; picking it closes the picker and hands its name back
		// to the form.
		assertEquals(1, ((ListView) classes.findViewById(R.id.setting_school_list)).getAdapter().getCount());
		pick(classes, R.id.setting_school_list, "1班");
		assertTrue(classes.isFinishing());
		assertEquals("1班", text(form, R.id.setting_class_name));

		click(form, R.id.txt_save);
		// Opened from the status screen, saving finishes the form instead of moving on to the main
		// screen, so the wait is on isFinishing.
		waitUntil("saved", form::isFinishing);
		assertEquals(102, user(10001).optLong("classid"));
		// The status screen refreshes itself to the waiting-for-teacher state and shows the new
		// grade and class.
		waitUntil("status refreshed", () -> text(status, R.id.bangd_shuom).equals("待班级教师审核"));
		assertEquals("一年级 1班", text(status, R.id.class_num));
	}

	/** The server's refusals: a grade code it does not know, a class gone before saving. */
	@Test
	public void serverRefusals() {
		SettingSchoolNewActivity status = bindingStatus("zhangsan");
		// setGrade is called directly with a grade code the server rejects; the server's error
		// text reaches the toast and the stored grade stays 3.
		status.setGrade("十年级", "10");
		waitForToast("传入数据格式错误或不合法—>年级设置失败");
		assertEquals(3, user(10001).optInt("grade"));

		click(status, R.id.bangd);
		SettingSchoolInformationActivity form = next(status, SettingSchoolInformationActivity.class);
		waitUntil("classes", () -> MarsControl.getSingleton().schoolClassMap.containsKey("1"));
		grade(form, R.id.grade1);
		click(form, R.id.setting_class);
		pick(next(form, SettingSchoolClassActivity.class), R.id.setting_school_list, "1班");
		// Removing class 102 after it was picked makes the save refer to a class that no longer
		// exists.
		server.store.remove("classes", 102);
		click(form, R.id.txt_save);
		waitUntil("class refused", () -> ShadowToast.showedToast("班级不存在"));
		// The refusal keeps the form open with no success toast, and the user's class id (101) and
		// identity status (2) stay unchanged.
		assertFalse(form.isFinishing() || ShadowToast.showedToast("设置成功"));
		assertEquals(101, user(10001).optLong("classid"));
		assertEquals(2, user(10001).optInt("identity_status"));
	}

	/** C5: main screen entry 任教设置; subject, grade and classes picked in dialogs, each checked, published as result 110. */
	@Test
	public void teachingChoicesReturnedAs110() {
		TopActivity top = top("liteacher");
		pick((ListView) top.findViewById(R.id.top_list), "任教设置");
		SettingTeachingActivity teaching = next(top, SettingTeachingActivity.class);
		// In the default mode the delete button is hidden.
		assertEquals(View.GONE, teaching.findViewById(R.id.add_delete).getVisibility());
		click(teaching, R.id.add_grade);
		// The choices have to be made in order: grade needs a subject first, and send checks
		// subject, grade and class in turn, reporting the first missing one in a toast.
		assertEquals("请先选择科目。", toast());
		click(teaching, R.id.add_send);
		assertEquals("请选择科目。", toast());

		click(teaching, R.id.add_subject);
		// The subject list lives in the latest dialog; picking a row sets the subject, which later
		// lets the grade dialog open.
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.teaching_dialog_list), "物理");
		click(teaching, R.id.add_send);
		assertEquals("请选择年级。", toast());
		click(teaching, R.id.add_grade);
		ListView grades = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.teaching_dialog_list);
		// With 物理 chosen, the grade dialog offers five grades.
		assertEquals(5, grades.getAdapter().getCount());
		pick(grades, "初二");
		click(teaching, R.id.add_send);
		assertEquals("请选择班级。", toast());

		click(teaching, R.id.add_class);
		Dialog classes = ShadowDialog.getLatestDialog();
		// The class dialog allows several picks, confirmed with its OK button, and the chosen
		// names are joined with a comma.
		pick((ListView) classes.findViewById(R.id.class_dialog_list), "1班");
		pick((ListView) classes.findViewById(R.id.class_dialog_list), "3班");
		classes.findViewById(R.id.class_dialog_ok).performClick();
		assertEquals("1班,3班", text(teaching, R.id.add_class_name));

		click(teaching, R.id.add_send);
		assertTrue(teaching.isFinishing());
		// Send finishes with result code 110 and returns codes next to the subject name: 物理 comes
		// back as "4", 初二 as "8", and classes 1班 and 3班 as "1,3".
		assertEquals(110, shadowOf(teaching).getResultCode());
		Intent result = shadowOf(teaching).getResultIntent();
		assertEquals("4", result.getStringExtra("subject_value"));
		assertEquals("8", result.getStringExtra("grade_value"));
		assertEquals("1,3", result.getStringExtra("class_value"));
		assertEquals("物理", result.getStringExtra("subject_name"));

		// edit mode (type 1, which no screen sends yet): the choice comes back filled in, delete returns 110 with del
		teaching = open(SettingTeachingActivity.class, new Intent(result).setClass(app, SettingTeachingActivity.class).putExtra("type", 1));
		assertEquals("1班,3班", text(teaching, R.id.add_class_name));
		click(teaching, R.id.add_delete);
		assertEquals(110, shadowOf(teaching).getResultCode());
		// Delete ends with the same 110 result and marks it with del set to 1; 0 is only the
		// default read when del is absent.
		assertEquals(1, shadowOf(teaching).getResultIntent().getIntExtra("del", 0));
	}
}
