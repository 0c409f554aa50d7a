/*
 * Describes an editable widget: one of the three type constants, jump name and code, property
 * string, widget count and target group and position pairs.
 */
package com.evdalio.mi8wf.pack.pojo;

import java.util.List;

public class EditableWidgeDef extends BasePojo {
    public static final String type_js = "type_js";
    public static final String type_editable_wf = "type_editable_wf";
    public static final String type_js_unkonw = "type_js_unkonw";
    public String type;
    public String jumpName;
    public String jumpCode;
    public String propStr;
    public Integer widgeCount;
    public List<TargetPair> targetPairs;
}
