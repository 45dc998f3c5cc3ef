/*
 * Exposes methods that a page loaded in a WebView calls through JavascriptInterface; WebView runs
 * these calls on its own thread, not the UI thread. Most methods start a screen from the static
 * ExhibitionWebviewActivity instance. The static isSchool flag chooses between the school and
 * class upload screens, and setFlagNum stores a number from the page in the static flag field.
 */
package com.renlelin.util;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dalrilio.exhibition.ExhibitionDetailsFileActivity;
import com.dalrilio.exhibition.ExhibitionWebviewActivity;
import com.dalrilio.exhibition.UploadPicActivity;
import com.dalrilio.exhibition.UploadPicSchoolActivity;

/**
 * 班级风采
 *
 */
public class JavaScriptExhibition {
	/**
	 * Read by uploadPic and editPic to choose UploadPicSchoolActivity or UploadPicActivity.
	 */
	public static boolean isSchool;
	/**
	 * Static, so a value set through setFlagNum is shared by every instance and any reader.
	 */
	public static int flag;
	@JavascriptInterface
	public void onExit(){
		DeviceUtil.logMsg("退出");
		if (ExhibitionWebviewActivity.exhibitionWebviewActivity !=null) {
			ExhibitionWebviewActivity.exhibitionWebviewActivity.finish();
		}
	}
	@JavascriptInterface
	public void uploadPic(final String exhibition_id){
		DeviceUtil.logMsg("上传作品");
		if (ExhibitionWebviewActivity.exhibitionWebviewActivity !=null) {
			Intent intent;
			if(isSchool){
				intent=new Intent(ExhibitionWebviewActivity.exhibitionWebviewActivity,UploadPicSchoolActivity.class);
			}else{
				intent=new Intent(ExhibitionWebviewActivity.exhibitionWebviewActivity,UploadPicActivity.class);
			}	intent.putExtra("exhibition_id", exhibition_id);
			ExhibitionWebviewActivity.exhibitionWebviewActivity.startActivity(intent);
		}
	}
	@JavascriptInterface
	public void editPic(final String workId,final String exhibition_id){
		DeviceUtil.logMsg("编辑作品");
		if (ExhibitionWebviewActivity.exhibitionWebviewActivity !=null) {
			Intent intent;
			if(isSchool){
				intent=new Intent(ExhibitionWebviewActivity.exhibitionWebviewActivity,UploadPicSchoolActivity.class);
			}else{
				intent=new Intent(ExhibitionWebviewActivity.exhibitionWebviewActivity,UploadPicActivity.class);
			}
			intent.putExtra("exhibition_id", exhibition_id);
			intent.putExtra("workid", workId);
			// editWork true, together with workid, is what separates editing from a new upload,
			// since both open the same screen class.
			intent.putExtra("editWork", true);
			ExhibitionWebviewActivity.exhibitionWebviewActivity.startActivity(intent);
		}
	}
	@JavascriptInterface
	public void downloadFile(String name,String size,String image,String url){
		Log.e("dahui","-----title--"+name+"-----size--"+size+"-----format--"+image+"-----url--"+url);
		Intent intent=new Intent(ExhibitionWebviewActivity.exhibitionWebviewActivity,ExhibitionDetailsFileActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("size", size);
		// The split uses an escaped dot, because split takes a regex. For example,
		// "files/report.pdf" gives "pdf" as its last element; a url without a dot comes back whole
		// as that element.
		String[] fileArr=url.split("\\.");
		Log.e("dahui","-----type--"+ fileArr[fileArr.length-1]);
		intent.putExtra("image", CommonUtil.getInstance().getResourcesImage(fileArr[fileArr.length-1]));
		intent.putExtra("url", url);
		ExhibitionWebviewActivity.exhibitionWebviewActivity.startActivity(intent);
	}
	@JavascriptInterface
	public void setFlagNum(int flag){
		DeviceUtil.logMsg("setFlagNum flag "+flag);
		JavaScriptExhibition.flag=flag;
	}
}
