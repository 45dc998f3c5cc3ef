/*
 * Shows the students' submitted work for one assignment item in a pull-to-refresh list, with each
 * row's text, photos, video, voice clip and any teacher rating. initView sets up the list, adapter
 * and media player and makes the first request. The request thread posts the JSON reply to
 * mHandler, get_data appends the rows to jsonObjectArrayList on the UI thread, and ZuoYeAdapter
 * draws them. Much of the state comes from the parent AssignmentClassDetailsActivity's static
 * instance, which supplies the item and class ids and the context for dialogs and intents, and
 * receives the counts. Voice clips play through one MediaPlayer; a clip not yet on disk is
 * downloaded first, and playback starts when OnDownLoadFileFinish posts TOP_IMAGE.
 */
package com.dalrilio.assignment;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.MyGridView;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.control.Control;
import com.renlelin.guard.MusicServer;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.ClassSpaceVideoPlayActivityLowerVersion;
import com.renlelin.video.ClassSpaceVideoPlayActivity_2;
import com.dalrilio.BaseActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.contacts.ContactFriendInfoActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;
import com.syderen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentSubmissionActivity extends BaseActivity implements OnRefreshListener {

	/**
	 * Set by initView and used by both adapters to inflate rows, so initView must run before the
	 * list draws.
	 */
	LayoutInflater inflater;
	SilderListView2 sliderLv;
	/**
	 * Holds the most recently parsed response; it is replaced on every reply.
	 */
	JSONObject json;
	/**
	 * Backs ZuoYeAdapter row for row. Only getNewData empties it, so each reply's rows are added
	 * after the ones already there.
	 */
	ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<JSONObject>();
	ZuoYeAdapter adapter;
	/**
	 * Reused request parameters; initData clears and refills it on every call.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	MediaPlayer mMediaPlayer;
	/**
	 * Row count of the last successful reply, sent to the parent together with undo_count.
	 */
	int commit_count = 0;
	int undo_count = 0;
	private int page = 1;
	TextView set_name;

	/**
	 * The voice button whose clip is playing or downloading, or null when nothing plays; the click
	 * handlers use it to choose between start, stop and switch.
	 */
	ImageView view = null;
	
	  @Override
	 protected void onDestroy()
	{
		// Runs before super.onDestroy so the singleton's cleanup happens while the activity is
		// still alive.
		Control.getSingleton().gc();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// initView sets this shared value to 3; leaving the screen sets it back to 2.
		OverallSituation.DOWNLOADFILETYPE = 2;
		super.onStop();
	}

	public void initView(View v, LayoutInflater inflater) {
		OverallSituation.DOWNLOADFILETYPE = 3;
		this.inflater = inflater;
		set_name = (TextView) v.findViewById(R.id.set_name);
		// The empty-list message depends on the global show type, so it is chosen once here rather
		// than on every reply.
		if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
			set_name.setText("暂无学生提交活动!");
		} else
			set_name.setText("暂无学生提交作业!");
		sliderLv = (SilderListView2) v.findViewById(R.id.sliderLv);
		sliderLv.setOnRefreshListener(this);
		adapter = new ZuoYeAdapter();
		sliderLv.setAdapter(adapter);
		// One player is shared by all rows. When a clip completes, voice_stop resets the icon and
		// clears view so the next tap starts playback again.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				voice_stop();
			}
		});
		// The first load runs only after the adapter and player exist, because the reply handling
		// uses both.
		initData();
	}

	private void initData() {
		// Entries from the previous call are cleared before the map is refilled.
		map.clear();
		map.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
		map.put("SessionKey", MarsControl.getSingleton().sessionKey);
		map.put("OS", "2");
		map.put("ItemId", AssignmentClassDetailsActivity.assignmentClassDetailsActivity.workid + "");
		map.put("ClassId", AssignmentClassDetailsActivity.assignmentClassDetailsActivity.classid + "");
		map.put("SubmitStatus","1");
		// The parent's onlyShowFiveStarWorkList flag selects AppraiseStatus 3 instead of 0; the
		// other fixed values are sent the same on every call.
		if (AssignmentClassDetailsActivity.assignmentClassDetailsActivity.onlyShowFiveStarWorkList) {
			map.put("AppraiseStatus", 3 + "");
		} else {
			map.put("AppraiseStatus", 0 + "");
		}
		map.put("OrderBy", 3 + "");
		// The request runs off the main thread. Its result comes back to mHandler with what =
		// TOP_DATA. It sends a copy of the shared map field, so a refresh may refill the map while
		// a request is in flight.
		final Map<String, String> params = new HashMap<String, String>(map);
		new Thread(new Runnable() {
			public void run() {
				String url = ClientConnImp.getSingleton().NetQueryWebApi("schoolhomework", "getHomeworkStudentList");
				Log.e("dahui", "getHomeworkStudentList==url===" + url);
				OkhttpRequest.getInstance().postInit(url, mHandler, params, TOP_DATA, 2);
			}
		}).start();
	}

	/**
	 * This handler gets two kinds of message. TOP_DATA carries the JSON text of the student list.
	 * TOP_IMAGE means an audio download has finished and audioName names the file to play.
	 */
	public Handler mHandler = new Handler() {
		// Messages with any other what value are ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TOP_DATA:
				String data = (String) msg.obj;
				get_data(data);
				break;
			case TOP_IMAGE:
				startV(audioName);
				break;
			}
		}
	};

	
	private void get_data(final String data) {
		Log.e("dahui", "getgroup==data===" + data);
		
		// Each time this list's reply arrives, the parent's no-submission view is reloaded too,
		// before this reply is parsed.
		AssignmentClassDetailsActivity.assignmentClassDetailsActivity.assignmentNoSubmissionActivity.initData();
		
		// Parsing and view updates run through runOnUiThread, so they happen on the UI thread
		// whichever thread delivered the message.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					json = new JSONObject(data);
					if (json.getBoolean("Result")) {
						JSONArray jsonArray = json.getJSONArray("Data");
						// The count is taken from this reply alone. For example, a reply with 7
						// entries sends 7 to the parent even if earlier rows are still in the
						// list.
						commit_count = jsonArray.length();
						AssignmentClassDetailsActivity.assignmentClassDetailsActivity.setSubmissionNum(commit_count,undo_count);
						// An empty Data array shows the placeholder text and leaves the adapter
						// untouched.
						if (jsonArray.length() > 0) {
							set_name.setVisibility(View.GONE);
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonObjectArrayList.add(jsonArray.getJSONObject(i));
							}
							adapter.notifyDataSetChanged();
						} else {
							set_name.setVisibility(View.VISIBLE);
						}
					} else {
						// A reply with Result false and any parse failure both end in a toast, and
						// the code still goes on to close the header and footer.
						Toast.makeText(AssignmentClassDetailsActivity.assignmentClassDetailsActivity, "网络超时", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(AssignmentClassDetailsActivity.assignmentClassDetailsActivity, "网络超时！", Toast.LENGTH_SHORT).show();
				}
				// Header and footer are hidden on every outcome, so the pull or load-more
				// indicator never stays open.
				hideHeader();
				hideFooter();
			}
		});
	}

	/**
	 * Each row is built from the submit_info object of one entry in jsonObjectArrayList, looked up
	 * by position; getItem and getItemId are not used for this.
	 */
	public class ZuoYeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jsonObjectArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled convertView brings its holder through the tag, so every visibility and
			// listener below must be set again, or the row shows data from the entry it last
			// displayed.
			final ZuoYeHolder holder;
			if (convertView == null) {
				holder = new ZuoYeHolder();
				convertView = inflater.inflate(R.layout.assignment_my_commit, null);
				holder.layout_score_stared = (LinearLayout) convertView.findViewById(R.id.layout_score_stared);
				holder.starLayoutStared = (LinearLayout) convertView.findViewById(R.id.starScore_stared);
				holder.starDivide = (LinearLayout) convertView.findViewById(R.id.starDivide);
				holder.stared_teachername = (TextView) convertView.findViewById(R.id.stared_teachername);
				holder.stared_comment = (TextView) convertView.findViewById(R.id.stared_comment);

				// The five star images are looked up inside the star layout, not the whole row.
				holder.starImgStared1 = (ImageView) holder.starLayoutStared.findViewById(R.id.star1);
				holder.starImgStared2 = (ImageView) holder.starLayoutStared.findViewById(R.id.star2);
				holder.starImgStared3 = (ImageView) holder.starLayoutStared.findViewById(R.id.star3);
				holder.starImgStared4 = (ImageView) holder.starLayoutStared.findViewById(R.id.star4);
				holder.starImgStared5 = (ImageView) holder.starLayoutStared.findViewById(R.id.star5);

				holder.workStatusText = (TextView) convertView.findViewById(R.id.workStatusText);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.complement = (TextView) convertView.findViewById(R.id.complement);
				holder.details_content = (TextView) convertView.findViewById(R.id.details_content);
				holder.face = (ImageView) convertView.findViewById(R.id.face);
				holder.fl_video = (RelativeLayout) convertView.findViewById(R.id.fl_video);
				
				holder.send_add_audio_content= (RelativeLayout)convertView.findViewById(R.id.send_add_audio_content);
				
				holder.iv_screenshot = (ImageView) convertView.findViewById(R.id.iv_screenshot);
				holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.details_iamge = (ImageView) convertView.findViewById(R.id.details_iamge);
				holder.send_add_audio_start = (ImageView) convertView.findViewById(R.id.send_add_audio_start);
				holder.send_add_audio_time = (TextView) convertView.findViewById(R.id.send_add_audio_time);
				holder.details_gridview = (MyGridView) convertView.findViewById(R.id.details_gridview);
				convertView.setTag(holder);
			} else {
				holder = (ZuoYeHolder) convertView.getTag();
			}
			try {
				// A missing key anywhere below throws JSONException. That ends binding at that
				// point, and the row is still returned with whatever was set so far.
				final JSONObject jsonCommit = jsonObjectArrayList.get(position).getJSONObject("submit_info");
				CommonUtil.getInstance().setFaceImage(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
						jsonCommit.getString("FacePath"), holder.face);
				// If UserId cannot be read, the stack trace is printed and the profile screen
				// opens without a userid extra.
				holder.face.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
								ContactFriendInfoActivity.class);
						try {
							intent.putExtra("userid", jsonCommit.getInt("UserId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AssignmentClassDetailsActivity.assignmentClassDetailsActivity.startActivity(intent);
					}
				});
				holder.name.setText(jsonCommit.getString("UserName"));
				holder.date.setText(jsonCommit.getString("Time"));
				// Status 3 shows the complement label. The appraisal block further down runs later
				// and can override both labels.
				if (jsonCommit.getInt("Status") == 3) {
					holder.complement.setVisibility(View.VISIBLE);
					holder.workStatusText.setVisibility(View.GONE);
				} else {
					holder.complement.setVisibility(View.GONE);
					holder.workStatusText.setVisibility(View.GONE);
				}
				holder.details_content.setText(jsonCommit.getString("Content"));
				// Only the first video is used: its LogoPath is the thumbnail and its ResPath is
				// what gets played.
				final JSONArray videosJSONArray = jsonCommit.getJSONArray("Videos");
				if (videosJSONArray.length() > 0) {
					final String videoPath = videosJSONArray.getJSONObject(0).getString("ResPath");
					holder.fl_video.setVisibility(View.VISIBLE);
					CommonUtil.getInstance().setHttpImage(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
							videosJSONArray.getJSONObject(0).getString("LogoPath"), holder.iv_screenshot);

					// On a network that is not Wi-Fi, the user confirms in showDialog first; on
					// Wi-Fi playback starts at once.
					holder.iv_play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!CommonUtils.isWifi(AssignmentClassDetailsActivity.assignmentClassDetailsActivity)) {
								showDialog("您正在使用2G/3G/4G 网络", "观看视频可能会消耗不少流量，建议在WiFi状态下观看", videoPath);
							} else
								gotoPlay(videoPath);
						}
					});
				} else {
					// These hides are repeated or overridden by the image block that follows,
					// which sets the image views for every row.
					holder.details_iamge.setVisibility(View.GONE);
					holder.details_gridview.setVisibility(View.GONE);
					holder.fl_video.setVisibility(View.GONE);
				}

				final JSONArray simages = jsonCommit.getJSONArray("Images");
				int imagescount = simages.length();
				// One image shows in the single image view and opens a one-photo preview; two or
				// more fill the grid, whose adapter launches the preview at the tapped position.
				if (imagescount != 0) {
					if (simages.length() == 1) {
						CommonUtil.getInstance().setHttpImage(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
								simages.getJSONObject(0).getString("ResPath"), holder.details_iamge);
						holder.details_iamge.setVisibility(View.VISIBLE);
						holder.details_iamge.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// selected_my is shared with MyGridviewAdapter, so it is cleared
								// and rebuilt before each preview launch.
								selected_my.clear();
		
									PhotoModel photoModel = new PhotoModel();
									try {
										photoModel.setOriginalPath(simages.getJSONObject(0).getString("ResPath"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									selected_my.add(photoModel);
							
								// percentType is set on the parent before the preview starts, as
								// the grid adapter also does.
								AssignmentClassDetailsActivity.assignmentClassDetailsActivity.percentType = 1;
								Bundle bundle = new Bundle();
								bundle.putSerializable("photos", selected_my);
								CommonUtils.launchActivity(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
										PhotoPreviewActivity.class, bundle);
							}
						});
						holder.details_gridview.setVisibility(View.GONE);
					} else {
						holder.details_gridview.setVisibility(View.VISIBLE);
						holder.details_iamge.setVisibility(View.GONE);
						holder.details_gridview.setAdapter(new MyGridviewAdapter(simages));
					}
				} else {
					holder.details_gridview.setVisibility(View.GONE);
					holder.details_iamge.setVisibility(View.GONE);
				}

				final JSONArray audios = jsonCommit.getJSONArray("Audios");
				if (audios.length() > 0) {
					final String audio_resid_my = audios.getJSONObject(0).getString("ResPath");

					// The duration is in seconds, and only values above 60 are split into minutes.
					// For example, 125 shows as 2'5" because 125/60 is 2 and 125%60 is 5, while
					// exactly 60 shows as 60".
					int durationSecond=audios.getJSONObject(0).getInt("VideoDuration");
					if(durationSecond>60)
						holder.send_add_audio_time.setText(durationSecond/60+"'"+durationSecond%60+"\"");
					else
						holder.send_add_audio_time.setText(durationSecond + "\"");
					
					// The local file name is the last path segment. For example, dir/sub/clip.amr
					// gives clip.amr, stored under OverallSituation.IMAGEPATH.
					String[] pathParts = audio_resid_my.split("/");
					final String audio_name_my = pathParts[pathParts.length - 1];

					holder.send_add_audio_start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With nothing playing, this button becomes view. A clip already on
							// disk plays at once; a missing one is downloaded behind a progress
							// dialog and played later through OnDownLoadFileFinish. view is set
							// first, so startV updates this button's icon.
							if (view == null) {
								view = holder.send_add_audio_start;
								File file_audio = new File(OverallSituation.IMAGEPATH + audio_name_my);
								if (file_audio.exists() == false) {
									LoadProgressDialog.createDialog(AssignmentClassDetailsActivity.assignmentClassDetailsActivity);
									LoadProgressDialog.customProgressDialog.setCloseable(1);
									LoadProgressDialog.customProgressDialog.setTextName("正在下载语音，请稍后...");
									ClientConnImp.getSingleton().NetDownloadWebFile(audio_resid_my, null, OverallSituation.IMAGEPATH + audio_name_my, 0,
											audio_name_my);
								} else {
									startV(audio_name_my);
								}
							} else if (view == holder.send_add_audio_start) {
								voice_stop();
							} else {
								// Tapping a different button resets the old icon and moves view
								// here. The old clip is not stopped explicitly, because startV
								// resets the player before loading the new file.
								if (view != null) {
									view.setImageResource(R.drawable.upload_icon_voice_nor_new);
								}
								view = holder.send_add_audio_start;
								File file_audio = new File(OverallSituation.IMAGEPATH + audio_name_my);
								if (file_audio.exists() == false) {
									LoadProgressDialog.createDialog(AssignmentClassDetailsActivity.assignmentClassDetailsActivity);
									LoadProgressDialog.customProgressDialog.setCloseable(1);
									LoadProgressDialog.customProgressDialog.setTextName("正在下载语音，请稍后...");
									ClientConnImp.getSingleton().NetDownloadWebFile(audio_resid_my, null, OverallSituation.IMAGEPATH + audio_name_my, 0,
											audio_name_my);
								} else {
									startV(audio_name_my);
								}
							}
						}
					});
					holder.send_add_audio_content.setVisibility(View.VISIBLE);
				} else {
					holder.send_add_audio_content.setVisibility(View.GONE);
				}
				// A rated entry hides the complement label, shows the status text and the rating
				// block, and fills in teacher name, time, comment and stars.
				if (jsonCommit.getBoolean("hasAppraise") == true) {
					holder.complement.setVisibility(View.GONE);
					holder.workStatusText.setVisibility(View.VISIBLE);
					holder.layout_score_stared.setVisibility(View.VISIBLE);
					holder.starDivide.setVisibility(View.VISIBLE);
					holder.stared_teachername.setText(jsonCommit.getString("teacher_name") + " 批改于"
							+ jsonCommit.getString("appraise_time"));
					// An empty comment shows placeholder text instead of a blank line.
					if (jsonCommit.getString("comment").length() == 0 || jsonCommit.getString("comment") == null) {
						holder.stared_comment.setText("无");
					} else {
						holder.stared_comment.setText(jsonCommit.getString("comment"));
					}
					// Star count n from 1 to 5 fills the first n images with the star1 drawable
					// and leaves the rest as star. For example, 3 fills images one to three. Any
					// other value matches no case, so the images keep what the recycled row last
					// showed.
					int star = jsonCommit.getInt("star");
					switch (star) {
					case 1:
						holder.starImgStared1.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared2.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						holder.starImgStared3.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						holder.starImgStared4.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						holder.starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						break;
					case 2:
						holder.starImgStared1.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared2.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared3.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						holder.starImgStared4.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						holder.starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						break;
					case 3:
						holder.starImgStared1.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared2.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared3.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared4.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						holder.starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						break;
					case 4:
						holder.starImgStared1.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared2.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared3.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared4.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
						break;
					case 5:
						holder.starImgStared1.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared2.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared3.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared4.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						holder.starImgStared5.setImageDrawable(TopActivity.topActivity.getResources()
								.getDrawable(R.drawable.star1));
						break;
					}
				} else {
					// Rows without a rating hide the rating block; the status labels keep what the
					// Status check set.
					holder.layout_score_stared.setVisibility(View.GONE);
					holder.starDivide.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// The error is only printed; the partly bound row is still returned below.
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views in the convertView tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ZuoYeHolder {
		private LinearLayout layout_score_stared;
		private TextView stared_teachername;
		private TextView stared_comment;
		private LinearLayout starLayoutStared;
		private ImageView starImgStared1;
		private ImageView starImgStared2;
		private ImageView starImgStared3;
		private ImageView starImgStared4;
		private ImageView starImgStared5;
		private TextView workStatusText;// 批改状态
		private LinearLayout starDivide;
		private TextView name; // 姓名
		private TextView date; // 时间
		private TextView complement; // 待补充
		private TextView details_content; // 内容
		private ImageView face; // 头像
		private RelativeLayout fl_video;
		private RelativeLayout send_add_audio_content;
		private ImageView iv_screenshot; // 视频截图
		private ImageView iv_play; // 播放视频
		private ImageView details_iamge; // 单张图片
		private ImageView send_add_audio_start;
		private TextView send_add_audio_time;
		private MyGridView details_gridview;
	}

	/**
	 * Photo list handed to the preview screen; both adapters clear and rebuild it before each
	 * launch.
	 */
	private ArrayList<PhotoModel> selected_my = new ArrayList<PhotoModel>();

	/**
	 * Grid adapter for one entry's images. Item and id are the position, which also indexes into
	 * selected_my after originalPath runs.
	 */
	public class MyGridviewAdapter extends BaseAdapter {
		JSONArray simagesJSONArray = null;

		public MyGridviewAdapter(JSONArray simagesJSONArray) {
			this.simagesJSONArray = simagesJSONArray;
		}

		public int getCount() {
			return simagesJSONArray.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebuilds selected_my with every image's ResPath in array order, so position i in the
		 * grid matches photo i in the preview. A path that fails to read still adds an empty
		 * PhotoModel, which keeps the indices aligned.
		 */
		private void originalPath() {
			selected_my.clear();
			for (int i = 0; i < simagesJSONArray.length(); i++) {
				PhotoModel photoModel = new PhotoModel();
				try {
					photoModel.setOriginalPath(simagesJSONArray.getJSONObject(i).getString("ResPath"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				selected_my.add(photoModel);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			HolderMy holder = null;
			if (convertView == null) {
				holder = new HolderMy();
				convertView = inflater.inflate(R.layout.album_list_item, null);
				holder.members_item_face = (ImageView) convertView.findViewById(R.id.members_item_face);
				holder.members_item_delete = (ImageView) convertView.findViewById(R.id.members_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (HolderMy) convertView.getTag();
			}
			try {
				JSONObject jsonObject = simagesJSONArray.getJSONObject(position);
				CommonUtil.getInstance().setHttpImage(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
						jsonObject.getString("ResPath"), holder.members_item_face);
				// The delete icon from the shared item layout is always hidden here, since the
				// images can only be viewed.
				holder.members_item_delete.setVisibility(View.GONE);
				holder.members_item_face.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						originalPath();
						AssignmentClassDetailsActivity.assignmentClassDetailsActivity.percentType = 1;
						Bundle bundle = new Bundle();
						bundle.putSerializable("photos", selected_my);
						bundle.putInt("type", 1);
						// Type 1 and the tapped position tell the preview which photo of the full
						// list to show first.
						bundle.putInt("position", position);
						CommonUtils.launchActivity(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
								PhotoPreviewActivity.class, bundle);
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return convertView;
		}
	}

	class HolderMy {
		private ImageView members_item_delete;
		private ImageView members_item_face;
	}

	@Override
	public void onDownPullRefresh() {
		getNewData();
	}

	/**
	 * Clearing the list and notifying before the request empties the screen at once and keeps the
	 * reply from being added after the old rows.
	 */
	private void getNewData() {
		jsonObjectArrayList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		commit_count = 0;
		initData();
	}

	@Override
	public void onLoadingMore() {
		Toast.makeText(AssignmentClassDetailsActivity.assignmentClassDetailsActivity, "没有更多作业！", Toast.LENGTH_SHORT).show();
		hideFooter();
	}

	/**
	 * Header and footer are hidden only when the list has any, so the hide calls are not made on
	 * an empty list.
	 */
	private void hideHeader() {
		if (sliderLv.getHeaderViewsCount() != 0) {
			sliderLv.hideHeaderView();
		}
	}

	private void hideFooter() {
		if (sliderLv.getFooterViewsCount() != 0) {
			sliderLv.hideFooterView();
		}
	}

	private void loading() {
		LoadProgressDialog.createDialog(AssignmentClassDetailsActivity.assignmentClassDetailsActivity);
	}

	/**
	 * Dismisses the shared progress dialog only if one has been created.
	 */
	private void loadingFinish() {
		if (LoadProgressDialog.customProgressDialog != null)
			LoadProgressDialog.customProgressDialog.dismiss();
	}

	/**
	 * view must already be set, because its icon is changed before playback; the click handlers
	 * set it before they call here or start a download.
	 */
	private void startV(String audio_name_my) {
		view.setImageResource(R.drawable.upload_icon_voice_on_new);
		try {
			// reset returns the player to its idle state, so a new data source is accepted even
			// while another clip is playing. prepare runs on the calling thread before start.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(OverallSituation.IMAGEPATH + audio_name_my);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			AssignmentClassDetailsActivity.assignmentClassDetailsActivity.startService(new Intent(AssignmentClassDetailsActivity.assignmentClassDetailsActivity, MusicServer.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends playback and clears view, so the next tap on any voice button takes the start path.
	 */
	private void voice_stop() {
		if (view != null) {
			view.setImageResource(R.drawable.upload_icon_voice_nor_new);
		}
		view = null;
		// stop followed by reset returns the player to idle for the next setDataSource.
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		AssignmentClassDetailsActivity.assignmentClassDetailsActivity.stopService(new Intent(AssignmentClassDetailsActivity.assignmentClassDetailsActivity, MusicServer.class));
	}

	/**
	 * what codes for mHandler: TOP_DATA for list replies and TOP_IMAGE for finished audio
	 * downloads.
	 */
	private final static int TOP_DATA = 2;
	private final static int TOP_IMAGE = 1;
	String audioName = "";

	/**
	 * Closes the download dialog, stores the file name and posts TOP_IMAGE, so startV runs through
	 * mHandler rather than on the caller's thread.
	 */
	public void OnDownLoadFileFinish(String data) {
		if (LoadProgressDialog.customProgressDialog != null)
			LoadProgressDialog.customProgressDialog.dismiss();
		this.audioName = data;
		mHandler.obtainMessage(TOP_IMAGE).sendToTarget();
	}

	/**
	 * Mobile-data warning with a custom title. The positive button plays the video and the neutral
	 * button just closes the dialog, since AlertDialog buttons dismiss on click.
	 */
	protected void showDialog(String title, String data, final String videoPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AssignmentClassDetailsActivity.assignmentClassDetailsActivity);
		TextView tv = new TextView(AssignmentClassDetailsActivity.assignmentClassDetailsActivity);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setPadding(0, 40, 0, 0);
		tv.setTextColor(ContextCompat.getColor(AssignmentClassDetailsActivity.assignmentClassDetailsActivity, R.color.font_color_black));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setText(title);

		builder.setCustomTitle(tv)
				.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {
						gotoPlay(videoPath);
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {
					}
				});

		builder.show();
	}

	
	/**
	 * Picks the player screen by platform level: Lollipop and above use
	 * ClassSpaceVideoPlayActivity_2, and older versions use the lower-version player. The path
	 * goes in the videoPath extra, and the parent activity starts it.
	 */
	private void gotoPlay(String videoPath)
	{
		Intent intent =null;
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			intent  = new Intent(AssignmentClassDetailsActivity.assignmentClassDetailsActivity, ClassSpaceVideoPlayActivity_2.class);
		}else
			intent  = new Intent(AssignmentClassDetailsActivity.assignmentClassDetailsActivity, ClassSpaceVideoPlayActivityLowerVersion.class);
		   intent.putExtra("videoPath", videoPath);
			AssignmentClassDetailsActivity.assignmentClassDetailsActivity.startActivity(intent);
	}
	
}
