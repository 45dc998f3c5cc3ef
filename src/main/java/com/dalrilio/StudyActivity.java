/*
 * Builds the fun-learning screen with a back button and one entry, study_shc, that opens
 * HomePageNewActivity; it joins the shared context list while alive and leaves it in onDestroy.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.poetry.HomePageNewActivity;
import com.syderen.R;

/**
 * 趣味学习
 */
public class StudyActivity extends BaseActivity {
    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;
    private LinearLayout study_shc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no logged-in user only programClear runs before super.onCreate, and the views and
        // initView are skipped.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            Control.getSingleton().programClear(this);
        } else {
            OverallSituation.contextList.add(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.study);
            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
            main_header = (RelativeLayout) this.findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText("趣味学习");
            main_header_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });
            initView();
        }
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        study_shc = (LinearLayout) findViewById(R.id.study_shc);
        study_shc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyActivity.this, HomePageNewActivity.class);
                // Both branches of the version check do the same thing: the intent is started from
                // TopActivity.topActivity rather than from this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    TopActivity.topActivity.startActivity(intent);
                } else {
                    TopActivity.topActivity.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        main_header = null;
        main_header_back = null;
        main_header_name = null;
        OverallSituation.contextList.remove(this);
        // Besides clearing header references and leaving the context list, it runs Control's gc
        // step before the superclass teardown.
        Control.getSingleton().gc();
        super.onDestroy();
    }
}
