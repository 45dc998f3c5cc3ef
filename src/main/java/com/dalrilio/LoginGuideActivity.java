/*
 * Shows a four-page swipeable introduction and records that it was completed. onCreate fills the
 * image list, setPager builds an adapter over pageview, and setView inflates one page per image,
 * each highlighting its own position dot and setting a caption. Only the last page shows a next
 * button, which stores isGuide as "1" in the setting preferences, starts TopActivity and finishes;
 * LoadingActivity reads that flag to skip this screen later.
 */
package com.dalrilio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.syderen.R;

import java.util.ArrayList;

public class LoginGuideActivity extends Activity {
	/**
	 * Order of the drawable ids is the page order; index i also picks the dot and caption in
	 * setView.
	 */
	private ArrayList<Integer> imageIds;
	private LayoutInflater inflater;
	ViewPager viewPager;
	PagerAdapter mPagerAdapter;
	private ArrayList<View> pageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_guide);
		CommonUtil.getInstance().setColor(this,
				getResources().getColor(R.color.font_color_white));
		inflater = LayoutInflater.from(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pageview = new ArrayList<View>();
		imageIds = new ArrayList<Integer>();
		imageIds.add(R.drawable.g1);
		imageIds.add(R.drawable.g2);
		imageIds.add(R.drawable.g3);
		imageIds.add(R.drawable.g4);

		// The adapter reads pageview only when asked, so building it before the pages exist is
		// fine; setAdapter runs after setView, so it sees all four pages.
		setPager();
		setView();
		viewPager.setAdapter(mPagerAdapter);
	}

	private void setView() {
		// Indices 0 to 3 each get a highlighted dot and caption; a fifth image would fall to
		// default and have neither, and only index 3 gets the next button.
		for (int i = 0; i < imageIds.size(); i++) {
			// Inflated without a parent; instantiateItem later adds the view to the pager.
			View view = inflater.inflate(R.layout.login_guide_item, null);
			ImageView guide_image = (ImageView) view
					.findViewById(R.id.guide_image);
			guide_image.setImageResource(imageIds.get(i));
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView content = (TextView) view.findViewById(R.id.content);
			switch (i) {
			case 0:
				ImageView dian1 = (ImageView) view.findViewById(R.id.dian1);
				dian1.setImageResource(R.drawable.dian_h);
				title.setText("精选课程");
				content.setText("趣味教学 身临其境");
				break;
			case 1:
				ImageView dian2 = (ImageView) view.findViewById(R.id.dian2);
				dian2.setImageResource(R.drawable.dian_h);
				title.setText("错题保护");
				content.setText("自动收录错题 轻松练习复习");
				break;
			case 2:
				ImageView dian3 = (ImageView) view.findViewById(R.id.dian3);
				dian3.setImageResource(R.drawable.dian_h);
				title.setText("即时通信");
				content.setText("班级群聊 快捷通知");
				break;
			case 3:
				ImageView dian4 = (ImageView) view.findViewById(R.id.dian4);
				dian4.setImageResource(R.drawable.dian_h);
				title.setText("新学期 新形象");
				content.setText("开启我们的学习之旅吧！");
				ImageView next = (ImageView) view.findViewById(R.id.guide_next);
				next.setVisibility(View.VISIBLE);
				next.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences settings = getSharedPreferences(
								"setting", Context.MODE_PRIVATE);
						Editor editor = settings.edit();
						// commit writes synchronously, so the flag is stored before TopActivity
						// starts.
						editor.putString("isGuide", "1");
						editor.commit();
						Intent intent = new Intent(LoginGuideActivity.this, TopActivity.class);
						startActivity(intent);
						finish();
					}
				});
				break;
			default:
				break;
			}
			pageview.add(view);
		}
	}

	private void setPager() {
		mPagerAdapter = new PagerAdapter() {

			/**
			 * 获得当前界面数
			 */
			@Override
			public int getCount() {
				// Matches the number of inflated pages, four with the current image list.
				return pageview.size();
			}

			/**
			 * 判断是否由对象生成界面
			 */
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so an identity comparison is
				// enough.
				return arg0 == arg1;
			}

			/**
			 * 销毁position位置的界面
			 */
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageview.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageview.get(position));
				// Each position always maps to the same prebuilt view, so pages are reused, never
				// recreated.
				return pageview.get(position);
			}

		};
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Control.getSingleton().gc();
	}
}
