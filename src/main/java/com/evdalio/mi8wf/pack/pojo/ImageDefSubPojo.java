/*
 * Length, compression and alpha flags for a single image.
 */
package com.evdalio.mi8wf.pack.pojo;

public class ImageDefSubPojo extends BasePojo {
    public int length;
    public boolean isCompressed;
    public boolean withAlfa;


}
