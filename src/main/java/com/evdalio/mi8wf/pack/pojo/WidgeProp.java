/*
 * Holds the parsed settings of one widget: image group references, angle and value range, digit
 * spacing, alignment and count, and the pointer rotation point. The boxed fields start null, but
 * dataSrc starts as an empty string.
 */
package com.evdalio.mi8wf.pack.pojo;

import java.util.List;

/**
 * 控件
 */
public class WidgeProp extends BasePojo {
    public Integer widgeType;

    public Integer imgGroupid;
    // 在引用集合中的位置
    public Integer imgGroupindex;

    // 空间信息
    public Integer imgListGroupid;
    public List<Integer> imgListIndexs;
    public Integer imgListGroupindex;
    public Integer interval;
    // 进度百分比，指针角度
    public Integer allAngle;
    public Integer maxValue;
    // 文本与图片间距
    public Integer spacing;
    // 用百分比属性获取数字字符串
    public String dataSrc="";
    // 数字对齐
    public Integer align;

    // 是否显示0
    public Boolean showZero;
    // 显示位数
    public Integer showCount;

    public String propStr;

    // 指针自定义
    public Integer pointerUnknow25;
    public Integer pointerUnknow26;

    public Integer imageRotateX;
    public Integer imageRotateY;

}
