/*
 * Shows one assignment's class detail as a two-page ViewPager: page 0 lists submitted (or
 * five-star) work, page 1 lists students who have not submitted. The pages are layouts inflated
 * here and bound by AssignmentSubmissionActivity and AssignmentNoSubmissionActivity objects
 * created with new, and pageview holds them in that order. Two tab labels and the swipe both
 * select a page, and onPageSelected highlights the tab and slides an underline cursor between two
 * positions measured after the first layout. The static assignmentClassDetailsActivity reference
 * lets the page helpers read workid and classid and update the tab counts.
 */
package com.dalrilio.assignment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.syderen.R;

import java.util.ArrayList;

/**
 * 作业的类型二级页面，已提交（五星作业）还是未提交页面
 *
 */
public class AssignmentClassDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initView, so it stays null when no user is logged in; the page helpers use it for
     * workid, classid, the tab counts and as the context for starting activities.
     */
    public static AssignmentClassDetailsActivity assignmentClassDetailsActivity;
    /**
     * 页面状态，返回时置为0
     */
    public int percentType= 1;
    /**
     * 获取从上个页面传递过来的数据
     */
    int workid= 0, classid= 0, student= 0;
    private ViewPager viewPager;// 页卡内容
    private RelativeLayout cursor, cursor2;
    private ImageView main_header_back;
    private RelativeLayout main_header;
    private TextView main_header_name;
    PagerAdapter mPagerAdapter;
    LayoutInflater inflater;
    TextView submission_yi, submission_wei;
    /**
     * Page views inflated in setView: view is page 0 and view2 is page 1, which matches the
     * positions used by onPageSelected and onClick.
     */
    public View view, view2;
    /**
     * 判断显示的tag
     */
    boolean onlyShowFiveStarWorkList= false;
    /**
     * 页卡一的x
     */
    public float image_X= 0;
    /**
     * 页卡二的x
     */
    public float image_X2= 0;
    /**
     * viewpager第1页和第2页的对象
     */
        public ArrayList<View> pageview= new ArrayList<View>();
    /**
     * Built only in setAnimation, after both cursors have been laid out; animation moves cursor2
     * onto cursor's place and animation1 moves cursor onto cursor2's place.
     */
    TranslateAnimation animation,animation1;// 移动动画
    public AssignmentSubmissionActivity assignmentSubmissionActivity;
    public AssignmentNoSubmissionActivity assignmentNoSubmissionActivity;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets percentType to 0 and finishes, and the key event is still passed on to the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){//点击了返回键
            percentType=0;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a logged-in session the page is not built at all, because the rest of onCreate
        // and initView read LoginRenlelin.
        if(MarsControl.getSingleton().LoginRenlelin==null){
            super.onCreate(savedInstanceState);
            Control.getSingleton().programClear(AssignmentClassDetailsActivity.this);
        }else{
            OverallSituation.contextList.add(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.assignment_class_details);
            CommonUtil.getInstance().setColor(AssignmentClassDetailsActivity.this, getResources().getColor(R.color.font_color_white));

            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText(getIntent().getStringExtra("name"));
            main_header_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    percentType=0;
                    finish();
                }
            });
            initView();
        }
    }

    /**
     * 统计第一页面条目个数
     * @param stu
     * @param noStu
     */
    void setSubmissionNum(int stu, int noStu){
        // The first label depends on the intent flag, for example stu 3 and noStu 5 give "已提交(3)"
        // and "未提交(5)", or "五星作业(3)" when only five-star work is shown.
        if(onlyShowFiveStarWorkList)
            submission_yi.setText("五星作业(" + stu + ")");
        else
            submission_yi.setText("已提交(" + stu + ")");
        submission_wei.setText("未提交(" + noStu + ")");
    }
    /**
     * 统计第二页面条目个数
     * @param notNum
     */
    void setNotSubmissionNum(int notNum){
        // Rewrites only the second tab, for example notNum 4 gives "未提交(4)".
        submission_wei.setText("未提交(" + notNum + ")");
    }
    @SuppressLint("InflateParams")
    private void initView() {

        /**
         * 获取从上个页面传递过来的数据
         */
        workid= getIntent().getIntExtra("workid", 0);
        classid= getIntent().getIntExtra("classid", 0);
        onlyShowFiveStarWorkList= getIntent().getBooleanExtra("onlyShowFiveStarWorkList", false);

        // A teacher whose identity status is 2 gets student 0, and a non-teacher gets 1; a teacher
        // with any other status keeps the field's current value, which starts at 0.
        if (MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()) {

            if (MarsControl.getSingleton().teachSchoolInfoResponse.getIdentityStatusValue() == 2)
                student= 0;
        } else
            student= 1;
        inflater= LayoutInflater.from(AssignmentClassDetailsActivity.this);

        submission_yi= (TextView) findViewById(R.id.submission_yi);
        submission_wei= (TextView) findViewById(R.id.submission_wei);
        submission_yi.setSelected(true);
        submission_yi.setOnClickListener(this);
        submission_wei.setOnClickListener(this);
        // Published before setView builds the page helpers, so they can reach this instance.
        assignmentClassDetailsActivity= this;
        cursor= (RelativeLayout) findViewById(R.id.linear_line1);
        cursor2= (RelativeLayout) findViewById(R.id.linear_line2);
        // 页卡ID
        viewPager= (ViewPager) findViewById(R.id.viewPager);
        // setPager must run first, because it creates mPagerAdapter; the adapter starts with no
        // pages and setView fills pageview and then notifies it.
        setPager();
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        setView();
        // Cursor positions are read after layout, because getX returns 0 until the views have been
        // laid out.
        readCursorPositions();
    }
    private void readCursorPositions() {
        // Each listener removes itself on its first call, so each position is read only once.
        cursor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cursor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                image_X= cursor.getX();
            }
        });
        cursor2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cursor2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                image_X2= cursor2.getX();
                // setAnimation needs both positions, so it is called here, after image_X2 has been
                // read; image_X comes from the listener registered first.
                setAnimation();
            }
        });
    }

    private void setAnimation() {
        Log.e("dahui", image_X + "*******");
        Log.e("dahui", image_X2 + "***222****");
        // The offset is the distance between the two cursors; for example image_X 0 and image_X2
        // 300 make animation move cursor2 by -300 and animation1 move cursor by +300.
        animation= new TranslateAnimation(0, image_X- image_X2, 0, 0);
        animation.setDuration(500);

        animation1= new TranslateAnimation(0, image_X2-image_X, 0, 0);// 平移动画
        animation1.setDuration(500);// 动画持续时间
        // A TranslateAnimation only moves what is drawn, so when each slide ends the listener
        // swaps which cursor is visible, leaving the real view at the target place.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cursor2.setVisibility(View.INVISIBLE);
                cursor.setVisibility(View.VISIBLE);
            }
        });
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cursor.setVisibility(View.INVISIBLE);
                cursor2.setVisibility(View.VISIBLE);
            }
        });
    }
    private void setView() {
        // Inflated with no parent because the pager adapter adds each page to the ViewPager
        // itself.
        view= inflater.inflate(R.layout.assignment_submission, null);
        view2= inflater.inflate(R.layout.assignment_no_submission, null);

        assignmentSubmissionActivity= new AssignmentSubmissionActivity();
        assignmentSubmissionActivity.initView(view, inflater);
        // The order of adding sets the page index: submitted is 0, not submitted is 1.
        pageview.add(view);// 添加item
        assignmentNoSubmissionActivity= new AssignmentNoSubmissionActivity();
        assignmentNoSubmissionActivity.initView(view2, inflater);
        pageview.add(view2);
        mPagerAdapter.notifyDataSetChanged();

    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Page 0 slides cursor2 back onto cursor, page 1 slides cursor onto cursor2, and each
            // case marks its own tab as selected.
            switch (position) {
                case 0:
                    cursor2.startAnimation(animation);
                    submission_yi.setSelected(true);
                    submission_wei.setSelected(false);
                    break;
                case 1:
                    cursor.startAnimation(animation1);
                    submission_yi.setSelected(false);
                    submission_wei.setSelected(true);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submission_yi:
                // The tabs only change the pager's page; highlighting and the cursor slide happen
                // in onPageSelected.
                viewPager.setCurrentItem(0);
                break;
            case R.id.submission_wei:
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }
    private void setPager() {
        mPagerAdapter= new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key object, so a page
                // matches its key only when it is that same view.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                // The page count is read from pageview, which is empty until setView runs.
                return pageview.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageview.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageview.get(position));
                // Pages are never recreated; the same view from pageview is added back each time.
                return pageview.get(position);
            }

        };
    }

    @Override
    protected void onDestroy() {
        // Stops and resets the player owned by the submitted-work page, so sound does not continue
        // after this screen is destroyed. Without a login the page was never made.
        if (assignmentSubmissionActivity != null) {
            assignmentSubmissionActivity.mMediaPlayer.stop();
            assignmentSubmissionActivity.mMediaPlayer.reset();
        }
        // Clears the header views and removes this activity from the shared contextList that
        // onCreate added it to.
        main_header= null;
        main_header_back= null;
        main_header_name= null;
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }
}
