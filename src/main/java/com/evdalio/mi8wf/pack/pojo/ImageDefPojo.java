/*
 * Describes a stored image: list flag, count, length, compression, size, alpha and header string,
 * with sub-entries when it is a list image.
 */
package com.evdalio.mi8wf.pack.pojo;

import java.util.List;

public class ImageDefPojo extends BasePojo {
    // 是否列表
    public boolean listFlag;
    // 图片个数
    public int imageCount;
    // 原始长度，或列表长度
    public int length;
    // 是否压缩
    public boolean isCompressed;
    public int sign;
    // 宽度
    public int width;
    // 高度
    public int height;
    // 图片是否包含Alpha通道
    public boolean withAlfa;
    // 文件头信息，用于写入图片，列表图，此为列表图的文件头，子图为其中的sub
    public String headerStr;
    // 列表图中的子项信息
    public List<ImageDefPojo> subs;


}
