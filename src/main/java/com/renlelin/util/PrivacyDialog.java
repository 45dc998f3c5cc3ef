/*
 * Shows the first-launch consent dialog: a message, two clickable document titles, and agree and
 * refuse buttons. Agreeing dismisses it and calls LoadingActivity.activity.start() to continue
 * startup. Refusing replaces it with a DialogSure of kind 15. Each title opens InterspaceActivity
 * with a sign extra chosen by link.
 */
package com.renlelin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrilio.InterspaceActivity;
import com.dalrilio.LoadingActivity;
import com.syderen.R;

/**
 * 首次启动的隐私政策确认框：同意后继续启动，不同意则提示并退出应用。
 */
public class PrivacyDialog extends Dialog {
	private Context myContext;

	public PrivacyDialog(Context context, int theme) {
		super(context, theme);
		myContext = context;
		// Back cannot dismiss the dialog, so the user has to press one of the two buttons.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.dialog_text)).setText("欢迎使用！请阅读并同意《隐私政策》和《用户服务协议》后开始使用。");
		TextView links = (TextView) findViewById(R.id.dialog_text2);
		SpannableString text = new SpannableString("《隐私政策》 《用户服务协议》");
		// Span ends are exclusive: 0 to 6 covers the six characters of the first bracketed title,
		// and 7 to 15 skips the space and covers the second.
		text.setSpan(link(30), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(link(31), 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		links.setText(text);
		// Without LinkMovementMethod the spans would still be drawn but would ignore taps.
		links.setMovementMethod(LinkMovementMethod.getInstance());
		links.setVisibility(View.VISIBLE);
		Button agree = (Button) findViewById(R.id.dialog_agree);
		Button refuse = (Button) findViewById(R.id.dialog_refuse);
		agree.setText("同意");
		refuse.setText("不同意");
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				LoadingActivity.activity.start();
			}
		});
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// DialogSure 15：唯一的按钮结束启动页并退出应用
				DialogSure sure = new DialogSure(myContext, R.style.dialog, "不同意隐私政策将无法使用本应用。", 15);
				sure.setCanceledOnTouchOutside(false);
				sure.show();
			}
		});
	}

	/** 打开隐私政策（30）或用户服务协议（31）页面。 */
	private ClickableSpan link(final int sign) {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// sign is captured as a final parameter, so each span keeps its own value.
				Intent intent = new Intent(myContext, InterspaceActivity.class);
				intent.putExtra("sign", sign);
				myContext.startActivity(intent);
			}
		};
	}
}
