/*
 * Bridges JavaScript in the Mi8 watch-face design page to DesignActivityMi8. It reads and writes
 * images in the images or images_aod folder of the fixed selfBasePgFd face under the served mi8wf
 * directory. The page sets the static aodFlag to pick that folder, and because the flag is static
 * the choice also applies to every other instance. Image picking works as in WebViewInterface: the
 * request is stored in currentParam, the activity picks and crops, and onImageCrop writes the PNG
 * and reports its name through writeCmd. Unlike that bridge, recolouring and cropping can
 * overwrite existing files.
 */
package com.evdalio.ble.design;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.evdalio.ble.design.http.HttpManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import app.ble.support.BitmapUtils;
import app.ble.support.BytesFileWriter;
import app.ble.support.ToastUtils;

public class WebViewInterfaceMi8 {

	public final static String choosePG = "selfBasePgFd";
	/**
	 * Static, so the value set by setAodFlag persists for the process and is read by every call
	 * that builds an image path.
	 */
	public static String aodFlag ="";
	DesignActivityMi8 mActivity;
	WebView mWebView;
	private WebViewParam currentParam;
	private String cropImg;
	private String cropImg2;

	public WebViewInterfaceMi8(DesignActivityMi8 activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	private boolean isBgImg() {
		if (currentParam != null && currentParam.getParam() != null) {
			return "1".equals(currentParam.getParam().get("bgflag"));
		}
		return false;
	}

	@JavascriptInterface
	public String selectAnaSavePic(String d) {
		currentParam = JSON.parseObject(d, WebViewParam.class);
		mActivity.selectPic();
		return "Html call Java : " + currentParam;
	}

	@JavascriptInterface
	public String showToast(String d) {
		ToastUtils.showToast(mActivity, d);
		return "";
	}

	@JavascriptInterface
	public String selectAnaSavePicDonate(String d) {
		if (!mActivity.donate) {
			ToastUtils.showToast(mActivity, "未捐赠无法使用图片替换功能");
			return "Html call Java : selectAnaSavePicDonate";
		}
		currentParam = JSON.parseObject(d, WebViewParam.class);
		mActivity.selectPic();
		return "Html call Java : " + currentParam;
	}

	@JavascriptInterface
	public String makeWfs(String d) {
		mActivity.make(d);
		return "Html call Java : makeWfs";
	}

	@JavascriptInterface
	public String autoSaveWfDef(String d) {
		mActivity.saveWfDef(d);
		return "Html call Java : makeWfs";
	}

	@JavascriptInterface
	public String setChoosePg(String d) {
		mActivity.resetPgWfFolder(d);
		return "";
	}

	public static String  getImageDesignPath(){
		// Only the exact string "1" selects images_aod; anything else, including the empty
		// default, falls back to images.
		if("1".equals(aodFlag)){
			return "images_aod";
		}
		return "images";
	}

	@JavascriptInterface
	public String getConfigs(String d) {
		return mActivity.configJson.toJSONString();
	}

	@JavascriptInterface
	public String downLoadImg(String d) {
		String url;
		if (mActivity.localFlag) {
			// The image name d gets ".png" appended here, unlike WebViewInterface, which takes the
			// full file name.
			url = "http://127.0.0.1:" + HttpManager.PORT_DEFAULT + "/mi8wf/" + choosePG +"/"+ getImageDesignPath() + "/" + d + ".png";
		} else {
			url = "http://192.168.10.248:8088/mi8wf/"+choosePG +"/"+ getImageDesignPath() + "/" + d + ".png";
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		mActivity.startActivity(intent);
		return "Html call Java : downLoadImg";
	}

	@JavascriptInterface
	public String downloadPreviewImg(String d) {
		mActivity.writePreviewImg(d);
		return "Html call Java : downloadPreviewImg";
	}

	@JavascriptInterface
	public String setAodFlag(String d) {
		aodFlag = d;
		return "";
	}

	@JavascriptInterface
	public String changePicColor(String p) {
		String color = JSON.parseObject(p).getString("color");
		String path = JSON.parseObject(p).getString("path");
		// Source and result share one path, so the colour change overwrites the original image and
		// the page gets back the same name it sent.
		String temDir = mActivity.httpServerBasePath + "/mi8wf/"+choosePG +"/"+ getImageDesignPath() +"/";
		String source = temDir + path + ".png";
		// Blocks names that climb out of the images folder, such as "../../x", and the page then
		// receives an empty string.
		if (!isWithin(new File(temDir), new File(source))) {
			return "";
		}
		BitmapUtils.changeColor(color, source, source);
		return path;
	}

	@JavascriptInterface
	public String getDeviceType() {
		String type = mActivity.deviceType;
		// N67 and P67 are both reported to the page as mi8pro; other types, null included, pass
		// through unchanged.
		if("N67".equals(type) || "P67".equals(type)){
			type = "mi8pro";
		}
		return type;
	}

	@JavascriptInterface
	public String isDonate() {
		// The page receives the strings "1" and "0", not a boolean.
		return mActivity.donate ? "1" : "0";
	}

	private static boolean isWithin(File base, File target) {
		try {
			return target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void writeCmd(String data) {
		mWebView.loadUrl("javascript:onPlusDone('" + currentParam.getCb() + "','" + data + "')");
	}

	public void writeCmdFunction(String data) {
		// Runs the given text as script in the page, without wrapping it in the onPlusDone
		// callback.
		mWebView.loadUrl("javascript:" + data);
	}

	public void onImageSelected(Bitmap bitmap, Uri path) {
		mActivity.cropPhoto(bitmap, this.isBgImg());
	}

	public void onImageCrop(Bitmap bitmap, int realWidth, int realHeight) {
		Bitmap cropBgBmp;
		// Either scales exactly to the real size or, when a size is missing, fits into 490 by 490.
		// Unlike WebViewInterface, these are alternatives, not two steps.
		if(realWidth > 0 && realHeight > 0){
			cropBgBmp = BitmapUtils.scaleBitmap(bitmap, realWidth, realHeight);
		}else {
			cropBgBmp = BitmapUtils.fitBitmap(bitmap, 490, 490);
		}

		final String temDir = mActivity.httpServerBasePath + "/mi8wf/"+choosePG +"/"+ getImageDesignPath() + "/";
		String fileName = UUID.randomUUID().toString().replaceAll("-", "");
		// A path in the request names an existing image to replace, and without one a random
		// 32-character name creates a new file. This needs currentParam set before the crop
		// returns.
		if(currentParam.getParam() != null && currentParam.getParam().containsKey("path")){
			fileName = (String) currentParam.getParam().get("path");
		}
		// Uses the same containment check as changePicColor, because the name can now come from
		// the page.
		if (!isWithin(new File(temDir), new File(temDir + fileName + ".png"))) {
			return;
		}
		BytesFileWriter.writeBytes(BitmapUtils.compressToPng(cropBgBmp), temDir + fileName + ".png");
		// Sends the bare name without ".png", the same form that changePicColor and downLoadImg
		// take.
		writeCmd(fileName);
	}
}
