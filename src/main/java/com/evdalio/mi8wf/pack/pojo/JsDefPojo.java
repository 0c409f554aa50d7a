/*
 * Script image definition: file name, width, height and image type.
 */
package com.evdalio.mi8wf.pack.pojo;

public class JsDefPojo extends BasePojo {
    public String name;// 文件名
    public int width;
    public int height;
    public int imgType;//图片类型
}
