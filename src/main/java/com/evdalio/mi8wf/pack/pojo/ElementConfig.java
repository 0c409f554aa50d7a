/*
 * One element configuration entry: group id and index, offset and length of its config data, and
 * optional parsed property objects.
 */
package com.evdalio.mi8wf.pack.pojo;

public class ElementConfig extends BasePojo {
    public int groupid;
    public int groupindex;
    public int config_offset;
    public int config_length;
    public ElementProp prop;
    public WidgeProp wProp;
    public ImageDefPojo imgDef;
    public AnimDefPojo animDef;
    public JsDefPojo jsDef;
    public EditableWidgeDef editDef;
    public EditableWidgeDef editProp;
}
