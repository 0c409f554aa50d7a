/*
 * Abstract watch face: id, name, preview image, and separate widget lists for the normal and AOD
 * faces.
 */
package com.evdalio.mi8wf.pack.pojo;

import java.util.List;

/**
 * 抽象表盘定义
 */
public class WatchFaceDef extends BasePojo {
    public String id;
    public String name;

    public String previewImg;

    public List<WfWidgeDefPojo> elementsNormal;
    public List<WfWidgeDefPojo> elementsAod;

}
