/*
 * One element table entry: its count, byte offset and parsed configurations.
 */
package com.evdalio.mi8wf.pack.pojo;

import java.util.ArrayList;
import java.util.List;

public class Element extends BasePojo {
    public int count;
    public int offset;
    public List<ElementConfig> elConfig = new ArrayList<>();
}
