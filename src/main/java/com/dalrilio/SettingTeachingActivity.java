/*
 * Lets a teacher pick a subject, then a grade, then one or more classes, and returns the choice to
 * the activity that started it. Each row opens a selection dialog. The chosen name and id come
 * back through getSubjectId, getGradeId and getClassId, which write the matching TextView and
 * value field. Picking a subject clears grade and class, and picking a grade clears class, so
 * later choices never outlive the one they depend on. The send row checks all three and finishes
 * with result code 110.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.ClassDialogSure;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.renlelin.util.TeachingDialogSure;
import com.syderen.R;
import com.tencent.mars.xlog.Log;

/**
 * 教学设置
 */
public class SettingTeachingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the most recently created instance; onClick hands it to the dialogs and
     * toasts as their context.
     */
    public static SettingTeachingActivity settingTeachingActivity;

    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;

    private TextView add_send;

    private RelativeLayout add_subject; //添加科目
    private RelativeLayout add_grade;  //添加年级
    private RelativeLayout add_class;  //添加班级
    private RelativeLayout add_delete;  //删除

    private TextView add_subject_name;
    private TextView add_grade_name;
    private TextView add_class_name;

    /**
     * Ids of the current selection, kept apart from the names shown in the TextViews; an empty
     * value means not chosen yet.
     */
    private String add_subject_value = "";
    private String add_grade_value = "";
    private String add_class_value = "";

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a logged-in user the screen is not built and only programClear runs;
        // super.onCreate still runs last in both branches.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            Control.getSingleton().programClear(this);
        } else {
            OverallSituation.contextList.add(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.setting_teaching);
            settingTeachingActivity = this;
            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.work));

            main_header = (RelativeLayout) this.findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText("教学信息");
            main_header_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });

            add_send = (TextView) this.findViewById(R.id.add_send);

            add_subject = (RelativeLayout) this.findViewById(R.id.add_subject);
            add_grade = (RelativeLayout) this.findViewById(R.id.add_grade);
            add_class = (RelativeLayout) this.findViewById(R.id.add_class);

            add_delete = (RelativeLayout) findViewById(R.id.add_delete);

            add_subject_name = (TextView) this.findViewById(R.id.add_subject_name);
            add_grade_name = (TextView) this.findViewById(R.id.add_grade_name);
            add_class_name = (TextView) this.findViewById(R.id.add_class_name);

            add_subject.setOnClickListener(this);
            add_grade.setOnClickListener(this);
            add_class.setOnClickListener(this);
            add_delete.setOnClickListener(this);
            add_send.setOnClickListener(this);

            // Any value other than 1, including a missing extra, starts with empty fields and
            // hides the delete row.
            int type = getIntent().getIntExtra("type", 0);   //type=1时为编辑
            if (type == 1) { //编辑
                add_class_value = getIntent().getStringExtra("class_value");
                System.out.println("111111111111111-------------" + add_class_value);
                add_grade_value = getIntent().getStringExtra("grade_value");
                add_subject_value = getIntent().getStringExtra("subject_value");

                add_class_name.setText(getIntent().getStringExtra("class_name"));
                add_grade_name.setText(getIntent().getStringExtra("grade_name"));
                add_subject_name.setText(getIntent().getStringExtra("subject_name"));

            } else {           //添加
                add_delete.setVisibility(View.GONE);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Drops the header view references and takes the activity out of the shared context list
        // it joined in onCreate.
        main_header = null;
        main_header_back = null;
        main_header_name = null;
        OverallSituation.contextList.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_subject:
                // The subject dialog gets mode 1 and an empty name; the grade dialog below gets
                // mode 2 and the chosen subject name.
                new TeachingDialogSure(settingTeachingActivity, R.style.dialog, 1, "").show();
                break;
            case R.id.add_grade:
                // The check reads the shown subject name, not add_subject_value.
                if (add_subject_name.getText().toString().equals("")) {
                    Toast.makeText(settingTeachingActivity, "请先选择科目。", Toast.LENGTH_SHORT).show();
                } else {
                    new TeachingDialogSure(settingTeachingActivity, R.style.dialog, 2, add_subject_name.getText().toString()).show();
                }
                break;
            case R.id.add_class:
                // Current class ids go in split on commas, e.g. "3,5" gives {"3","5"}, and an
                // empty value gives one empty string; a tap outside does not dismiss the dialog.
                ClassDialogSure classDialog = new ClassDialogSure(settingTeachingActivity, R.style.dialog, getResources().getStringArray(R.array.school_class), add_class_value.split(","));
                classDialog.setCanceledOnTouchOutside(false);
                classDialog.show();
                break;
            case R.id.add_delete:  //删除
                intent = new Intent();
                intent.putExtra("del", 1);
                // Delete returns the same code 110 as send, so the caller can tell them apart only
                // by the "del" extra, which send never sets.
                setResult(110, intent);
                finish();
                break;
            case R.id.add_send:   //发布
                // Checks run subject, grade, class in that order and only the first missing one is
                // reported; the grade id is trimmed, so a blank one counts as empty.
                if (TextUtils.isEmpty(add_subject_value)) {
                    Toast.makeText(settingTeachingActivity, "请选择科目。", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(add_grade_value.trim())) {
                    Toast.makeText(settingTeachingActivity, "请选择年级。", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(add_class_value)) {
                    Toast.makeText(settingTeachingActivity, "请选择班级。", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent();
                    // Ids and names go back under the same keys that edit mode reads in onCreate,
                    // so a result can be passed back in for editing.
                    intent.putExtra("class_value", add_class_value);
                    intent.putExtra("class_name", add_class_name.getText().toString());
                    intent.putExtra("grade_value", add_grade_value);
                    intent.putExtra("grade_name", add_grade_name.getText().toString());
                    intent.putExtra("subject_value", add_subject_value);
                    intent.putExtra("subject_name", add_subject_name.getText().toString());
                    Log.e("yang", "add_class_value:" + add_class_value + " add_grade_value:" + add_grade_value + " add_subject_value:" + add_subject_value);
                    setResult(110, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Drops the last character of name, e.g. "A,B," becomes "A,B"; an empty name makes substring
     * throw.
     */
    public void getClassId(String name, String classId) {
        add_class_name.setText(name.substring(0, name.length() - 1));
        add_class_value = classId;
    }

    /**
     * A new grade invalidates any chosen classes.
     */
    public void getGradeId(String name, String gradeId) {
        add_grade_name.setText(name);
        add_grade_value = gradeId;
        add_class_name.setText("");
        add_class_value = "";
    }

    /**
     * A new subject invalidates both grade and class.
     */
    public void getSubjectId(String name, String subjectId) {
        add_subject_name.setText(name);
        add_subject_value = subjectId;
        add_grade_name.setText("");
        add_grade_value = "";
        add_class_name.setText("");
        add_class_value = "";
    }

}
