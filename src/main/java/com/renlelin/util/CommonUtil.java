/*
 * A lazily created singleton of helpers shared across screens. Construction loads the subject
 * table from resources once; the subject lookups and getHomeWorkNew read that table or other
 * string arrays. Other methods tint the status bar, append debug logs under the external syderen
 * folder, load avatars and network images through Glide, show positioned toasts, and convert
 * numbers to Chinese numerals.
 */
package com.renlelin.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.photo.util.FileUtils;
import com.renlelin.bean.GradeBean;
import com.renlelin.bean.SchoolSubject;
import com.renlelin.guard.MyApplication1;
import com.syderen.R;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 各界面共用的工具：状态栏、日志、文件夹、头像和网络图片、年级和学科表、提示、输入检查。
 */
public class CommonUtil {
	private static CommonUtil commonUtil;
	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/**
	 * Units for ones, tens, hundreds and thousands. Its length of 4 is also the longest number
	 * that toChinese spells out with units.
	 */
	private static final String[] UNITS = { "", "十", "百", "千" };

	/** 学科表（res/values/util.xml 的 util_subjects） */
	public ArrayList<SchoolSubject> newSubjectList = new ArrayList<SchoolSubject>();

	private CommonUtil() {
		// Uses the application context, so the table stays empty if that context is still null at
		// the first getInstance; calling readSubjects again can fill it later.
		readSubjects(MyApplication1.getAppContext());
	}

	/** 学科表还空着时从 context 的资源读入（每项“编号,名称,年级编号…”） */
	void readSubjects(Context context) {
		if (context != null && newSubjectList.isEmpty()) {
			for (String item : context.getResources().getStringArray(R.array.util_subjects)) {
				// A split limit of 3 keeps the grade list whole: "5,Physics,8,9" gives id 5, name
				// Physics and grades "8,9".
				String[] s = item.split(",", 3);
				// Each item must start with an integer id, or parseInt throws and stops the load
				// part way through.
				newSubjectList.add(new SchoolSubject(Integer.parseInt(s[0]), s[1], s[2]));
			}
		}
	}

	public static synchronized CommonUtil getInstance() {
		if (commonUtil == null) {
			commonUtil = new CommonUtil();
		}
		return commonUtil;
	}

	private static Context app() {
		return MyApplication1.getAppContext();
	}

	private static String root() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/";
	}

	/** 状态栏颜色；浅色时状态栏文字用深色。 */
	public void setColor(Activity activity, int color) {
		// setStatusBarColor only exists from Lollipop onward, so older devices keep their existing
		// bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		// Clearing translucency and asking to draw bar backgrounds are both needed before
		// setStatusBarColor takes effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = window.getDecorView();
			int flags = decor.getSystemUiVisibility();
			// The weights 299, 587 and 114 sum to 1000, so this tests whether weighted brightness
			// is above 186 on the 0–255 scale. White gives 255000 and counts as light; pure red
			// gives 76245 and counts as dark.
			boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 186000;
			// Only the light-status-bar bit changes; all other visibility flags are kept.
			decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/** 追加到 /syderen/debuglogs/log_日期.txt，写不了只打到 logcat。 */
	public synchronized void writeLog(String log) {
		Log.i("syderen", "" + log);
		try {
			File dir = new File(root() + "debuglogs");
			dir.mkdirs();
			Date now = new Date();
			// One file per day, opened in append mode; a writer is opened and closed on each call.
			FileWriter writer = new FileWriter(new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt"), true);
			writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + log + "\n");
			writer.close();
		} catch (Exception e) {
			Log.e("syderen", "writeLog: " + e);
		}
	}

	public String getVerName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** 客服电话 */
	public ArrayList<String> GetServicesTel() {
		return new ArrayList<String>(Arrays.asList(app().getResources().getStringArray(R.array.util_service_tel)));
	}

	/** 建立应用的文件夹 */
	public void createFile() {
		for (String path : new String[] { OverallSituation.PATH, OverallSituation.IMAGEPATH, OverallSituation.FILEPATH,
				root() + "music", root() + "debuglogs" }) {
			new File(path).mkdirs();
		}
	}

	/** 服务器 ErrCode 对应的提示 */
	public String errorMsg(int code) {
		switch (code) {
		case 1:
			return "请求参数错误";
		case 2:
			return "登录已过期，请重新登录";
		case 3:
			return "没有权限";
		case 4:
			return "数据不存在";
		case 5:
			return "服务器繁忙，请稍后重试";
		default:
			return "请求失败(" + code + ")";
		}
	}

	/** 头像文件 OverallSituation.PATH + file（没有扩展名时找同名的文件），没有时用默认头像。 */
	public Bitmap getFace(String file) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(file)) {
			File face = new File(OverallSituation.PATH + file);
			// If the exact name is not a file, retries with the suffix that FileUtils.faceType
			// gives for it.
			if (!face.isFile()) {
				face = new File(OverallSituation.PATH + file + FileUtils.getInstance().faceType(file));
			}
			bitmap = BitmapFactory.decodeFile(face.getAbsolutePath());
		}
		if (bitmap == null) {
			// A decode failure and an empty name both fall back to the first default system face.
			bitmap = BitmapFactory.decodeResource(app().getResources(), DrawableArray.SYS_FACE_DEFAULT[0]);
		}
		return bitmap;
	}

	/** type 1：圆形 */
	public void getFace(String file, ImageView iv, int type) {
		Bitmap bitmap = getFace(file);
		iv.setImageBitmap(type == 1 ? toOvalBitmap(bitmap) : bitmap);
	}

	/** 系统头像 1~30（sys_01~sys_30），其他编号用默认头像；type 1：圆形 */
	public void getfaceForSystem(String faceNo, ImageView iv, int type) {
		int res = DrawableArray.SYS_FACE_DEFAULT[0];
		try {
			// Non-numeric text keeps the default; "05" parses to 5 and picks SYS_FACE[4].
			int no = Integer.parseInt(faceNo.trim());
			// The range is bounded by SYS_FACE's length, so 0 or any value past the array uses the
			// default.
			if (no >= 1 && no <= DrawableArray.SYS_FACE.length) {
				res = DrawableArray.SYS_FACE[no - 1];
			}
		} catch (NumberFormatException e) {
		}
		if (type == 1) {
			iv.setImageBitmap(toOvalBitmap(BitmapFactory.decodeResource(iv.getResources(), res)));
		} else {
			iv.setImageResource(res);
		}
	}

	public void setFaceImage(Context context, String url, ImageView iv) {
		if (TextUtils.isEmpty(url)) {
			iv.setImageResource(R.drawable.icon_head_default);
			return;
		}
		Glide.with(context).load(url).placeholder(R.drawable.icon_head_default).error(R.drawable.icon_head_default).into(iv);
	}

	public void setHttpImage(Context context, String url, ImageView iv) {
		Glide.with(context).load(url).error(R.drawable.pic_fail).into(iv);
	}

	/** 作业里的图片：原图也缓存，预览大图时不用再下载 */
	public void setHttpImage2(Context context, String url, ImageView iv) {
		// DiskCacheStrategy.ALL caches both the source and the resized result; dontAnimate shows
		// the image without a fade-in.
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().error(R.drawable.pic_fail).into(iv);
	}

	/** 居中裁成圆形 */
	public Bitmap toOvalBitmap(Bitmap bitmap) {
		// The square's side is the shorter edge, so a 200×120 bitmap gives a 120 px circle.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the source so its center sits in the square; for 200×120 the offset is −40
		// horizontally and 0 vertically.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(out).drawOval(new RectF(0, 0, size, size), paint);
		return out;
	}

	/** 年级编号 → 年级（R.array.school_grade） */
	public GradeBean getGradeName(String code) {
		for (String item : app().getResources().getStringArray(R.array.school_grade)) {
			// Items have the form "id,name", and the first item whose id string equals code is
			// returned.
			String[] s = item.split(",");
			// Compared as strings, so "07" does not match an entry "7".
			if (s[0].equals(code)) {
				return new GradeBean(Integer.parseInt(s[0]), s[1]);
			}
		}
		// An unknown code comes back as the name, with a numeric id when the code parses and 0
		// otherwise.
		int id = 0;
		try {
			id = Integer.parseInt(code);
		} catch (NumberFormatException e) {
		}
		return new GradeBean(id, code);
	}

	/** 该年级开设的学科；10~30 都按高中，30 以上是幼儿园。 */
	public ArrayList<SchoolSubject> getSbjByGd(int grade) {
		// For example, 35 gives the kindergarten list (grade 31), 12 stays 12, 25 becomes 13, 10
		// becomes 11, and 7 stays 7.
		if (grade > 30) {
			return getSbjByGd2();
		}
		if (grade > 9) {
			// Clamps every grade from 10 to 30 into the range 11–13.
			grade = Math.max(11, Math.min(grade, 13));
		}
		return subjectsOf(grade);
	}

	/** 幼儿园的教材（领域） */
	public ArrayList<SchoolSubject> getSbjByGd2() {
		return subjectsOf(31);
	}

	private ArrayList<SchoolSubject> subjectsOf(int grade) {
		ArrayList<SchoolSubject> list = new ArrayList<SchoolSubject>();
		for (SchoolSubject subject : newSubjectList) {
			// Wrapping both sides in commas matches whole entries only: grade 1 finds ",1,7," but
			// not ",11,".
			if (("," + subject.getGrade() + ",").contains("," + grade + ",")) {
				list.add(subject);
			}
		}
		return list;
	}

	public String getSbjNameBySbjId(int id) {
		for (SchoolSubject subject : newSubjectList) {
			if (subject.getId() == id) {
				return subject.getName();
			}
		}
		return "";
	}

	/** 学科名 → 作业图标（subject_arr 的顺序，别名见 DrawableArray.SUBJECT_ID），不认识的用最后一个。 */
	public int getHomeWorkNew(String subjectName) {
		Context context = app();
		String name = subjectName;
		// Each alias array's first entry is the canonical name, and a match replaces subjectName
		// with it.
		for (int arrayId : DrawableArray.SUBJECT_ID) {
			String[] names = context.getResources().getStringArray(arrayId);
			if (Arrays.asList(names).contains(subjectName)) {
				name = names[0];
				break;
			}
		}
		// indexOf gives -1 for names missing from subject_arr.
		int i = Arrays.asList(context.getResources().getStringArray(R.array.subject_arr)).indexOf(name);
		int[] icons = DrawableArray.SUBJECT_RES_IDS_new;
		// An index of -1 or one past the icon array uses the last icon.
		return icons[i >= 0 && i < icons.length ? i : icons.length - 1];
	}

	/** 提示完善个人信息的对话框，code 见 DialogSure（20：去设置学校） */
	public void gotoSetingPersonInfo(Activity activity, String msg, int code) {
		// Stores the dialog in OverallSituation.dialogSure, replacing any earlier reference.
		OverallSituation.dialogSure = new DialogSure(activity, R.style.dialog, msg, code);
		OverallSituation.dialogSure.setCanceledOnTouchOutside(false);
		OverallSituation.dialogSure.show();
	}

	/** 在 view 下方显示提示 */
	public void promptInfo(View view, Context context, String msg) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// The y offset is the view's bottom edge on screen, which places the toast just below the
		// view.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + view.getHeight());
		toast.show();
	}

	/** 在 view 上方显示提示，提示结束后执行 callback（可为 null）；失败的提示显示得久一些。 */
	public void promptInfoTop(View view, Activity activity, String msg, boolean ok, final MyCallbackSucess callback) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Toast toast = Toast.makeText(activity, msg, ok ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		// Aims one view height above the view's top, clamped at 0 near the top of the screen.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Math.max(0, location[1] - view.getHeight()));
		toast.show();
		if (callback != null) {
			// Runs on the main thread 2000 ms after the toast is shown, whatever the toast's
			// actual duration.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.sucess();
				}
			}, 2000);
		}
	}

	/** 阿拉伯数字 → 中文数字，如 "12" → "十二"；超过四位时逐位转换。 */
	public String toChinese(String number) {
		// Anything that is not made only of ASCII digits is returned unchanged, including null.
		if (number == null || !number.matches("\\d+")) {
			return number;
		}
		// Leading zeros are stripped but one digit always remains: "007" becomes "7" and "000"
		// becomes "0".
		String s = number.replaceFirst("^0+(?=\\d)", "");
		StringBuilder sb = new StringBuilder();
		// Numbers of more than four digits are read digit by digit: "12345" becomes 一二三四五.
		if (s.length() > UNITS.length) {
			for (int i = 0; i < s.length(); i++) {
				sb.append(DIGITS[s.charAt(i) - '0']);
			}
			return sb.toString();
		}
		boolean zero = false;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			// Zeros only set a flag, so a run of zeros inside the number becomes a single 零 and
			// trailing zeros become nothing: "1005" gives 一千零五 and "1200" gives 一千二百.
			if (d == 0) {
				zero = true;
				continue;
			}
			if (zero) {
				sb.append(DIGITS[0]);
				zero = false;
			}
			sb.append(DIGITS[d]).append(UNITS[s.length() - 1 - i]);
		}
		if (sb.length() == 0) {
			return DIGITS[0];
		}
		// Two-digit numbers starting with 1 drop the leading 一, so "12" gives 十二, while "112"
		// stays 一百一十二.
		return s.length() == 2 && sb.charAt(0) == '一' ? sb.substring(1) : sb.toString();
	}

	public String getRandomString(int length) {
		// 62 letters and digits, picked with java.util.Random.
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** ASCII 字符 */
	public boolean chatasciiString(char c) {
		return c < 128;
	}

	/** 汉字和中文标点（表情等其他字符返回 false） */
	public boolean chineseString(String str) {
		// Covers the basic CJK block, CJK punctuation, full-width forms, curly quotes, the
		// ellipsis and the middle dot; an empty string returns false because + needs at least one
		// character.
		return str.matches("[\\u4e00-\\u9fa5\\u3000-\\u303f\\uff00-\\uffef\\u2018\\u2019\\u201c\\u201d\\u2026\\u00b7]+");
	}

	/** 外部存储可用字节数 */
	public long getSystemAvailableSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/** 0：无网络，1：WiFi，2：移动网络 */
	public int getNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected network that is not WiFi, Ethernet included, reports 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 用其他应用打开下载到 OverallSituation.FILEPATH 的附件 */
	public void openFilePath(Activity activity, String file) {
		String type = BitmapUtil.getInstance().getFileType(file);
		// Only extensions listed in BitmapUtil's table can be opened.
		if (type.equals("")) {
			Toast.makeText(activity, "不支持该格式。", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(OverallSituation.FILEPATH + file)), type);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以打开该文件的应用。", Toast.LENGTH_SHORT).show();
		}
	}

	/** 扩展名 → 文件类型图标 */
	public int getResourcesImage(String ext) {
		return BitmapUtil.getInstance().iconByExt(ext);
	}

	public String getGroupNameById(long groupId) {
		List<ClientConnIM.GroupInfo> groups = MarsControl.getSingleton().groups;
		// Linear search of the IM group list held by MarsControl; returns an empty string when no
		// group has that id.
		for (ClientConnIM.GroupInfo group : groups) {
			if (group.getGroupid() == groupId) {
				return group.getGroupName();
			}
		}
		return "";
	}
}
