/*
 * Animation settings: image list group reference, interval, repeat count and property string.
 */
package com.evdalio.mi8wf.pack.pojo;

public class AnimDefPojo extends BasePojo {
    public Integer imgListGroupid;
    public Integer imgListGroupindex;
    // 间隔
    public Integer interval;
    public Integer repeat;
    public String propStr;
}
