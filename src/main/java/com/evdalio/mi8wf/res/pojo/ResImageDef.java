/*
 * Holds one resource image's file name, type, size and length fields, a compressed flag and its
 * Bitmap, as public fields.
 */
package com.evdalio.mi8wf.res.pojo;

import android.graphics.Bitmap;

public class ResImageDef {

    public String fileName;
    public Integer imageType;
    public Integer width;
    public Integer height;
    public Integer colorSize;
    public Integer persize;
    public Integer byteLength;
    public Integer realLength;
    /**
     * 是否压缩
     */
    public boolean isCompressed;

    public Bitmap image;

}
