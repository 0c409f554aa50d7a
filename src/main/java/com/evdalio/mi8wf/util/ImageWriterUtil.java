/*
 * Finds the position of an image definition in a list by building a string key from ids and an
 * element index and comparing it with each entry's key in list order.
 */
package com.evdalio.mi8wf.util;

import com.evdalio.mi8wf.pack.pojo.ImageWriterDefPojo;

import java.util.List;

public class ImageWriterUtil {
    /**
     * Keys have the form "id1,id2_elIndex", so ids [a, b] at elIndex 3 match "a,b_3". The first match
     * wins.
     */
    public static int findImageListIndex(List<ImageWriterDefPojo> images, List<String> idarr,int elIndex){
        // Returns 0 when nothing matches, the same as a match at the first entry; an entry whose
        // key is null throws NullPointerException.
        String findKey = String.join(",",idarr)+"_"+elIndex;
        for(int i=0;i<images.size();i++){
            ImageWriterDefPojo imagesdef = images.get(i);
            if(imagesdef.key.equals(findKey)){
                return i;
            }
        }
        return 0;
    }
    public static int findSingleImageIndex(List<ImageWriterDefPojo> images, String id,int elIndex){
        // Single-id form of the key, so id a at elIndex 3 looks for a_3.
        String findKey = id+"_"+elIndex;
        for(int i=0;i<images.size();i++){
            ImageWriterDefPojo imagesdef = images.get(i);
            if(imagesdef.key.equals(findKey)){
                return i;
            }
        }
        return 0;
    }
}
