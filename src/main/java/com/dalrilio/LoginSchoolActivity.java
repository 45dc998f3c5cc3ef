/*
 * Lets a logged-in user who still needs school details open the school or the grade settings
 * screen, each launched with type 2. If MarsControl holds no login result at creation,
 * programClear runs and no views are built; otherwise the screen joins
 * OverallSituation.contextList and wires its buttons. Leaving through the back image or the back
 * key sends a logout command first.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

public class LoginSchoolActivity extends BaseActivity {
    private ImageView school_break;
    private TextView school_but;
    private TextView grade_but;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a login result the layout is never set, and super.onCreate still runs last in
        // both branches.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            Control.getSingleton().programClear(this);
        } else {
            OverallSituation.contextList.add(this);
            // requestWindowFeature must come before setContentView, so this order is required.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.login_school);
            CommonUtil.getInstance().setColor(this,
                    getResources().getColor(R.color.font_color_white));
            initView();
        }

        super.onCreate(savedInstanceState);
    }

    private void initView() {
        school_break = (ImageView) findViewById(R.id.school_break);
        school_break.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setFinish();
                // The logout command is sent before this screen closes.
                finish();
            }
        });
        school_but = (TextView) findViewById(R.id.school_but);
        grade_but = (TextView) findViewById(R.id.grade_but);
        school_but.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both settings screens receive type 2.
                Intent intent = new Intent(LoginSchoolActivity.this,SettingSchoolInformationActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        grade_but.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginSchoolActivity.this,SettingSchoolNewGradeActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The logout goes out first, and the key still reaches super, so the default back
            // handling closes the screen.
            setFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void setFinish(){
        MarsWrapple.getSingleton().sendLogoutCmd();
    }
    @Override
    protected void onDestroy() {
        // Pairs with the add in onCreate.
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }

}
