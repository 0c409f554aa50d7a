package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

/**
 * Builder that opens {@link LFilePickerActivity} for a result. The screen receives this object
 * as JSON in the "data" extra and reads only its public fields; it hands one picked file back
 * under "paths" and "path".
 */
public class LFilePicker {
    /** Picks from the image gallery instead of the document picker; no caller sets it. */
    public boolean imgFlag;
    /** Largest accepted file in bytes; 0 or less leaves the screen's 30 MB default. */
    public long fileSize;

    private Activity activity;
    private int requestCode;

    /** The screen that starts the picker and receives its result. */
    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The request code the result comes back under. */
    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /** Ignored: the system picker that the screen opens shows its own title. */
    public LFilePicker withTitle(String title) {
        return this;
    }

    /** Ignored: the screen always returns a single file. */
    public LFilePicker withMaxNum(int maxNum) {
        return this;
    }

    /** Ignored: the file size is always an upper bound. */
    public LFilePicker withIsGreater(boolean isGreater) {
        return this;
    }

    /** Ignored: the screen always returns a single file. */
    public LFilePicker withMutilyMode(boolean mutilyMode) {
        return this;
    }

    /** Ignored: the system picker chooses its own start folder. */
    public LFilePicker withStartPath(String startPath) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, LFilePickerActivity.class);
        intent.putExtra("data", JSON.toJSONString(this));
        activity.startActivityForResult(intent, requestCode);
    }
}
