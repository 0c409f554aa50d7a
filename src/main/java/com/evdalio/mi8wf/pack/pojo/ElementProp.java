/*
 * Element position, image group reference and raw property string.
 */
package com.evdalio.mi8wf.pack.pojo;

public class ElementProp extends BasePojo {
    public int x;
    public int y;
    public int imagegroupid;
    public int imagegroupindex;
    public String propStr;
}
