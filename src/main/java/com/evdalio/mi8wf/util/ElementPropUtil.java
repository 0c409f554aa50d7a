/*
 * Lays out the element block as one byte array: a table of 16-byte definition entries, followed by
 * the property data that those entries point to. writeAllElements sizes the array with
 * getAllPropSize. writeElementsDef then assigns each entry's data offset by adding per-kind
 * lengths, in the same order that writeElementProp0, writeElementProp4, writeElementProp7 and the
 * editable-widget writers later fill the data. Because of this, every size method must return
 * exactly what the matching writer emits. Widget type bytes are packed by getWidgePropTypeNum and
 * unpacked again by setWidgeType.
 */
package com.evdalio.mi8wf.util;

import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.pack.pojo.ImageWriterDefPojo;
import com.evdalio.mi8wf.pack.pojo.TargetPair;
import com.evdalio.mi8wf.pack.pojo.WfWidgeDefPojo;
import com.evdalio.mi8wf.pack.pojo.WidgeProp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ElementPropUtil extends BaseUtil{
    /**
     * Every definition-table entry is 16 bytes. The table's size is therefore 16 times the number
     * of entries, except for the editable-config part, which takes its length from the helper
     * methods. The branch must pick the same case that writeElementsDef picks, so that the table
     * and its allocation agree.
     */
    public static int getAllElementDefSize(List<WfWidgeDefPojo> widgeDefList
            ,List<ImageWriterDefPojo> imageList,List<ImageWriterDefPojo> imageListList,List<ImageWriterDefPojo> extraList){
        int size=ElementWriter.filterElmentDef0(widgeDefList).size()*16;
        size+=imageList.size()*16;
        size+=imageListList.size()*16;
        size+=ElementWriter.filterElmentDef4(widgeDefList).size()*16;
        size+=extraList.size()*16;
        size+=ElementWriter.filterWidgeDef7(widgeDefList).size()*16;
        if(!extraList.isEmpty()&&isMi8()){
            size +=ElementWriter.filterJSConfigs(widgeDefList).size()*16;
        }
        else{
            size+= ElementPropEditableWidge.getProp8ConfigLength(widgeDefList,imageList);
            size+=ElementPropEditableWidge.getProp9ConfigLength(widgeDefList,imageList);
            if(isMi8Pro()) {
                size += ElementPropEditableWidge.getProp9ConfigsMi8Pro(widgeDefList, imageList).size()*16;
            }
        }
        return size;
    }

    /**
     * Adds the data sizes to the table size: 16 bytes per plain element and 12 per animation, plus
     * the per-widget and editable-config lengths. Example, when the config helpers add nothing: 2
     * elements, 1 image, 1 animation and 1 dignum give a table of 5*16=80 and data of 32+12+20=64,
     * so 144 bytes.
     */
    public static int getAllPropSize(List<WfWidgeDefPojo> widgeDefList
            ,List<ImageWriterDefPojo> imageList,List<ImageWriterDefPojo> imageListList,List<ImageWriterDefPojo> extraList){
        int size=getAllElementDefSize(widgeDefList, imageList, imageListList, extraList);
        size+=ElementWriter.filterElmentDef0(widgeDefList).size()*16;
        size+=ElementWriter.filterElmentDef4(widgeDefList).size()*12;
        size+=getElementProp7Size(widgeDefList);
        size+=ElementPropEditableWidge.getProp8PropLength(widgeDefList,imageList,extraList);
        size+=ElementPropEditableWidge.getProp9PropLength(widgeDefList,imageList,extraList);
        return size;
    }

    public static int getElementProp7Size(List<WfWidgeDefPojo> widgeDefList) {
        int size = 0;
        for (WfWidgeDefPojo pojo : ElementWriter.filterWidgeDef7(widgeDefList)) {
            size += getElementProp7Size(pojo);
        }
        return size;
    }

    /**
     * A dignum packs its flags into one byte: 0x10, then bit 2 for showZero, then align in the low
     * bits. align=2 with showZero=false gives 0x12 (18), and align=1 with showZero=true gives
     * 0x15. align is ORed in without a mask, so it has to stay within 0..3 or it will spill into
     * the flag bits.
     */
    public static int getWidgePropTypeNum(WfWidgeDefPojo pojo){
        if("widge_dignum".equals(pojo.type)){
            int num=0x10;
            int zeroFlag=(pojo.showZero==null?false:pojo.showZero)?1:0;
            num=(num|(zeroFlag<<2&0x04))&0xff;
            num=(num|pojo.align);
            return num&0xff;
        }
        if("widge_imagelist".equals(pojo.type)){
            return 0x20;
        }
        if("widge_pointer".equals(pojo.type)){
            return 0x30;
        }
        if("widge_process".equals(pojo.type)){
            return 0x00;
        }
        return 0;
    }

    /**
     * Reverses getWidgePropTypeNum. For example, 0x15 gives widgeType 0x10, showZero true and
     * align 1. The zero and align fields are only set for the 0x10 kind.
     */
    public static void setWidgeType(int type,WidgeProp prop){
        prop.widgeType=type&0xF0;
        if(prop.widgeType==0x10){
            prop.showZero=((type>>2)&1)==1;
            prop.align=type&0x03;
        }
    }

    /**
     * Passing start+size as the first data offset makes every offset in the table absolute, that
     * is, counted from where this block will sit in the final output. Image, image-list and extra
     * entries do not point into this array; they point to the positions given in offsetMap.
     */
    public static byte[] writeAllElements(Map<String,Integer> offsetMap,List<WfWidgeDefPojo> widgeDefList
            ,List<ImageWriterDefPojo> imageList,List<ImageWriterDefPojo> imageListList,List<ImageWriterDefPojo> extraList,int start){
        int offset=0;
        int size=getAllElementDefSize(widgeDefList, imageList, imageListList, extraList);
        byte[] bts=new byte[getAllPropSize(widgeDefList, imageList, imageListList, extraList)];
        writeElementsDef(bts, offsetMap, widgeDefList, imageList,imageListList,extraList,size+start);
        offset=size;
        byte[] bts0=writeElementProp0(widgeDefList,imageList);
        ByteUtil.writeBytes(bts,offset,bts0);
        offset+=bts0.length;
        offset=writeElementProp4(bts,widgeDefList,imageList,imageListList,offset);
        offset=writeElementProp7(bts,widgeDefList,imageList,imageListList,offset);
        // When extras are present, only the type-9 writer runs. Otherwise the type-8 and type-9
        // data are written only if some config exists, which matches the condition
        // writeElementsDef uses for its own entries.
        if(!extraList.isEmpty()){
            ElementPropEditableWidge.writeElementProp9(bts,widgeDefList,imageList,imageListList,extraList,offset);
        }
        else{
            LinkedHashMap<String, List<TargetPair>> prop8Config = ElementPropEditableWidge.filterProp8Config(widgeDefList,imageList);
            List<WfWidgeDefPojo> prop9ConfigMi8Pro = ElementPropEditableWidge.getProp9ConfigsMi8Pro(widgeDefList,imageList);
            if(!prop8Config.isEmpty()||!prop9ConfigMi8Pro.isEmpty()) {
                offset = ElementPropEditableWidge.writeElementProp8(bts,widgeDefList,imageList,imageListList,extraList,offset);
                ElementPropEditableWidge.writeElementProp9(bts,widgeDefList,imageList,imageListList,extraList,offset);
            }
        }
        return bts;
    }

    /**
     * Each placed element becomes a 16-byte record that gives a 24-bit index into the list of its
     * target kind, a type code, and x and y. The last 8 bytes stay zero.
     */
    public static byte[] writeElementProp0(List<WfWidgeDefPojo> widgeDefList,List<ImageWriterDefPojo> imageList) {
        List<WfWidgeDefPojo> defs0 = ElementWriter.filterElmentDef0(widgeDefList);
        List<WfWidgeDefPojo> defs4 = ElementWriter.filterElmentDef4(widgeDefList);
        List<WfWidgeDefPojo> defs7 = ElementWriter.filterWidgeDef7(widgeDefList);
        List<WfWidgeDefPojo> defs9Mi8Pro = ElementPropEditableWidge.getProp9ConfigsMi8Pro(widgeDefList,imageList);
        byte[] bts=new byte[0];
        if (!defs0.isEmpty()) {
            bts = new byte[defs0.size() * 16];
            int offset = 0;
            for (WfWidgeDefPojo pojo : defs0) {
                int index = 0;
                int type = 0;
                // The order of these checks matters. Widgets are tested first, and a plain element
                // becomes type 9 instead of type 2 if it appears in the Mi8Pro config list.
                if(ElementWriter.isWidge(pojo)) {
                    index = defs7.indexOf(pojo);
                    type = 0x07;
                } else if ("element_editable".equals(pojo.type)) {
                    type = 0x08;
                } else if ("type_element_js".equals(pojo.type)) {
                    index = ElementWriter.filterJSConfigs(widgeDefList).indexOf(pojo);
                    type = 0x09;
                } else if ("type_element_lua".equals(pojo.type)) {
                    if(pojo.jumpFlag!=null&&pojo.jumpFlag){
                        index = ElementWriter.filterLuaConfigs(widgeDefList).indexOf(pojo);
                        type = 0x09;
                    }
                    else {
                        index = ElementWriter.filterLuaConfigs(widgeDefList).indexOf(pojo);
                        type = 0x05;
                    }
                } else if ("element_anim".equals(pojo.type)) {
                    index = defs4.indexOf(pojo);
                    type = 0x04;
                } else if ("element".equals(pojo.type)) {
                    if(defs9Mi8Pro.indexOf(pojo)>=0){
                        index = defs9Mi8Pro.indexOf(pojo);
                        type = 0x09;
                    }
                    else {
                        index = ImageWriterUtil.findSingleImageIndex(imageList, pojo.image,pojo.elIndex);
                        type = 0x02;
                    }
                }
                else {
                    System.err.println("ERROR TYPE " + pojo.type);
                }
                ByteUtil.writeInt24(bts, offset, index);
                offset += 3;
                ByteUtil.writeInt8(bts, offset, type);
                offset += 1;
                ByteUtil.writeInt16(bts, offset, pojo.x);
                offset += 2;
                ByteUtil.writeInt16(bts, offset, pojo.y);
                offset += 2;
                // each entry occupies 16 bytes
                offset += 8;
            }
        }
        return bts;
    }

    /**
     * Each animation gets a 12-byte record: image-list index at byte 0, tag 0x03 at byte 3,
     * interval at 6 (72 if unset), repeat at 8 (0 if unset), and bytes 4, 5, 10 and 11 left zero.
     */
    public static int writeElementProp4(byte[] bts,List<WfWidgeDefPojo> widgeDefList
            ,List<ImageWriterDefPojo> imageList,List<ImageWriterDefPojo> imageListList,int offset){
        List<WfWidgeDefPojo> defs4=ElementWriter.filterElmentDef4(widgeDefList);
        if(notEmpty(defs4)) {
            int index = 0;
            for (int k = 0; k < defs4.size(); k++) {
                WfWidgeDefPojo ele4 = defs4.get(k);
                index = ImageWriterUtil.findImageListIndex(imageListList, ele4.imageList,ele4.elIndex);
                ByteUtil.writeInt24(bts, offset, index);
                offset += 3;
                ByteUtil.writeInt8(bts, offset, 0x03);
                // Moves from byte 4 to byte 6, leaving bytes 4 and 5 zero.
                offset += 3;
                if (ele4.animInterval!= null) {
                    ByteUtil.writeInt16(bts, offset, ele4.animInterval);
                } else {
                    ByteUtil.writeInt16(bts, offset, 72);
                }
                offset += 2;
                if (ele4.animRepeat!= null) {
                    ByteUtil.writeInt16(bts, offset, ele4.animRepeat);
                } else {
                    ByteUtil.writeInt16(bts, offset, 0);
                }
                // Covers the 2-byte repeat field plus 2 zero padding bytes, which completes the 12
                // bytes counted by getAllPropSize.
                offset += 4;
            }
        }
        return offset;
    }

    /**
     * Writes each widget's data at fixed positions from the start of its entry, then moves ahead
     * by getElementProp7Size. That way the entry length always matches the one recorded in the
     * table, even when a branch leaves bytes unwritten.
     */
    public static int writeElementProp7(byte[] bts,List<WfWidgeDefPojo> widgeDefList
            ,List<ImageWriterDefPojo> imageList,List<ImageWriterDefPojo> imageListList,int offset){
        List<WfWidgeDefPojo> widgeDefs=ElementWriter.filterWidgeDef7(widgeDefList);
        WfWidgeDefPojo ele7;
        int size=0;
        for(int k=0;k<widgeDefs.size();k++){
            ele7=widgeDefs.get(k);
            size=getElementProp7Size(ele7);
            // fields are written at fixed positions relative to the entry start
            ByteUtil.writeBytes(bts,offset,ItemDataSrc.toBytes(ele7.dataSrc));
            ByteUtil.writeInt8(bts,offset+3,getWidgePropTypeNum(ele7));
            if("widge_dignum".equals(ele7.type)||"widge_imagelist".equals(ele7.type)){
                if("widge_dignum".equals(ele7.type)){
                    // A dignum count of 0 or less is written as 1. For example, showCount=0 stores
                    // 1 at byte 2.
                    if(ele7.showCount.intValue()>0) {
                        ByteUtil.writeInt8(bts, offset+2, ele7.showCount);
                    }
                    else{
                        ByteUtil.writeInt8(bts, offset+2, 1);
                    }
                    ByteUtil.writeInt8(bts,offset+13,ele7.spacing==null?0:ele7.spacing);
                    if(notEmpty(ele7.image)){
                        int index=ImageWriterUtil.findSingleImageIndex(imageList,ele7.image,ele7.elIndex);
                        ByteUtil.writeInt24(bts,offset+16,index);
                        // The tags 0x02 here and 0x03 below are the same codes the definition
                        // table uses for single images and image lists.
                        ByteUtil.writeInt8(bts,offset+19,0x02);
                    }
                }
                if(notEmpty(ele7.imageList)){
                    int index=ImageWriterUtil.findImageListIndex(imageListList,ele7.imageList,ele7.elIndex);
                    ByteUtil.writeInt24(bts,offset+8,index);
                    ByteUtil.writeInt8(bts, offset+11, 0x03);
                }
                if("widge_imagelist".equals(ele7.type)&&notEmpty(ele7.imageIndexList)){
                    // The per-frame indices start at byte 16, 4 bytes apart. With 3 indices they
                    // take bytes 16 to 27, which fits the 16+3*4=28 bytes computed by
                    // getElementProp7Size.
                    ByteUtil.writeInt24(bts,offset+12,512);
                    int image=0;
                    for(int j=0;j<ele7.imageIndexList.size();j++){
                        image=ele7.imageIndexList.get(j);
                        ByteUtil.writeInt16(bts,offset+16+(j*4),image);
                    }
                }
            }
            else if("widge_pointer".equals(ele7.type)){
                // The pointer interval goes at byte 6. An unset interval becomes 1000, and values
                // below 0x10 are raised to 0x10 (for example, 5 becomes 16).
                if(ele7.interval==null){
                    ByteUtil.writeInt16(bts,offset+6,1000);
                }
                else if(ele7.interval<0x10){
                    ByteUtil.writeInt16(bts,offset+6,0x10);
                }
                else{
                    ByteUtil.writeInt16(bts,offset+6,ele7.interval);
                }
                int index=ImageWriterUtil.findSingleImageIndex(imageList,ele7.image,ele7.elIndex);
                ByteUtil.writeInt24(bts,offset+8,index);
                ByteUtil.writeInt8(bts,offset+11,0x02);
                ByteUtil.writeInt8(bts,offset+17,ele7.maxValue);
                ByteUtil.writeInt16(bts,offset+20,ele7.imageRotateX);
                ByteUtil.writeInt16(bts,offset+22,ele7.imageRotateY);
                if(ele7.pointerUnknow25!=null){
                    ByteUtil.writeInt8(bts,offset+24,ele7.pointerUnknow25);
                }
                if(ele7.pointerUnknow26!=null){
                    ByteUtil.writeInt8(bts,offset+25,ele7.pointerUnknow26);
                }
                ByteUtil.writeInt16(bts,offset+26,ele7.allAngle);
            }
            else{
                System.err.println("UNKNOWN TYPE " + ele7.type);
            }
            offset+=size;
        }
        return offset;
    }

    /**
     * Writes the table from byte 0 of bts, using index as the table cursor and offset as the
     * running absolute data position. Ids restart at 0 for each kind, so an entry is identified by
     * its id together with its type code.
     */
    public static void writeElementsDef(byte[] bts,Map<String,Integer> offsetMap,List<WfWidgeDefPojo> widgeDefList
            ,List<ImageWriterDefPojo> imageList,List<ImageWriterDefPojo> imageListList,List<ImageWriterDefPojo> extraList,int offset){
        int index=0;
        int key9=0;
        int definedOffset=0;
        List<WfWidgeDefPojo> defs0=ElementWriter.filterElmentDef0(widgeDefList);
        for(int k=0;k<defs0.size();k++){
            WfWidgeDefPojo ele0=defs0.get(k);
            // Entry layout: 16-bit id at byte 0, type code at byte 3, data offset at byte 8, data
            // length at byte 12. Bytes 2 and 4 to 7 stay zero.
            ByteUtil.writeInt16(bts,index,k);
            ByteUtil.writeInt8(bts,index+=3,0x00);
            index+=5;
            ByteUtil.writeInt32(bts,index,offset);
            ByteUtil.writeInt32(bts,index+=4,16);
            index+=4;
            offset+=16;
        }
        // Image, image-list and extra data lie outside this block, so these entries do not move
        // offset forward. Every key has to be present in offsetMap, otherwise unboxing the missing
        // value throws.
        for(int k=0;k<imageList.size();k++){
            ImageWriterDefPojo imgDef=imageList.get(k);
            ByteUtil.writeInt16(bts,index,k);
            ByteUtil.writeInt8(bts,index+=3,0x02);
            index+=5;
            ByteUtil.writeInt32(bts,index,offsetMap.get(imgDef.key));
            ByteUtil.writeInt32(bts,index+=4,imgDef.byteLength);
            index+=4;
        }
        for(int k=0;k<imageListList.size();k++){
            ImageWriterDefPojo imgDef=imageListList.get(k);
            ByteUtil.writeInt16(bts,index,k);
            ByteUtil.writeInt8(bts,index+=3,0x03);
            index+=5;
            ByteUtil.writeInt32(bts,index,offsetMap.get(imgDef.key));
            ByteUtil.writeInt32(bts,index+=4,imgDef.byteLength);
            index+=4;
        }
        List<WfWidgeDefPojo> defs4=ElementWriter.filterElmentDef4(widgeDefList);
        if(notEmpty(defs4)) {
            for (int k = 0; k < defs4.size(); k++) {
                WfWidgeDefPojo ele4 = defs4.get(k);
                ByteUtil.writeInt16(bts, index, k);
                ByteUtil.writeInt8(bts, index += 3, 0x04);
                index += 5;
                ByteUtil.writeInt32(bts, index, offset);
                ByteUtil.writeInt32(bts, index += 4, 12);
                index += 4;
                offset += 12;
            }
        }
        if(notEmpty(extraList)){
            for(int k=0;k<extraList.size();k++){
                ImageWriterDefPojo imgDef=extraList.get(k);
                ByteUtil.writeInt16(bts,index,k);
                ByteUtil.writeInt8(bts,index+=3,0x05);
                index+=5;
                ByteUtil.writeInt32(bts,index,offsetMap.get(imgDef.key));
                ByteUtil.writeInt32(bts,index+=4,imgDef.byteLength);
                index+=4;
            }
        }
        List<WfWidgeDefPojo> defs7=ElementWriter.filterWidgeDef7(widgeDefList);
        for(int k=0;k<defs7.size();k++){
            WfWidgeDefPojo ele7=defs7.get(k);
            int len=getElementProp7Size(ele7);
            ByteUtil.writeInt16(bts,index,k);
            ByteUtil.writeInt8(bts,index+=3,0x07);
            index+=5;
            ByteUtil.writeInt32(bts,index,offset);
            ByteUtil.writeInt32(bts,index+=4,len);
            index+=4;
            offset+=len;
        }
        // The JS configs each get a 48-byte entry of type 9. This branch and the one below mirror
        // getAllElementDefSize.
        if(notEmpty(extraList) && isMi8()){
            List<WfWidgeDefPojo> jsDefs = ElementWriter.filterJSConfigs(widgeDefList);
            for (int j = 0; j < jsDefs.size(); j++) {
                ByteUtil.writeInt16(bts, index, j);
                ByteUtil.writeInt8(bts, index += 3, 0x09);
                index += 5;
                ByteUtil.writeInt32(bts, index, offset);
                ByteUtil.writeInt32(bts, index += 4, 48);
                offset += 48;
                index += 4;
            }
        }
        else {
            LinkedHashMap<String, List<TargetPair>> prop8Config = ElementPropEditableWidge.filterProp8Config(widgeDefList,imageList);
            List<WfWidgeDefPojo> prop9ConfigMi8Pro = ElementPropEditableWidge.getProp9ConfigsMi8Pro(widgeDefList,imageList);
            if (!prop8Config.isEmpty() || !prop9ConfigMi8Pro.isEmpty()) {
                Iterator<String> it = null;

                // All type-8 data is described by a single entry with id 0 whose length is the
                // total prop8 length. After it comes one type-9 entry for each config key, in the
                // map's insertion order.
                if (!prop8Config.isEmpty()) {
                    int prop8Len = ElementPropEditableWidge.getProp8PropLength(widgeDefList, imageList, extraList);
                    definedOffset = 0;
                    ByteUtil.writeInt16(bts, index, definedOffset);
                    ByteUtil.writeInt8(bts, index += 3, 0x08);
                    index += 5;
                    ByteUtil.writeInt32(bts, index, offset);
                    ByteUtil.writeInt32(bts, index += 4, prop8Len);
                    index += 4;
                    offset += prop8Len;

                    it = prop8Config.keySet().iterator();
                    while (it.hasNext()) {
                        // Type-9 ids count up from 0 across the prop8 keys, and the Mi8Pro loop
                        // below carries on from the last one. For example, two keys get ids 0 and
                        // 1, and the first Mi8Pro widget gets id 2.
                        key9 = definedOffset++;
                        int prop9Len = ElementPropEditableWidge.getProp9PropLengthOne(prop8Config.get(it.next()));
                        ByteUtil.writeInt16(bts, index, key9);
                        ByteUtil.writeInt8(bts, index += 3, 0x09);
                        index += 5;
                        ByteUtil.writeInt32(bts, index, offset);
                        ByteUtil.writeInt32(bts, index += 4, prop9Len);
                        index += 4;
                        offset += prop9Len;
                    }
                }

                if(!prop9ConfigMi8Pro.isEmpty()) {
                    for (WfWidgeDefPojo widge : prop9ConfigMi8Pro) {
                        key9 = definedOffset++;
                        int len = ElementPropEditableWidge.getProp9ConfigsLengthMi8ProOne(widge,imageList);
                        ByteUtil.writeInt16(bts, index, key9);
                        ByteUtil.writeInt8(bts, index += 3, 0x09);
                        index += 5;
                        ByteUtil.writeInt32(bts, index, offset);
                        ByteUtil.writeInt32(bts, index += 4, len);
                        index += 4;
                        offset += len;
                    }
                }
            }
        }
    }

    /**
     * The data length of one widget: dignum 20, pointer 32, process 40, imagelist 16 plus 4 per
     * frame index (3 indices give 28). Anything else, including an imagelist with no indices, gets
     * 20.
     */
    public static int getElementProp7Size(WfWidgeDefPojo ele7){
        if("widge_dignum".equals(ele7.type)) {
            return 20;
        }
        else if("widge_pointer".equals(ele7.type)){
            return 32;
        }
        else if("widge_process".equals(ele7.type)){
            return 40;
        }
        else if("widge_imagelist".equals(ele7.type)&&notEmpty(ele7.imageIndexList)){
            return 16+(ele7.imageIndexList.size()*4);
        }
        return 20;
    }

    /**
     * Prints 18, which is 0x10 combined with align 2 and no zero flag.
     */
    public static void main(String[] arg){
        WfWidgeDefPojo pojo=new WfWidgeDefPojo();
        pojo.type="widge_dignum";
        pojo.align=2;
        pojo.showZero=false;
        System.out.print(getWidgePropTypeNum(pojo));
    }
}
