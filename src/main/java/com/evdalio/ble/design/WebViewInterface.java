/*
 * Bridges JavaScript in a watch-face design page to DesignActivity, with the annotated methods
 * running on a WebView background thread. Image picking stores the request in currentParam and
 * asks the activity to pick. The activity then feeds the result back through onImageSelected and
 * onImageCrop. onImageCrop saves a PNG under the served assets folder and reports its relative
 * path to the page's onPlusDone callback through writeCmd. currentParam carries the request
 * between these calls.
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

public class WebViewInterface {

	DesignActivity mActivity;
	WebView mWebView;
	private WebViewParam currentParam;
	private String cropImg;
	private String cropImg2;

	public WebViewInterface(DesignActivity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	/**
	 * True only when the last parsed request has a param map whose bgflag is the string "1"; a
	 * missing request or map counts as not background.
	 */
	private boolean isBgImg(){
		if(currentParam != null && currentParam.getParam() != null){
			return "1".equals(currentParam.getParam().get("bgflag"));
		}
		return false;
	}

	@JavascriptInterface
	public String selectAnaSavePic(String d) {
		// Overwrites any earlier request, so the callback id that writeCmd uses comes from the
		// latest pick.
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
		// Without the donate flag the page gets a toast and currentParam stays unchanged.
		if (!mActivity.donate){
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
	public String getConfigs(String d) {
		return mActivity.configJson.toJSONString();
	}

	@JavascriptInterface
	public String downLoadImg(String d) {
		String url;
		// localFlag chooses the app's own HTTP server on HttpManager.PORT_DEFAULT over the fixed
		// remote server. d is appended as a path under watchface/assets and opened in an external
		// viewer.
		if(mActivity.localFlag) {
			url = "http://localhost:" + HttpManager.PORT_DEFAULT + "/watchface/assets/" + d;
		}else{
			url = "http://192.168.10.248:8088/watchface/assets/" + d;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		mActivity.startActivity(intent);
		return "Html call Java : downLoadImg";
	}

	@JavascriptInterface
	public String downloadPreviewImg(String imgBase64) {
		mActivity.writePreviewImg(imgBase64);
		return "Html call Java : downloadPreviewImg";
	}

	@JavascriptInterface
	public String changeBasePg(String p) {
		currentParam = JSON.parseObject(p, WebViewParam.class);
		// Also replaces currentParam, so a later writeCmd reports to this request's callback.
		mActivity.changeBasePg((String) currentParam.getParam().get("id"));
		return "Html call Java : changeBasePg";
	}

	@JavascriptInterface
	public String changePicColor(String p) {
		String color = JSON.parseObject(p).getString("color");
		String path = JSON.parseObject(p).getString("path");
		// A UUID with its dashes removed gives 32 hex characters, so each recoloured copy gets a
		// fresh name and never overwrites an earlier one.
		final String fileName = UUID.randomUUID().toString().replaceAll("-", "") + ".png";
		final String temDir = mActivity.httpServerBasePath + "/watchface/assets/img_design_tmp/";
		if (!new File(temDir).exists()) {
			new File(temDir).mkdirs();
		}
		String source = mActivity.httpServerBasePath + "/watchface/assets/" + path;
		// Rejects paths that resolve outside the assets folder, such as "../x.png", and the page
		// then gets an empty string instead of a path.
		if (!isWithin(new File(mActivity.httpServerBasePath + "/watchface/assets/"), new File(source))) {
			return "";
		}
		String dest = temDir + fileName;
		BitmapUtils.changeColor(color, source, dest);
		return "img_design_tmp/" + fileName;
	}

	private static boolean isWithin(File base, File target) {
		try {
			// Appending the separator stops a sibling such as assets2 from passing as inside
			// assets, and it also makes the base folder itself fail.
			return target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void writeCmd(String data) {
		// Needs currentParam set by an earlier request, whose cb names the callback the page is
		// waiting on.
		mWebView.loadUrl("javascript:onPlusDone('" + currentParam.getCb() + "','" + data + "')");
	}

	public void onImageSelected(Bitmap bitmap, Uri path) {
		mActivity.cropPhoto(bitmap, this.isBgImg());
	}

	public void onImageCrop(Bitmap bitmap, int realWidth, int realHeight) {
		// The crop is first fitted to 192 by 490, then rescaled only when both real dimensions are
		// positive; zero or negative sizes keep the fitted bitmap.
		Bitmap cropBgBmp = BitmapUtils.fitBitmap(bitmap, 192, 490);
		if (realWidth > 0 && realHeight > 0) {
			cropBgBmp = BitmapUtils.scaleBitmap(cropBgBmp, realWidth, realHeight);
		}
		final String fileName = UUID.randomUUID().toString().replaceAll("-", "") + ".png";
		final String temDir = mActivity.httpServerBasePath + "/watchface/assets/img_design_tmp/";
		if (!new File(temDir).exists()) {
			new File(temDir).mkdirs();
		}
		BytesFileWriter.writeBytes(BitmapUtils.compressToPng(cropBgBmp), temDir + fileName);
		// The reported path is relative to watchface/assets, in the same form that changePicColor
		// returns.
		writeCmd("img_design_tmp/" + fileName);
	}
}
