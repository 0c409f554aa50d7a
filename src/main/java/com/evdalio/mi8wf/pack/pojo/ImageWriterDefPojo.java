/*
 * Describes one file queued for writing: type, write position, MD5, original size, file name and
 * key.
 */
package com.evdalio.mi8wf.pack.pojo;

public class ImageWriterDefPojo {
    public static final String type_js_file="type_js_file";

    public String type;



    // 将要写入的顺序，这张图在第一张，第二张
    public int keyindex;
    public String md5;
    // 图片原始文件尺寸
    public int byteLength;


    public String fileName;
    public String key;

}
