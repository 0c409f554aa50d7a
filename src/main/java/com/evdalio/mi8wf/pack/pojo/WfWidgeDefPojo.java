/*
 * Describes one widget or element placed on an abstract watch face, tagged by one of the type_
 * string constants, with its position, images, data source, digit display, animation, pointer and
 * jump settings. Most settings are boxed types and so can stay null, while x and y default to 0.
 */
package com.evdalio.mi8wf.pack.pojo;

import java.util.List;

/**
 * 控件类型定义，表盘中的元素参数从这里来源
 */
public class WfWidgeDefPojo extends BasePojo {
    public static final String type_widge_process = "widge_process";
    public static final String type_widge_imagelist = "widge_imagelist";
    public static final String type_element = "element";
    public static final String type_element_editable = "element_editable";
    public static final String type_element_anim = "element_anim";
    public static final String type_widge_dignum = "widge_dignum";
    public static final String type_element_lua = "type_element_lua";
    public static final String type_widge_pointer = "widge_pointer";
    public static final String type_element_js = "type_element_js";

    /**
     * Values for the align field.
     */
    public static final int align_right = 0;
    public static final int align_left = 1;
    public static final int align_center = 2;


    public String type;

    public String dataSrc;

    /**
     * 灵活类型的参数可以用这个来取值
     */
    public String editNum1;
    // 静态图片代码
    public List<String> jsImgList;
    public String image;


    public List<Integer> imageIndexList;

    public Integer elIndex;
    public int x;
    public int y;

    /**
     * 间距
     */
    public Integer spacing;
    // 进度百分比，指针角度
    public Integer allAngle;
    public Integer maxValue;

    // 数字对齐
    public Integer align;

    // 是否显示0
    public Boolean showZero;
    // 显示位数
    public Integer showCount;



    // 重复次数和间隔
    public Integer animRepeat;
    public Integer animInterval;

    public List<String> imageList;

    public Integer interval;

    // 指针自定义
    public Integer pointerUnknow25;
    public Integer pointerUnknow26;

    // 图片旋转点
    public Integer imageRotateX;
    public Integer imageRotateY;


    // 选择图片代码文件
    public String jsFileName;


    // 是否跳转
    public Boolean jumpFlag;

    // 跳转到
    public String jumpName;
    public String jumpCode;



}
