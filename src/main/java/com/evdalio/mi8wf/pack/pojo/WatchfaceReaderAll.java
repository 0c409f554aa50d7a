/*
 * Everything read from a watch-face file: the main header, the normal and AOD face headers, and
 * any further faces.
 */
package com.evdalio.mi8wf.pack.pojo;

import java.util.ArrayList;
import java.util.List;

public class WatchfaceReaderAll extends BasePojo {
    public Header header;

    public FaceHeader normalFace;
    public FaceHeader aodFace;
    public List<FaceHeader> otherFaces = new ArrayList<>();

}
