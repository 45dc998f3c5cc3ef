/*
 * Shows one attachment from the intent's "image", "name" and "size" extras in its own layout.
 * Tapping "打开" hands the "url" extra to any app that can view it. If no installed app can handle
 * the link, a toast appears instead of starting an activity.
 */
package com.dalrilio.exhibition;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilio.PageActivity;
import com.syderen.R;

/**
 * 风采展里的一个附件：图标、名称、大小，“打开”交给能查看它的应用。
 */
public class ExhibitionDetailsFileActivity extends PageActivity {

	@Override
	protected int layout() {
		return R.layout.exhibition_details_file;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("附件");
		((ImageView) findViewById(R.id.details_image)).setImageResource(getIntent().getIntExtra("image", 0));
		((TextView) findViewById(R.id.details_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.details_size)).setText(getIntent().getStringExtra("size"));
		findViewById(R.id.details_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url")));
				// resolveActivity returns null when no app handles the intent, which avoids an
				// ActivityNotFoundException from startActivity.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					Toast.makeText(ExhibitionDetailsFileActivity.this, "没有能打开该文件的应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
