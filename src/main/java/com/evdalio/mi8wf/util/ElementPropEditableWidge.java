/*
 * Sizes and writes the edit-group and jump-config sections of a binary layout, all driven by
 * filterProp8Config. That method groups widgets by each character of their editNum1 and gives
 * every group a list of targets with position, a group id and an index into the widget or image
 * list. The length methods predict how many bytes writeElementProp8 and writeElementProp9 use, so
 * callers can size the buffer, and each writer returns the next free offset. Both branch on the
 * global device type and on whether JS images exist, so lengths and writes must be computed with
 * the same device setting and the same inputs.
 */
package com.evdalio.mi8wf.util;

import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.pack.pojo.ImageWriterDefPojo;
import com.evdalio.mi8wf.pack.pojo.TargetPair;
import com.evdalio.mi8wf.pack.pojo.WfWidgeDefPojo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ElementPropEditableWidge extends BaseUtil {


    /**
     * A fixed 16-byte block that is present only when filterProp8Config finds at least one group.
     */
    public static int getProp8ConfigLength(List<WfWidgeDefPojo> widgeDef,
                                           List<ImageWriterDefPojo> imageDef8){
        if(!filterProp8Config(widgeDef,imageDef8).isEmpty()){
            return 16;
        }
        return 0;
    }

    public static int getProp8PropLength(List<WfWidgeDefPojo> widgeDef,
                                         List<ImageWriterDefPojo> imageDef8,
                                         List<ImageWriterDefPojo> imageDefjs
    ){
        // Returns 0 whenever the JS image list is non-empty, whatever the groups are.
        if(!imageDefjs.isEmpty()){
            return 0;
        }
        LinkedHashMap<String,List<TargetPair> > elmentGroup = filterProp8Config(widgeDef,imageDef8);
        if(elmentGroup.isEmpty()){
            return 0;
        }
        // A 4-byte count plus 4 bytes per group, the same as writeElementProp8 uses, e.g. 3 groups
        // give 16 bytes.
        return elmentGroup.size()*4+4;
    }

    public static int getProp9ConfigLength(List<WfWidgeDefPojo> widgeDef,
                                           List<ImageWriterDefPojo> imageDef8){
        LinkedHashMap<String,List<TargetPair> > elmentGroup = filterProp8Config(widgeDef,imageDef8);
        if(elmentGroup.isEmpty()){
            return 0;
        }
        // 16 bytes per group, e.g. 2 groups give 32.
        return elmentGroup.size()*16;
    }

    public static int getProp9ConfigsLengthMi8Pro(List<WfWidgeDefPojo> widgeDef,
                                                  List<ImageWriterDefPojo> imageDef8){
        List<WfWidgeDefPojo> props = getProp9ConfigsMi8Pro(widgeDef,imageDef8);
        int len = 0;
        for(WfWidgeDefPojo p:props){
            len += getProp9ConfigsLengthMi8ProOne(p,imageDef8);
        }
        return len;
    }

    public static int getProp9ConfigsLengthMi8ProOne(WfWidgeDefPojo p,
                                                     List<ImageWriterDefPojo> imageDef8){
        // Only this jump code gets the extra 4-byte target written at offset 16 in
        // writeElementProp9, so its entry takes 56 bytes (36 name bytes plus 20); every other
        // entry takes 36 plus 16, i.e. 52.
        if("01008223".equals(p.jumpCode)){
            return 56;
        }
        return 52;
    }

    /**
     * Keeps widgets that have both a jumpCode and a jumpName, in input order. Only mi8pro has jump
     * configs, so other devices get an empty list.
     */
    public static List<WfWidgeDefPojo> getProp9ConfigsMi8Pro(List<WfWidgeDefPojo> widgeDef,
                                                             List<ImageWriterDefPojo> imageDef8){
        List<WfWidgeDefPojo> res = new ArrayList<>();
        for(WfWidgeDefPojo wid:widgeDef){
            if(!isMi8Pro() || BaseUtil.isEmpty(wid.jumpCode) || BaseUtil.isEmpty(wid.jumpName)){
                continue;
            }
            res.add(wid);
        }
        return res;
    }

    public static int getProp9PropLength(List<WfWidgeDefPojo> widgeDef,
                                         List<ImageWriterDefPojo> imageDef8,
                                         List<ImageWriterDefPojo> imageDefjs
    ){
        // On mi8 with JS images each JS config takes 3*16 = 48 bytes, the same as the stride of
        // the JS branch in writeElementProp9, e.g. 2 JS widgets give 96.
        if(!imageDefjs.isEmpty()  && BaseUtil.isMi8()){
            return ElementWriter.filterJSConfigs(widgeDef).size()*3*16;
        }
        // Otherwise the total is the sum of each group's size plus, on mi8pro only, the
        // jump-config entries.
        int len = 0;
        LinkedHashMap<String,List<TargetPair> > elmentGroup = filterProp8Config(widgeDef,imageDef8);
        if(!elmentGroup.isEmpty()) {
            for (String gid: elmentGroup.keySet()){
                len += getProp9PropLengthOne(elmentGroup.get(gid));
            }
        }
        if(isMi8Pro()){
            len += getProp9ConfigsLengthMi8Pro(widgeDef,imageDef8);
        }
        return len;
    }

    public static int getProp9PropLengthOne(List<TargetPair> targets){
        if(BaseUtil.notEmpty(targets)){
            // Each group takes 44 bytes (40 not written plus a 4-byte count) and 8 bytes per
            // target, e.g. 3 targets give 68.
            return targets.size()*8+44;
        }
        return 0;
    }

    public static int writeElementProp8(byte[] b,
                                        List<WfWidgeDefPojo> widgeDef,
                                        List<ImageWriterDefPojo> imageDef8,
                                        List<ImageWriterDefPojo> imageDef5,
                                        List<ImageWriterDefPojo> imageDef7,
                                        int begin)
    {
        // Writes nothing and returns begin unchanged when imageDef7 has entries or no edit group
        // exists.
        if(!imageDef7.isEmpty()){
            return begin;
        }
        LinkedHashMap<String,List<TargetPair> > elmentGroup = filterProp8Config(widgeDef,imageDef8);
        if(elmentGroup.isEmpty()){
            return begin;
        }
        int index = begin;
        int tmpi = 0;
        //group个数
        ByteUtil.writeInt8(b,index,elmentGroup.size());
        index += 4;
        for (String gid:elmentGroup.keySet()){
            ByteUtil.writeInt16(b,index,tmpi++);
            //groupid
            ByteUtil.writeInt8(b,index+3,9);
            index += 4;
        }
        return index;
    }

    public static int writeElementProp9(byte[] b,
                                        List<WfWidgeDefPojo> widgeDef,
                                        List<ImageWriterDefPojo> imageDef8,
                                        List<ImageWriterDefPojo> imageDef5,
                                        List<ImageWriterDefPojo> imageDef7,
                                        int begin)
    {
        // JS branch, used on mi8 when imageDef7 has entries: each type_element_js widget gets a
        // 48-byte record whose first 32 bytes are not written here, then an imageDef8 target at
        // 32, a fixed 4-byte jump code at 40 and a target at 44 whose index is looked up in
        // imageDef7 by jsFileName.
        if( !imageDef7.isEmpty() && BaseUtil.isMi8()){
            int index = begin;
            for(WfWidgeDefPojo wid:widgeDef){
                if( !"type_element_js".equals(wid.type)) continue;
                int targetimgindex = ImageWriterUtil.findSingleImageIndex(imageDef8,wid.image,wid.elIndex);
                //写第一个target
                ByteUtil.writeInt16(b,index+32,targetimgindex);
                //target图片类型
                ByteUtil.writeInt8(b,index+35,2);
                //写跳转code
                byte[] jumpcode = new byte[]{0,20,114,35};
                ByteUtil.writeBytes(b,index+40,jumpcode);
                int targetimgindex7 = ImageWriterUtil.findSingleImageIndex(imageDef7,wid.jsFileName,wid.elIndex);
                //写第二个target
                ByteUtil.writeInt16(b,index+44,targetimgindex7);
                //target图片类型
                ByteUtil.writeInt8(b,index+47,5);
                index += 48;
            }
            return index;
        }else{
            // Other devices or no JS images: each group skips 40 bytes that are not written here,
            // then writes its target count and 8 bytes per target, the layout sized by
            // getProp9PropLengthOne.
            int index = begin;
            LinkedHashMap<String,List<TargetPair> > elmentGroup = filterProp8Config(widgeDef,imageDef8);
            if(!elmentGroup.isEmpty()) {
                for (String gid: elmentGroup.keySet()){
                    List<TargetPair> targets = elmentGroup.get(gid);
                    index += 40;
                    //写target个数
                    ByteUtil.writeInt32(b,index,targets.size());
                    index += 4;
                    for(TargetPair tp:targets){
                        ByteUtil.writeInt16(b,index,tp.x);
                        ByteUtil.writeInt16(b,index+2,tp.y);
                        ByteUtil.writeInt16(b,index+4,tp.groupindex);
                        // The group id goes in the last byte of the 8-byte target, after x, y and
                        // the index.
                        ByteUtil.writeInt8(b,index+7,tp.groupid);
                        index += 8;
                    }
                }
            }
            // The mi8pro jump entries follow the groups; getProp9ConfigsMi8Pro returns an empty
            // list on other devices, so nothing is written there.
            List<WfWidgeDefPojo> props = getProp9ConfigsMi8Pro(widgeDef,imageDef8);
            if(!props.isEmpty()){
                for(WfWidgeDefPojo p:props){
                    byte[] jumpName = new byte[]{};
                    try {
                        jumpName = p.jumpName.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Names longer than 36 UTF-8 bytes are cut to their first 36 bytes to fit the
                    // fixed 36-byte field, and shorter names leave the rest of the field
                    // unwritten.
                    if(jumpName.length > 36){
                        jumpName = ByteUtil.readBytes(jumpName,0,36);
                    }
                    ByteUtil.writeByteArray(b,index,jumpName);
                    index += 36;
                    //第一个图片index
                    int imageIndex = ImageWriterUtil.findSingleImageIndex(imageDef8,p.image,p.elIndex);
                    ByteUtil.writeInt16(b,index,imageIndex);
                    ByteUtil.writeInt8(b,index+3,2);

                    ByteUtil.writeInt16(b,index+12,imageIndex);
                    ByteUtil.writeInt8(b,index+15,2);
                    if( "01008223".equals(p.jumpCode)){
                        ByteUtil.writeInt16(b,index+16,0);
                        ByteUtil.writeInt8(b,index+19,5);
                    }
                    // hexToByteArray left-pads an odd-length code, so a code of more than 8 hex
                    // digits gives more than 4 bytes and throws, and a shorter code fills only the
                    // first bytes of the 4-byte slot at offset 4.
                    byte[] jumpcode = hexToByteArray(p.jumpCode);
                    if(jumpcode.length > 4){
                        throw new RuntimeException("jumpCode不能超过8位");
                    }
                    ByteUtil.writeByteArray(b,index+4,jumpcode);
                    // Moves past the rest of the record, 20 bytes for the longer code and 16
                    // otherwise, so each entry's total equals getProp9ConfigsLengthMi8ProOne.
                    index += getProp9ConfigsLengthMi8ProOne(p,imageDef8) - 36;
                }
            }
            return index;
        }
    }

    public static LinkedHashMap<String,List<TargetPair>> filterProp8Config(List<WfWidgeDefPojo> widgeDef,
                                                                     List<ImageWriterDefPojo> imageDef8){
        LinkedHashMap<String,List<TargetPair> > elmentGroup = new LinkedHashMap<>();
        List<WfWidgeDefPojo> widgeDefs = ElementWriter.filterWidgeDef7(widgeDef);
        //建立分组编辑的block对象
        if(BaseUtil.notEmpty(widgeDef)){
            for(WfWidgeDefPojo w:widgeDef){
                // Widgets without an editNum1 belong to no group.
                if(!BaseUtil.notEmpty(w.editNum1)){
                    continue;
                }
                int len = w.editNum1.length();
                // Each character of editNum1 is its own group key, so a widget with "12" is added
                // as a target to both group "1" and group "2"; keys keep the order they first
                // appear in, which sets the group indices writeElementProp8 writes.
                for(int gidi = 0; gidi<len;gidi++){
                    char gid0 = w.editNum1.charAt(gidi);
                    String gid = gid0 + "";
                    if(!elmentGroup.containsKey(gid)){
                        elmentGroup.put(gid,new ArrayList<TargetPair>());
                    }
                    //判断target类型
                    TargetPair t = new TargetPair();
                    if(ElementWriter.isWidge(w)){
                        // Widget-type entries get group id 7 and their position in the widget list
                        // from filterWidgeDef7, the list whose size writeHeader88 records at
                        // offset 64.
                        t.groupid = 7;
                        t.groupindex = widgeDefs.indexOf(w);
                    }else{
                        // Other entries get group id 2 and the index of their image in imageDef8,
                        // looked up by image name and elIndex.
                        t.groupid = 2;
                        t.groupindex = ImageWriterUtil.findSingleImageIndex(imageDef8,w.image,w.elIndex);
                    }
                    t.x = w.x;
                    t.y = w.y;
                    elmentGroup.get(gid).add(t);
                }
            }
        }
        return elmentGroup;
    }


}
