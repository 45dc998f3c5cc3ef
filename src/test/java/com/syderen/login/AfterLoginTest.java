package com.syderen.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.LoginGuideActivity;
import com.dalrilio.LoginSchoolActivity;
import com.dalrilio.SettingSchoolInformationActivity;
import com.dalrilio.SettingSchoolNewGradeActivity;
import com.dalrilio.TopActivity;
import com.syderen.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The screens after a first login: the intro guide and the school or grade choice (A10, A11). */
public class AfterLoginTest extends LoginAreaTest {

	/** A10: the first login shows four intro pages; the last one's button marks the guide seen and opens the main screen. */
	@Test
	public void guideAfterFirstLogin() {
		LoginGuideActivity guide = login("zhangsan", "123456", LoginGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, page(pager, "精选课程").findViewById(R.id.guide_next).getVisibility());
		pager.setCurrentItem(3, false);
		View done = page(pager, "新学期 新形象").findViewById(R.id.guide_next);
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();
		assertEquals("1", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("isGuide", "0"));
		next(guide, TopActivity.class);
	}

	/** A11: no school or grade yet: choose the school or the grade (type 2); back logs out on the server. */
	@Test
	public void chooseSchoolOrGradeThenBack() {
		LoginSchoolActivity school = login("wangwu", "123456", LoginSchoolActivity.class);
		school.findViewById(R.id.school_but).performClick();
		Intent chosen = shadowOf(school).getNextStartedActivity();
		assertEquals(SettingSchoolInformationActivity.class.getName(), chosen.getComponent().getClassName());
		assertEquals(2, chosen.getIntExtra("type", 0));
		school.findViewById(R.id.grade_but).performClick();
		chosen = shadowOf(school).getNextStartedActivity();
		assertEquals(SettingSchoolNewGradeActivity.class.getName(), chosen.getComponent().getClassName());
		assertEquals(2, chosen.getIntExtra("type", 0));

		assertEquals(1, sessions(10003));
		school.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("logout", () -> sessions(10003) == 0);
		assertNull(MarsControl.getSingleton().LoginRenlelin);
	}

	/** The pager's page showing title. */
	private static View page(ViewPager pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.title);
			if (title.equals(shown.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}
}
