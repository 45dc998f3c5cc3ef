/*
 * A themed prompt dialog whose message and buttons depend on the integer type set at construction;
 * onCreate fills R.layout.dialog and wires the buttons. Only type 7 shows the refuse button and
 * calls the listener on confirm. Type 11 finishes the host when it is a LoadingActivity, and every
 * type other than 0, 7 and 11 shows the QR-code message.
 */
package com.renlelin.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrilio.LoadingActivity;
import com.dalrilio.LoginActivity;
import com.dalrilio.learning.adapter.OnItemClickListener;
import com.syderen.R;

/**
 * 提示框，内容按 type：0 登录失败，7 确认删除好友（确定回调 onItemClick 的 type 2），
 * 11 不是学生身份（启动页上确定即退出），13/14/15 扫到的二维码不用于登录本应用。
 */
public class BoutiquePromptDialog extends Dialog {
	private static final int TYPE_LOGIN_FAIL = 0;
	private Context myContext;
	private int type;
	private OnItemClickListener listener;

	public BoutiquePromptDialog(Context context, int theme, int type) {
		super(context, theme);
		myContext = context;
		this.type = type;
	}

	/** 调用方的 text、text2 都是空串，内容只按 type。 */
	public BoutiquePromptDialog(Context context, int theme, int type, String text, String text2, OnItemClickListener listener) {
		this(context, theme, type);
		this.listener = listener;
	}

	/** 登录连续超时后在登录界面上提示。 */
	public static void loginFailerDlg() {
		// Uses the static LoginActivity.loginActivity as the window context, so that activity must
		// be alive when this is called.
		BoutiquePromptDialog dialog = new BoutiquePromptDialog(LoginActivity.loginActivity, R.style.dialog, TYPE_LOGIN_FAIL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		TextView dialog_text = (TextView) findViewById(R.id.dialog_text);
		Button agree = (Button) findViewById(R.id.dialog_agree);
		Button refuse = (Button) findViewById(R.id.dialog_refuse);
		switch (type) {
			case TYPE_LOGIN_FAIL:
				dialog_text.setText("登录失败，请检查网络后重试。");
				break;
			case 7:
				dialog_text.setText("确定要删除该好友吗？");
				break;
			case 11:
				dialog_text.setText("当前身份不是学生，本应用仅供学生使用。");
				break;
			default:
				dialog_text.setText("该二维码不能用于登录本应用，请扫描学生登录二维码。");
				break;
		}
		if (type != 7) {
			// The refuse listener below is still attached, but a hidden button cannot be tapped.
			refuse.setVisibility(View.GONE);
		}
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, so the callback runs while the dialog is already closing.
				dismiss();
				if (type == 7 && listener != null) {
					// Position 0 and type 2 are the values the listener receives for a confirmed
					// deletion.
					listener.onItemClick(v, 0, 2);
				} else if (type == 11 && myContext instanceof LoadingActivity) {
					((LoadingActivity) myContext).finish();
				}
			}
		});
	}
}
