/*
 * Builds the 88-byte header that indexes the element sections of the binary layout, and supplies
 * the widget filters used for it and by ElementPropEditableWidge. writeHeader88 moves a running
 * offset forward from startPos: for each section it writes a 16-bit count and a 32-bit start
 * offset, then adds the section's size, so each section begins where the previous one ends. The
 * filters select widgets by their type string; filterElmentDef0 also replaces the widgets that
 * have an editNum1 with one generated element_editable entry when edit groups exist.
 */
package com.evdalio.mi8wf.util;

import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.pack.pojo.ImageWriterDefPojo;
import com.evdalio.mi8wf.pack.pojo.TargetPair;
import com.evdalio.mi8wf.pack.pojo.WfWidgeDefPojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ElementWriter extends BaseUtil {

    public static byte[] writeHeader88(int startPos, List<WfWidgeDefPojo> widgeDef, List<ImageWriterDefPojo> image8Def,
                                       List<ImageWriterDefPojo> image5Def, List<ImageWriterDefPojo> imagejsDef) {
        List<WfWidgeDefPojo> elmentDef0 = filterElmentDef0(widgeDef);
        List<WfWidgeDefPojo> widgeDef7 = filterWidgeDef7(widgeDef);
        List<WfWidgeDefPojo> elmentDef4 = filterElmentDef4(widgeDef);
        // Offsets 0-7 stay zero because new Java arrays are zero-filled; each slot below holds a
        // count at N and a start offset at N+4.
        int count = 88;
        byte[] header = new byte[count];
        //0-7 置为0
        //8-9 element定义个数
        ByteUtil.writeInt16(header,8,elmentDef0.size());

        ByteUtil.writeInt32(header,12,startPos);
        // Element records take 16 bytes each, e.g. startPos 100 with 3 elements moves to 148, and
        // the empty slot at 16 points there as well.
        startPos += elmentDef0.size()*16;
        //12-15 每个元素定义起始地址Int32

        //--0-------element定义--------------------
        ByteUtil.writeInt16(header,16,0);
        ByteUtil.writeInt32(header,20,startPos);
        //16-17 个数为0

        //--88byte描述--
        //24-25 image8Def个数  Number
        ByteUtil.writeInt16(header,24,image8Def.size());
        //28-31 image8Def起始地址Int32
        ByteUtil.writeInt32(header,28,startPos);
        // Each image8 entry takes 16 bytes, and the image5, animation, JS image and widge sections
        // below use the same 16-byte size.
        startPos += image8Def.size()*16;
        //--image5Def--------------------
        ByteUtil.writeInt16(header,32,image5Def.size());
        ByteUtil.writeInt32(header,36,startPos);
        startPos += image5Def.size()*16;

        //--动画--------------------
        ByteUtil.writeInt16(header,40,elmentDef4.size());
        ByteUtil.writeInt32(header,44,startPos);
        startPos += elmentDef4.size()*16;

        //--js图片--------------------
        ByteUtil.writeInt16(header,48,imagejsDef.size());
        ByteUtil.writeInt32(header,52,startPos);
        startPos += imagejsDef.size()*16;

        // The slot at 56 always has count 0 and points at the start of the widge section.
        ByteUtil.writeInt16(header,56,0);
        ByteUtil.writeInt32(header,60,startPos);

        //--widge(type7)--------------------
        ByteUtil.writeInt16(header,64,widgeDef7.size());
        ByteUtil.writeInt32(header,68,startPos);
        startPos += widgeDef7.size()*16;

        //profile 编辑
        LinkedHashMap<String,List<TargetPair>> map = ElementPropEditableWidge.filterProp8Config(widgeDef, image8Def);
        // The slots at 72 and 80 take one of three forms: mi8 with JS images, edit groups present,
        // or neither, where only mi8pro gets a jump-config count.
        if(imagejsDef.size() > 0 && BaseUtil.isMi8()){
            ByteUtil.writeInt16(header,72,0);
            ByteUtil.writeInt32(header,76,startPos);
            // In the JS case nothing is reserved at 72, so offsets 76 and 84 are equal and the
            // count at 80 is the number of JS configs.
            int jsConfigSize = filterJSConfigs(widgeDef).size();
            startPos += 0;
            ByteUtil.writeInt16(header,80,jsConfigSize);
            ByteUtil.writeInt32(header,84,startPos);
        }else if ( !map.isEmpty()){
            //标识profile9
            ByteUtil.writeInt16(header,72,1);
            // Count 1 at 72 marks a 16-byte block at this offset, after which 8 bytes per edit
            // group are reserved.
            ByteUtil.writeInt32(header,76,startPos);
            startPos += 16;
            ByteUtil.writeInt16(header,80,map.size());
            ByteUtil.writeInt32(header,84,startPos);
            startPos += map.size()*8;

        }else{
            ByteUtil.writeInt16(header,72,0);
            ByteUtil.writeInt32(header,76,startPos);
            startPos += 0;
            if(isMi8Pro()){
                // Each mi8pro jump entry reserves 8 bytes here, e.g. 2 entries advance startPos by
                // 16.
                List<WfWidgeDefPojo> props = ElementPropEditableWidge.getProp9ConfigsMi8Pro(widgeDef,image8Def);
                ByteUtil.writeInt16(header,80,props.size());
                ByteUtil.writeInt32(header,84,startPos);
                startPos += props.size()*8;
            }else{
                ByteUtil.writeInt16(header,80,0);
                ByteUtil.writeInt32(header,84,startPos);
            }
        }
        return header;
    }

    public static List<WfWidgeDefPojo> getElmentDef5Props(List<WfWidgeDefPojo> widgeDef){
        List<WfWidgeDefPojo> res = new ArrayList<>();
        for (WfWidgeDefPojo wid:widgeDef){
            if("element_anim".equals(wid.type)){
                res.add(wid);
            }
        }
        return res;
    }

    /**
     * 获取type以widge开头的widge
     */
    public static List<WfWidgeDefPojo> filterWidgeDef7(List<WfWidgeDefPojo> widgeDef){
        List<WfWidgeDefPojo> res = new ArrayList<>();
        for (WfWidgeDefPojo widge:widgeDef){
            if(isWidge(widge)){
                res.add(widge);
            }
        }
        return res;
    }

    /**
     * An empty image list is passed because only whether any group exists matters here; the result
     * is a new element_editable widget or null.
     */
    public static WfWidgeDefPojo generateEditElement(List<WfWidgeDefPojo> widgeDef){
        LinkedHashMap<String,List<TargetPair> > map = ElementPropEditableWidge.filterProp8Config(widgeDef, new ArrayList<ImageWriterDefPojo>());
        if(!map.isEmpty()){
            WfWidgeDefPojo edw = new WfWidgeDefPojo();
            edw.type = "element_editable";
            return edw;
        }
        return null;
    }

    public static boolean isWidge(WfWidgeDefPojo wid){
        // type must not be null or startsWith throws, and the "widge" prefix match is
        // case-sensitive.
        return wid.type.startsWith("widge");
    }


    /**
     * Keeps the input order, but when edit groups exist every widget with an editNum1 is dropped
     * and the one generated editable element takes the place of the first such widget, e.g. [a,
     * e1, b, e2] gives [a, ED, b].
     */
    public static List<WfWidgeDefPojo> filterElmentDef0(List<WfWidgeDefPojo> widgeDef){
        List<WfWidgeDefPojo> res = new ArrayList<>();
        WfWidgeDefPojo ed = generateEditElement(widgeDef);
        boolean hasE = false;
        for(WfWidgeDefPojo wid:widgeDef){
            if(ed != null){
                if(!BaseUtil.notEmpty(wid.editNum1)){
                    res.add(wid);
                }else{
                    if(!hasE){
                        res.add(ed);
                        hasE = true;
                    }
                }
            }else{
                res.add(wid);
            }
        }
        if(ed != null && !hasE){
            res.add(ed);
        }
        return res;
    }

    public static List<WfWidgeDefPojo> filterElmentDef4(List<WfWidgeDefPojo> widgeDef){
        List<WfWidgeDefPojo> res = new ArrayList<>();
        for (WfWidgeDefPojo wid:widgeDef){
            if("element_anim".equals(wid.type)){
                res.add(wid);
            }
        }
        return res;
    }

    public static List<WfWidgeDefPojo> filterJSConfigs(List<WfWidgeDefPojo> widgeDef){
        // JS configs exist only on mi8, so other devices get an empty list whatever the widget
        // types are.
        if(!BaseUtil.isMi8()){
            return new ArrayList<>();
        }
        List<WfWidgeDefPojo> res = new ArrayList<>();
        for(WfWidgeDefPojo wid:widgeDef){
            if("type_element_js".equals(wid.type)){
                res.add(wid);
            }
        }
        return res;
    }

    public static List<WfWidgeDefPojo> filterLuaConfigs(List<WfWidgeDefPojo> widgeDef){
        // Selects type_element_lua widgets in input order, without the device check that
        // filterJSConfigs makes.
        List<WfWidgeDefPojo> res = new ArrayList<>();
        for(WfWidgeDefPojo wid:widgeDef){
            if("type_element_lua".equals(wid.type)){
                res.add(wid);
            }
        }
        return res;
    }

}
