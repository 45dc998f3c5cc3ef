/*
 * Maps file names to MIME types and attachment icons through the TYPES table, and builds
 * time-stamped file names. extension takes the lower-cased suffix after the last dot that comes
 * after the last slash. getFileType looks that suffix up, and iconByExt picks an icon from
 * substrings of the resulting MIME type.
 */
package com.renlelin.util;

import com.syderen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 附件的文件类型：MIME 类型、图标，以及按时间生成的文件名。
 */
public class BitmapUtil {
	private static BitmapUtil bitmapUtil;

	/** 扩展名, MIME 类型 */
	private static final String[][] TYPES = { { "doc", "application/msword" },
			{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ "xls", "application/vnd.ms-excel" },
			{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ "ppt", "application/vnd.ms-powerpoint" },
			{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ "pdf", "application/pdf" }, { "txt", "text/plain" }, { "zip", "application/zip" },
			{ "rar", "application/x-rar-compressed" }, { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" },
			{ "png", "image/png" }, { "gif", "image/gif" }, { "bmp", "image/bmp" }, { "mp3", "audio/mpeg" },
			{ "wav", "audio/x-wav" }, { "amr", "audio/amr" }, { "aac", "audio/aac" }, { "mp4", "video/mp4" },
			{ "3gp", "video/3gpp" }, { "avi", "video/x-msvideo" }, { "mov", "video/quicktime" } };

	public static synchronized BitmapUtil getInstance() {
		if (bitmapUtil == null) {
			bitmapUtil = new BitmapUtil();
		}
		return bitmapUtil;
	}

	/** 按文件名（或路径、地址）的扩展名取 MIME 类型，不认识的返回 ""。 */
	public String getFileType(String name) {
		String ext = extension(name);
		for (String[] type : TYPES) {
			if (type[0].equals(ext)) {
				return type[1];
			}
		}
		return "";
	}

	/** 附件列表里该文件类型的图标 */
	public int attachIcon(String path) {
		return iconByExt(extension(path));
	}

	int iconByExt(String ext) {
		// Prefixing a dot lets extension() treat ext as a full name. For example, "PDF" becomes
		// ".pdf", then "pdf", then application/pdf, then file_pdf.
		String type = getFileType("." + ext.toLowerCase(Locale.US));
		// The word, excel and powerpoint checks run before the generic image, audio and video
		// prefixes; an unknown type "" matches none of them and falls through to file_other.
		if (type.contains("word")) {
			return R.drawable.file_word;
		} else if (type.contains("excel") || type.contains("spreadsheet")) {
			return R.drawable.file_excel;
		} else if (type.contains("powerpoint") || type.contains("presentation")) {
			return R.drawable.file_ppt;
		} else if (type.endsWith("pdf")) {
			return R.drawable.file_pdf;
		} else if (type.startsWith("image")) {
			return R.drawable.file_image;
		} else if (type.startsWith("audio")) {
			return R.drawable.file_audio;
		} else if (type.startsWith("video")) {
			return R.drawable.file_video;
		}
		return R.drawable.file_other;
	}

	/** 按当前时间生成文件名，如 IMG_20240301_081500.wav */
	public String getPhotoFileName(String ext) {
		// The pattern quotes IMG as literal text. ext is appended exactly as given, so it must
		// include its own dot.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ext;
	}

	private static String extension(String name) {
		if (name == null) {
			return "";
		}
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		// A dot before the last slash belongs to a directory: "a.b/file" gives "", while
		// "x/y.DOCX" gives "docx".
		return dot > slash ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
	}
}
