/*
 * Resolves and shows face images. getFace and getFaceCorner both call load, which either returns a
 * downloaded bitmap for them to shape, or shows something itself and returns null. faceType finds
 * a downloaded file by scanning the OverallSituation.PATH directory for the name followed by a
 * dot.
 */
package com.dalrilio.photo.util;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;

import java.io.File;

/**
 * 头像文件：下载到 OverallSituation.PATH 的自定义头像（文件名 = 资源号 + 扩展名），没有时用系统头像。
 */
public class FileUtils {
	private static FileUtils fileUtils;

	public static synchronized FileUtils getInstance() {
		if (fileUtils == null) {
			fileUtils = new FileUtils();
		}
		return fileUtils;
	}

	/** 已下载的头像 name 的扩展名（如 ".jpg"），没有下载过返回 ""。 */
	public String faceType(String name) {
		// listFiles returns null when the directory does not exist or cannot be read, and the
		// method then returns "".
		File[] files = new File(OverallSituation.PATH).listFiles();
		if (files != null && !TextUtils.isEmpty(name)) {
			for (File file : files) {
				String fileName = file.getName();
				// The dot stops prefix clashes: for name "123", "123.jpg" gives ".jpg" but
				// "1234.jpg" does not match. The first match in listing order wins.
				if (fileName.startsWith(name + ".")) {
					return fileName.substring(name.length());
				}
			}
		}
		return "";
	}

	/** 圆形头像。kind 是调用方的用途标记（"face"），不影响显示。 */
	public void getFace(String customFace, int defaultFace, ImageView iv, String kind) {
		Bitmap bitmap = load(customFace, defaultFace, iv);
		if (bitmap != null) {
			iv.setImageBitmap(CommonUtil.getInstance().toOvalBitmap(bitmap));
		}
	}

	/** 圆角头像。resid 是调用方的头像资源标记，不影响显示。 */
	public void getFaceCorner(String customFace, int defaultFace, ImageView iv, String resid) {
		Bitmap bitmap = load(customFace, defaultFace, iv);
		if (bitmap != null) {
			RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(iv.getResources(), bitmap);
			// The radius is one sixth of the shorter side; for example, a 120×90 bitmap gets a
			// radius of 15.
			drawable.setCornerRadius(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 6f);
			iv.setImageDrawable(drawable);
		}
	}

	/**
	 * 返回已下载的自定义头像；网址交给 Glide、没有自定义头像或还没下载（这时去请求下载）时显示系统头像，返回 null。
	 */
	private Bitmap load(String customFace, int defaultFace, ImageView iv) {
		if (!TextUtils.isEmpty(customFace)) {
			// Values starting with "http" are shown by setFaceImage, and nothing is returned for
			// shaping.
			if (customFace.startsWith("http")) {
				CommonUtil.getInstance().setFaceImage(iv.getContext(), customFace, iv);
				return null;
			}
			// Accepts a file named exactly customFace or one with any extension added.
			if (new File(OverallSituation.PATH + customFace).isFile() || faceType(customFace).length() > 0) {
				return CommonUtil.getInstance().getFace(customFace);
			}
			// Asks for the download and then falls through, so this call shows the system face; a
			// later call can find the file.
			MarsControl.getSingleton().getResFileInfoRequest(customFace);
		}
		CommonUtil.getInstance().getfaceForSystem("" + defaultFace, iv, 1);
		return null;
	}
}
