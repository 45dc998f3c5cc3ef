/*
 * Holds process-wide static state that activities read and write directly: the server address,
 * storage directories, open activities, and shared mode flags and selections. These are plain
 * static fields, so each one holds whatever the last writer set.
 */
package com.renlelin.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dalrilio.BaseActivity_2;
import com.dalrilio.MeInformationActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.boutique.bean.ShopModel;
import com.dalrilio.contacts.ContactsActivity;

import java.util.ArrayList;
import java.util.List;

import cn.renlelin.Game;

/**
 * 全局状态：服务器地址、当前界面、打开的界面列表、文件目录和各界面共用的标志。
 */
public class OverallSituation {
	/** 服务器地址（设置项，默认本机）。 */
	public static String SERVICEURL = "http://127.0.0.1:8089";

	/** 本地文件目录：头像、图片/音视频缓存、附件。 */
	public static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/face/";
	/**
	 * Each directory path ends in a slash so callers can append a file name; all three are
	 * computed once, when the class loads.
	 */
	public static String IMAGEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/image/";
	public static String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/file/";

	/** 打开着的界面，退出登录时逐个关闭。 */
	public static List<Activity> contextList = new ArrayList<Activity>();
	/** 正在登录的界面（LoadingActivity、LoginActivity 或 QRcodeScanActivity），登录结果回到这里。 */
	public static Activity isACTIVITY;
	public static int ActivityFlag = 0;
	public static boolean isInit = false;
	public static boolean loadTimeLength = false;

	public static DialogSure dialogSure;
	/** “我的”页；主界面创建前用一个空的实例（没有绑定的手机号）。 */
	public static MeInformationActivity meInformationActivity = new MeInformationActivity();
	public static TopActivity voeActivity;
	public static TopActivity realestateActivity;
	public static TopActivity boutiqueRecommendActivity;
	public static ContactsActivity recentlyActivity1;
	public static BaseActivity_2 baseActivity_2;
	/**
	 * A single parser instance shared by every screen, created when the class loads.
	 */
	public static PraserNew praserNew = new PraserNew();
	public static ShopModel curriculumBean;

	/** 彩宝学币余额。 */
	public static int CAIBAOXUBI = 0;
	public static Bitmap PHOTO_IV;
	public static long EBD_HANDLE = 0L;
	public static boolean BOOLBER = false;
	public static boolean isVideo = false;
	/** 自主学习（智慧作业）模式。 */
	public static boolean ZIZHUXUEXI = false;
	public static boolean AlbumShowVideo = false;

	/** 上传文件的类型：1 通知，2 作业，4 展示图片；下载：2 作业详情，3 作业提交列表。 */
	public static int UPLOADFILETYPE = -1;
	/**
	 * Both start at -1, which is outside the listed types, until a screen sets one.
	 */
	public static int DOWNLOADFILETYPE = -1;

	/** 界面样式：普通学校或幼儿园。 */
	public static final int showTypeSchool = 0;
	public static final int showTypeYoueryuan = 1;
	/**
	 * Defaults to the school layout until something assigns showTypeYoueryuan.
	 */
	public static int CurrentShowType = showTypeSchool;

	public static final int videoTypeWeike = 0;
	public static final int videoTypeCourseVideo = 1;

	public static final int COMMENT_TYPE_CLASS_WEIKE = 1;
	public static final int COMMENT_TYPE_VIDEO_GUIDE = 2;
	/**
	 * Starts at COMMENT_TYPE_CLASS_WEIKE; the other valid value is COMMENT_TYPE_VIDEO_GUIDE.
	 */
	public static int COMMENT_TYPE = COMMENT_TYPE_CLASS_WEIKE;

	/** 诗词闯关：游戏编号、头像资源、题目和标准答案。 */
	public static String GAMEID = "1";
	public static String FACE_RESID = "";
	public static ArrayList<Game.GConnEventData_QuestionsInfo> questionsInfoArrayList = new ArrayList<Game.GConnEventData_QuestionsInfo>();
	public static ArrayList<Integer> answerList = new ArrayList<Integer>();
}
