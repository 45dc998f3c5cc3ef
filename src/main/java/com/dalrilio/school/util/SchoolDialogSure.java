/*
 * A confirm dialog whose text and agree action depend on sige. onCreate sets the text and wires
 * both buttons. Agree always dismisses first. Codes 1, 3 and 5 then call the static instance
 * fields of other activities, and codes 8 to 10 finish the context as an Activity. Code 7 and
 * unknown codes only dismiss.
 */
package com.dalrilio.school.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrilio.assignment.AssignmentDetailsActivity;
import com.dalrilio.school.SendSchoolNoticeGroupUserActivity;
import com.syderen.R;

/**
 * 家校通确认框，文字和确定键的动作由 sige 决定：
 * 1 选择接收人后返回，3 删除作业，5 移动网络下载附件，7 作业内容为空（仅提示），
 * 8/9/10 放弃编辑并关闭调用的界面（通知、作业、设置学校）。
 */
public class SchoolDialogSure extends Dialog {
	private Context myContext;
	private int sige;

	/**
	 * For codes 8 to 10 the context must be an Activity, because agree casts it before calling
	 * finish.
	 */
	public SchoolDialogSure(Context context, int theme, int sige) {
		super(context, theme);
		myContext = context;
		this.sige = sige;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		TextView dialog_text = (TextView) findViewById(R.id.dialog_text);
		Button dialog_agree = (Button) findViewById(R.id.dialog_agree);
		Button dialog_refuse = (Button) findViewById(R.id.dialog_refuse);
		switch (sige) {
		case 1:
			dialog_text.setText("是否使用已选择的接收人？");
			break;
		case 3:
			dialog_text.setText("确定删除该作业吗？");
			break;
		case 5:
			dialog_text.setText("当前为移动网络，是否继续下载附件？");
			break;
		case 7:
			dialog_text.setText("请输入作业内容或添加图片、语音、视频。");
			// Only the agree button is left, so this acts as a notice.
			dialog_refuse.setVisibility(View.GONE);
			break;
		case 8:
			dialog_text.setText("确定放弃发送通知吗？");
			break;
		case 9:
			dialog_text.setText("确定放弃编辑作业吗？");
			break;
		case 10:
			dialog_text.setText("确定放弃设置学校吗？");
			break;
		// Other codes keep the layout's default text.
		default:
			break;
		}
		dialog_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				switch (sige) {
				case 1:
					// Needs the static instance field to point to a live activity when agree is
					// pressed.
					SendSchoolNoticeGroupUserActivity.sendSchoolNoticeGroupUserActivity.returnData(1);
					break;
				case 3:
					AssignmentDetailsActivity.assignmentDetailsActivity.returnDel();
					break;
				case 5:
					AssignmentDetailsActivity.assignmentDetailsActivity.updataFile();
					break;
				case 8:
				case 9:
				case 10:
					((Activity) myContext).finish();
					break;
				default:
					break;
				}
			}
		});
	}
}
