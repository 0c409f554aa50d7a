/*
 * Shows a watch-face or font project's preview and fetches the packages needed to send it to a
 * band. onCreate reads the project from the intent, then downloadReview unpacks the preview
 * package. Every download posts a result code to the shared handler, which hides the loading
 * dialog and picks the next step: 1 leads to showPreview (after a font download in font mode), 3
 * to showPreview, 2 to BLEActivity with the resource file, and any other code to a failure toast
 * and finish. Cached files whose MD5 matches the project's are reused without a download.
 */
package com.evdalio.ble.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evdalio.ble.BLEActivity;
import com.evdalio.ble.view.CustomTitleBar;
import com.evdalio.ble.view.PreviewView;
import com.evdalio.ble.view.PreviewViewBG;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.scene.Overlay;
import app.scene.ProjectInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.Md5Utils;
import app.ble.support.ToastUtils;

import tech.dratera.watchface.R;

public class PreviewActivity extends BaseActivity {
    /**
     * Parsed from the intent's "data" JSON in initViews; its model, id, URLs and MD5 values steer
     * every download and choice below.
     */
    public ProjectInfo project;
    /**
     * Filled by the download steps: markJsonPath by downloadReview, resPath by downloadRes before
     * its download starts, and fontPath by downloadFont once its zip is unpacked.
     */
    public String markJsonPath,resPath,fontPath;
    public PreviewView previewView;
    /**
     * True only when the intent's "donation" extra is exactly "true"; it gates the step button.
     */
    public boolean donation=false;
    /**
     * Set when the project type is "font". It switches the preview folder, adds a font download
     * after the preview, and makes the step button open BLEActivity with the font folder instead
     * of the resource file.
     */
    public boolean fontMode=false;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the activity, and every result code is handled there.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            if (msg.what==2){
                PreviewActivity.this.openBleActivity();
            }else if (msg.what==1){
                if (fontMode)
                    downloadFont(false);
                else
                    showPreview();
            }
            else if (msg.what==3){
                showPreview();
            }else {
                ToastUtils.showToast(PreviewActivity.this,"资源下载失败");
                finish();
            }
        }
    };

    public final void initButtons(){
        Button ble= findViewById(R.id.stepButton);
        // Only the mi4 and mi4nfc models get a working step button. Other models keep it
        // invisible, which still reserves its layout space.
        if ("mi4".equals(project.getModel()) || "mi4nfc".equals(project.getModel())){
            ble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!donation){
                        ToastUtils.showToast(PreviewActivity.this,"该功能仅限捐赠者");
                        return;
                    }
                    downloadOrOpen();
                }
            });
        }else{
            ble.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.eventBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> options=new ArrayList<String>();
                JSONArray array;
                // Bails out with a toast when there is no renderer yet or it reports no buttons.
                // The assignment inside the condition keeps the array for the loop below.
                if (previewView==null||previewView.renderer==null||(array=previewView.renderer.getButtons())==null||array.size()<=0){
                    ToastUtils.showToast(PreviewActivity.this,"无可用事件");
                    return;
                };
                // Options are added in array order, so the index the dialog reports maps back to
                // the same JSON object in array1.
                for (int i=0;i<array.size();i++){
                    options.add(array.getJSONObject(i).getString("name"));
                }
                com.longsh.optionframelibrary.OptionBottomDialog dialog=new com.longsh.optionframelibrary.OptionBottomDialog(PreviewActivity.this,options);
                final JSONArray array1=array;
                dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        previewView.renderer.jumpAfterDelay(array1.getJSONObject(i));
                        dialog.dismiss();
                    }
                });
            }
        });
    }
    /**
     * In normal mode the resource file is downloaded first, and code 2 then opens BLEActivity. In
     * font mode the font folder was already unpacked before the preview appeared, so BLEActivity
     * opens at once.
     */
    public void downloadOrOpen(){
        if (!fontMode) {
            showLoading("资源下载中...");
            downloadRes();
        }else{
            Intent intent=new Intent(PreviewActivity.this, BLEActivity.class);
            intent.putExtra("filepath",fontPath);
            startActivity(intent);
        }
    }

    /**
     * Fetches the font zip into a per-model, per-project folder, checks its MD5, unzips it and
     * posts code 3 with fontPath set to the unpacked "font" folder. A failure inside the async
     * callbacks posts code 0. A true result only means the work has started, not that the font is
     * ready.
     */
    public boolean downloadFont(boolean clean){
        try{
            String key="FONT_"+this.project.getModel();
            BytesFileWriter writer=new BytesFileWriter(this,key);
            final String path = writer.rootPath + project.getProjectId()+"/";
            // On the retry pass the whole project folder is wiped, so a corrupt cached zip or a
            // partial unpack is not reused.
            if (clean){
                BytesFileWriter.deleteDir(path);
            }
            if (!new File(path).exists()){
                new File(path).mkdir();
            }
            final String zipfile = path +"/font.zip";
            final File zip=new File(zipfile);
            super.showLoading();
            // Downloads unless a cached zip exists and its MD5 equals the project's font MD5.
            if (!(zip.exists() && project.getFontMd5().equals(Md5Utils.md5OfFile(zip.getAbsolutePath())))) {
                writer.download(project.getFontUrl(), zipfile, new FileAsyncHttpResponseHandler(new File(zipfile)) {
                    @Override
                    public void onProgress(long current, long total) {
                        // The percent is computed in long before the int cast. For example current
                        // 512000 of total 1024000 bytes shows "500k/1000k(50%)".
                        int p=(int)(current*100/total);
                        setLoadingText("资源加载中,请稍后...\r\n "+(int)(current/1024)+"k/"+(int)(total/1024)+"k("+p+"%)");
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, File file) {
                        String md5=Md5Utils.md5OfFile(zip.getAbsolutePath());
                        if (!project.getFontMd5().equals(md5)){
                            PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(0);
                            return;
                        }
                        boolean r=ZipUtil.unzip(zip.getAbsolutePath(),path);
                        if (!r){
                            PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(0);
                            return;
                        }
                        PreviewActivity.this.fontPath=path+"font";
                        PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(3);
                    }
                });
            }else{
                // Cache hit: the zip is unpacked on this thread and code 3 is posted directly,
                // with no network use.
                boolean r=ZipUtil.unzip(zip.getAbsolutePath(),path);
                if (!r){
                    throw new Exception("unzip error");
                }
                fontPath=path+"font";
                handler.sendEmptyMessage(3);
            }
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
            if (!clean)
                return downloadFont(true);
            handler.sendEmptyMessage(0);
            return false;
        }
    }
    /**
     * Fetches the resource file as "res.res" in the project's RES_ folder. It posts code 2 when
     * the file is cached or freshly downloaded with a matching MD5, and code 0 when the download
     * fails or the MD5 differs. Nothing is unpacked, and an exception returns false with no retry
     * and no message.
     */
    public boolean downloadRes(){
        try{
            String key="RES_"+this.project.getModel();
            BytesFileWriter writer=new BytesFileWriter(this,key);
            final String path = writer.rootPath + project.getProjectId()+"/";
            final String resfile = path + "res.res";
            // Set before the download so openBleActivity, reached through code 2, can pass this
            // path on.
            resPath = resfile;
            final File file=new File(resfile);
            if (!(file.exists() && project.getResMd5().equals(Md5Utils.md5OfFile(resfile)))) {
                writer.download(project.getResUrl(), resfile, new FileAsyncHttpResponseHandler(new File(resfile)) {
                    @Override
                    public void onProgress(long current, long total) {
                        int p=(int)(current*100/total);
                        setLoadingText("资源加载中,请稍后...\r\n"+(int)(current/1024)+"k/"+(int)(total/1024)+"k("+p+"%)");
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, File file) {
                        String md5=Md5Utils.md5OfFile(file.getAbsolutePath());
                        if (!project.getResMd5().equals(md5)){
                            PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(0);
                            return;
                        }
                        PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(2);
                    }
                });
            }else{
                handler.sendEmptyMessage(2);
            }
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Downloads the preview package and unzips it, which must yield mark.json plus a res folder,
     * then reports code 1, or code 0 on failure. Like downloadFont, it retries once with a wiped
     * folder if an exception is thrown.
     */
    public boolean downloadReview(boolean clean){
        try{
            String key="RES_"+this.project.getModel();
            BytesFileWriter writer=new BytesFileWriter(this,key);
            String path = writer.rootPath + project.getProjectId()+"/";
            // All font previews unpack into one shared "font_preview/" folder rather than a
            // per-project one. A different font's cached review.zip there fails the MD5 check and
            // is downloaded again.
            if (fontMode){
                path=writer.rootPath+"font_preview/";
            }
            if (clean){
                BytesFileWriter.deleteDir(path);
            }
            if (!new File(path).exists()){
                new File(path).mkdir();
            }
            final String zipfile = path +"/review.zip";
            final File zip=new File(zipfile);
            if (!(zip.exists() && project.getReviewMd5().equals(Md5Utils.md5OfFile(zip.getAbsolutePath())))) {
                // A copy is needed because path may be reassigned above, and the anonymous
                // callback can only capture effectively final locals.
                final String dirCopy=path;
                writer.download(project.getReviewUrl(), zipfile, new FileAsyncHttpResponseHandler(new File(zipfile)) {
                    @Override
                    public void onProgress(long current, long total) {
                        int p=(int)(current*100/total);
                        setLoadingText("资源加载中,请稍后...\r\n "+(int)(current/1024)+"k/"+(int)(total/1024)+"k("+p+"%)");
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, File file) {
                        String md5=Md5Utils.md5OfFile(zip.getAbsolutePath());
                        if (!project.getReviewMd5().equals(md5)){
                            PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(0);
                            return;
                        }
                        boolean r=ZipUtil.unzip(zip.getAbsolutePath(),dirCopy);
                        if (!r){
                            PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(0);
                            return;
                        }
                        // showPreview derives the res folder from this path's parent directory.
                        PreviewActivity.this.markJsonPath=dirCopy+"mark.json";
                        PreviewActivity.getHandler(PreviewActivity.this).sendEmptyMessage(1);
                    }
                });
            }else{
                boolean r=ZipUtil.unzip(zip.getAbsolutePath(),path);
                if (!r){
                    throw new Exception("unzip error");
                }
                markJsonPath=path+"mark.json";
                handler.sendEmptyMessage(1);
            }
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
            if (!clean)
                return downloadReview(true);
            handler.sendEmptyMessage(0);
            return false;
        }
    }
    public static Handler getHandler(PreviewActivity activity){
        return activity.handler;
    }
    /**
     * Starts the preview with mark.json and its sibling res/ folder, so ".../123/mark.json" gives
     * ".../123/res/". It then wires a band background image to the same renderer.
     */
    public void showPreview(){
        super.hideLoading();
        String markDirPath=new File(markJsonPath).getParent();
        String resDirPath=markDirPath+"/res/";
        Log.d("jsonPath",markJsonPath);
        previewView.start(markJsonPath,resDirPath);
        PreviewViewBG bg=findViewById(R.id.previewBG);
        Bitmap bmp;
        Drawable bg_img;
        int resId=-1;
        // Only the "hey" model has its own frame image; every other model, mi4nfc included, uses
        // the mi4 image. The drawable must be a BitmapDrawable or the cast below throws.
        if ("hey".equals(project.getModel())){
            resId=R.drawable.band_hey;
        }else{
            resId=R.drawable.band_mi4;
        }
        bg_img =getResources().getDrawable(resId);
        BitmapDrawable bd= (BitmapDrawable) bg_img;
        bmp= bd.getBitmap();
        // The background shares previewView's renderer object, and this assignment must come
        // before setOverlay and gotoScene, which are called through bg.renderer. In font mode the
        // overlay is built from fontPath and the preview jumps to scene "5.1".
        bg.renderer=previewView.renderer;
        if (fontMode) {
            Overlay overlay = new Overlay(fontPath);
            bg.renderer.setOverlay(overlay);
        }
        bg.setImg(bmp);
        if (fontMode){
            bg.renderer.gotoScene("5.1");
        }
    }
    /**
     * Must run before downloadReview and initButtons, which both read project and fontMode as set
     * here. A null or empty description sets the content text to "".
     */
    public final void initViews() {
        Intent intent=getIntent();
        String data=intent.getStringExtra("data");
        String isDonation=intent.getStringExtra("donation");
        donation="true".equals(isDonation);
        project= JSON.parseObject(data,ProjectInfo.class);
        fontMode="font".equals(project.getType());
        setTextView(R.id.textView,"名称："+ project.getName());
        setTextView(R.id.textView2,"作者："+ project.getAuthor());
        setTextView(R.id.textViewDevice,"适用设备："+project.getDevice());
        setTextView(R.id.textView3,"资源版本："+ project.getResVersion());
        setTextView(R.id.textView4,"固件版本："+ project.getFirmwareVersion());
        if (project.getContent()!=null&&!"".equals(project.getContent())){
            setTextView(R.id.textViewContent,project.getContent());
        }else{
            setTextView(R.id.textViewContent,"");
        }
        previewView = findViewById(R.id.preview);
        CustomTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    public final void setTextView(int id,String val){
        TextView tv=findViewById(id);
        tv.setText(val);
    }
    /**
     * Target of code 2: hands the res.res path to BLEActivity under the "filepath" extra, the same
     * key the font path uses.
     */
    public void openBleActivity(){
        Intent intent=new Intent(PreviewActivity.this, BLEActivity.class);
        intent.putExtra("filepath",resPath);
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        findViewById(R.id.tv_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        initViews();
        // The loading dialog is shown before the first download, so the handler's hideLoading
        // closes it whichever code arrives.
        super.showLoading();
        downloadReview(false);
        initButtons();
    }
}
