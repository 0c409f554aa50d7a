/*
 * Builds a watch-face binary package from a WatchFaceDef and the image and JS files under the
 * given folders. packageWatchface numbers the elements and encodes every referenced single image,
 * image list and JS resource into blobs. It then lays out the header, the element properties, the
 * preview and the blobs in that order, and appends an optional always-on-display scene after them.
 * Element properties point at images by absolute byte offsets from getAllImageIndexMap, so the
 * order in which the readers append blobs must match the order in which offsets are assigned.
 */
package com.evdalio.mi8wf.pack;

import android.graphics.Bitmap;

import com.evdalio.mi8wf.pack.pojo.BizException;
import com.evdalio.mi8wf.pack.pojo.Header;
import com.evdalio.mi8wf.pack.pojo.ImageWriterDefPojo;
import com.evdalio.mi8wf.pack.pojo.WatchFaceDef;
import com.evdalio.mi8wf.pack.pojo.WfWidgeDefPojo;
import com.evdalio.mi8wf.util.BaseUtil;
import com.evdalio.mi8wf.util.ElementWriter;
import com.evdalio.mi8wf.util.ElementPropUtil;

import app.scene.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 打包手表表至二进制文件包
 */
public class WfWriter extends BaseUtil {


    /**
     * Returns the package header followed by the first scene's element properties, without the
     * preview, which the caller appends next. When there is an AOD scene, 88 zero bytes are left
     * after the first scene header so that packageWatchface can patch the AOD header in later.
     */
    public static byte[] buildAllHeaderBytes(WatchFaceDef def,
                                             List<ImageWriterDefPojo> singleImages,
                                             List<ImageWriterDefPojo> imgLists,
                                             List<ImageWriterDefPojo> jsImages,
                                             int previewImgLength
    ) throws IOException {
        boolean hasAodScene = false;
        // The scene count is 2 exactly when elementsAod is non-null and non-empty, the same test
        // notEmpty applies in packageWatchface, so the reserved slot exists whenever an AOD header
        // will be written into it.
        int scenes = 1;
        if (def.elementsAod != null && def.elementsAod.size() > 0) {
            scenes = 2;
            hasAodScene = true;
        }
        byte[] allHeaderBytes = new byte[0];
        byte[] sceneHeaderBytes = Header.writeHeader(def.name, def.id, hasAodScene, scenes);
        List<WfWidgeDefPojo> elements = def.elementsNormal;
        System.out.println(singleImages.size());
        System.out.println(imgLists.size());
        // Fixed header size ahead of the element properties: 168 + 88 = 256 for one scene, 168 +
        // 176 = 344 for two.
        int overHeadSize = 168 + scenes * 88;
        byte[] tempSceneHead = ElementWriter.writeHeader88(overHeadSize, elements, singleImages, imgLists, jsImages);
        byte[] tempIndexes = new byte[88];
        allHeaderBytes = ByteUtil.concat(ByteUtil.concat(allHeaderBytes, sceneHeaderBytes), tempSceneHead);
        if (hasAodScene) {
            // 为息屏场景的头部预留位置
            allHeaderBytes = ByteUtil.concat(allHeaderBytes, tempIndexes);
        }
        int tempHeadSize = ElementPropUtil.getAllPropSize(elements, singleImages, imgLists, jsImages);
        // Example: one scene with 1000 bytes of properties gives 256 + 1000 = 1256, the offset
        // where the preview starts.
        int firstSceneHeadLen = tempHeadSize + overHeadSize;

        // The same length is stored at both offsets. allHeaderBytes must already be at least 176
        // bytes long, which the concatenation above ensures.
        ByteUtil.writeInt32(allHeaderBytes, 32, firstSceneHeadLen);
        ByteUtil.writeInt32(allHeaderBytes, 172, firstSceneHeadLen);

        // Image offsets are absolute in the file. With firstSceneHeadLen 1256 and a 5000-byte
        // preview, the first unique image lands at 6256.
        HashMap<String, Integer> imgIndexs = new HashMap<>();
        // 图片数据紧跟在头部和预览图之后
        getAllImageIndexMap(firstSceneHeadLen + previewImgLength, singleImages, imgLists, jsImages, imgIndexs);
        // overHeadSize is passed as the base position of the property data, so its internal
        // offsets agree with where the bytes are placed.
        byte[] firstSceneHeaderBytes = ElementPropUtil.writeAllElements(imgIndexs, elements, singleImages, imgLists, jsImages, overHeadSize);
        allHeaderBytes = ByteUtil.concat(allHeaderBytes, firstSceneHeaderBytes);

        return allHeaderBytes;
    }

    /**
     * Assigns each key an absolute offset, walking singles, then lists, then JS images. This is
     * the same order packageWatchface's readers append their blobs. A key whose md5 was already
     * seen reuses the earlier offset. Example: start 1000, single A (200 bytes, md5 X), single B
     * (md5 X), list C (300 bytes) gives A=1000, B=1000, C=1200, and the method returns 1500.
     */
    public static int getAllImageIndexMap(int start, List<ImageWriterDefPojo> singleImages, List<ImageWriterDefPojo> imgLists, List<ImageWriterDefPojo> jsImages, Map<String, Integer> imgIndexs) {
        Map<String, Integer> md5Map = new HashMap<>();
        for (ImageWriterDefPojo pos : singleImages) {
            if (md5Map.containsKey(pos.md5)) {
                imgIndexs.put(pos.key, md5Map.get(pos.md5));
            } else {
                imgIndexs.put(pos.key, start);
                md5Map.put(pos.md5, start);
                // Only first occurrences advance the cursor, since a repeated md5 takes no further
                // space.
                start += pos.byteLength;
            }
        }
        for (ImageWriterDefPojo pos : imgLists) {
            if (md5Map.containsKey(pos.md5)) {
                imgIndexs.put(pos.key, md5Map.get(pos.md5));
            } else {
                imgIndexs.put(pos.key, start);
                md5Map.put(pos.md5, start);
                start += pos.byteLength;
            }
        }
        for (ImageWriterDefPojo pos : jsImages) {
            if (md5Map.containsKey(pos.md5)) {
                imgIndexs.put(pos.key, md5Map.get(pos.md5));
            } else {
                imgIndexs.put(pos.key, start);
                md5Map.put(pos.md5, start);
                start += pos.byteLength;
            }
        }
        // This is the offset just past the last unique blob. Both callers ignore it.
        return start;
    }

    /**
     * Returns false for null and for empty lists.
     */
    public static boolean notEmpty(List list) {
        if (list == null || list.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The result is: headers and first-scene properties, preview, first-scene blobs, then, if
     * there are AOD elements, the AOD properties followed by AOD blobs. baseFilePath and
     * aodFilePath are joined directly with file names, so they need their own trailing separator.
     */
    public static byte[] packageWatchface(WatchFaceDef def, String baseFilePath, String aodFilePath) throws IOException, BizException {
        // Indexes must be set before reading, because every image key ends in "_" plus elIndex.
        // Both lists start from 0, which is safe because each scene gets its own index map.
        setElIndex(def.elementsNormal);
        setElIndex(def.elementsAod);
        List<byte[]> blobs = new ArrayList<>();
        List<byte[]> aodBlobs = new ArrayList<>();
        // The call order singles, lists, JS fills blobs in the same order getAllImageIndexMap
        // assigns offsets.
        List<ImageWriterDefPojo> singleImages = readAllSingleImages(baseFilePath, blobs, def.elementsNormal);
        List<ImageWriterDefPojo> imgLists = readAllImageLists(baseFilePath, blobs, def.elementsNormal);
        List<ImageWriterDefPojo> jsImages = readAllJSImages(baseFilePath, blobs, def.elementsNormal);
        byte[] oneSimplePreview = readPreview(baseFilePath, def.previewImg);
        byte[] allHeaderBytes = new byte[0];

        allHeaderBytes = ByteUtil.concat(allHeaderBytes, buildAllHeaderBytes(def, singleImages, imgLists, jsImages, oneSimplePreview.length));
        allHeaderBytes = ByteUtil.concat(allHeaderBytes, oneSimplePreview);
        allHeaderBytes = stepAllImages(allHeaderBytes, blobs);
        if (notEmpty(def.elementsAod)) {
            // The AOD scene begins right after the first scene's last blob. Its properties and
            // image offsets are all measured from here.
            int aodStart = allHeaderBytes.length;
            List<ImageWriterDefPojo> aodSingleImages = readAllSingleImages(aodFilePath, aodBlobs, def.elementsAod);
            List<ImageWriterDefPojo> aodImgLists = readAllImageLists(aodFilePath, aodBlobs, def.elementsAod);
            // The AOD scene never carries JS resources, so an empty list is passed wherever the
            // shared writers expect one.
            ArrayList<ImageWriterDefPojo> aodJsImages = new ArrayList<>();
            byte[] aodHeader = ElementWriter.writeHeader88(aodStart, def.elementsAod, aodSingleImages, aodImgLists, aodJsImages);
            // AOD images start after the AOD property bytes. No preview sits in between, unlike
            // the first scene.
            int aodDataStart = ElementPropUtil.getAllPropSize(def.elementsAod, aodSingleImages, aodImgLists, aodJsImages) + aodStart;
            HashMap<String, Integer> aodImgIndexs = new HashMap<>();
            getAllImageIndexMap(aodDataStart, aodSingleImages, aodImgLists, aodJsImages, aodImgIndexs);
            // Offset 256 used below equals 168 + 88, the start of the 88-byte slot reserved after
            // the first scene header.
            byte[] aodBytes = ByteUtil.concat(allHeaderBytes,
                    ElementPropUtil.writeAllElements(aodImgIndexs, def.elementsAod, aodSingleImages, aodImgLists, aodJsImages, aodStart));
            // 将息屏场景的头部写入预留的位置
            ByteUtil.writeByteArray(aodBytes, 256, aodHeader);
            allHeaderBytes = stepAllImages(aodBytes, aodBlobs);
        }
        return allHeaderBytes;
    }

    /**
     * Encodes each element's imageList as one blob and keys it by the comma-joined names plus "_"
     * and elIndex. A blob is added to blobs only the first time its md5 appears in this call, but
     * every element still gets a pojo so it can be given an offset.
     */
    public static List<ImageWriterDefPojo> readAllImageLists(String baseFilePath, List<byte[]> blobs, List<WfWidgeDefPojo> eventProps) throws IOException, BizException {
        List<String> keys = new ArrayList<>();
        List<ImageWriterDefPojo> tempImgList = new ArrayList<>();
        Set<String> md5sets = new HashSet<>();
        if (notEmpty(eventProps)) {
            for (int i = 0; i < eventProps.size(); i++) {
                WfWidgeDefPojo prop = eventProps.get(i);
                if (prop.imageList != null && prop.imageList.size() > 0) {
                    String key = BaseUtil.join(",", prop.imageList);
                    keys.add(key);
                    List<Bitmap> imgs = new ArrayList<>();
                    // -1 marks "no image read yet", and the first image's size becomes the size
                    // every later image must match. Otherwise a BizException names the first
                    // mismatching file.
                    int w = -1;
                    int h = -1;
                    for (String imgName :
                            prop.imageList) {
                        Bitmap tmp = readImg(baseFilePath, imgName);
                        if (w == -1 && h == -1) {
                            w = tmp.getWidth();
                            h = tmp.getHeight();
                        }else if (w != tmp.getWidth() || h != tmp.getHeight()){
                            throw new BizException("图片集合中的图片尺寸不一样："+imgName);
                        }
                        imgs.add(tmp);
                    }
                    byte[] blob = ImageWriter.getImageListAllBytes(imgs, true);
                    ImageWriterDefPojo pojo = new ImageWriterDefPojo();
                    pojo.byteLength = blob.length;
                    pojo.key = key + "_" + prop.elIndex;
                    pojo.md5 = BaseUtil.getMD5(blob);
                    if (!md5sets.contains(pojo.md5)){
                        md5sets.add(pojo.md5);
                        blobs.add(blob);
                    }
                    tempImgList.add(pojo);
                }
            }
        }
        return tempImgList;
    }

    /**
     * Collects two kinds of resources per element. The first is jsFileName, read as raw bytes,
     * with a BizException if fileBytes is null. The second is each entry of jsImgList. Keys are
     * file name plus "_" plus elIndex, and duplicate blobs are appended to blobs only once.
     */
    public static List<ImageWriterDefPojo> readAllJSImages(String baseFilePath, List<byte[]> blobs, List<WfWidgeDefPojo> eventProps) throws IOException, BizException {
        List<ImageWriterDefPojo> tempImgList = new ArrayList<>();
        Set<String> md5sets = new HashSet<>();
        if (notEmpty(eventProps)) {
            for (int i = 0; i < eventProps.size(); i++) {
                WfWidgeDefPojo prop = eventProps.get(i);
                if (BaseUtil.notEmpty(prop.jsFileName)) {
                    byte[] fileBytes = BaseUtil.fileToBytes(baseFilePath + prop.jsFileName);
                    if (fileBytes == null) {
                        throw new BizException("文件不存在，请检查："+baseFilePath+prop.jsFileName);
                    }
                    byte[] blob = ImageWriter.getJSImageAllBytes(prop.jsFileName, null, fileBytes);
                    ImageWriterDefPojo pojo = new ImageWriterDefPojo();
                    pojo.type = ImageWriterDefPojo.type_js_file;
                    pojo.fileName = prop.jsFileName;
                    pojo.byteLength = blob.length;
                    pojo.key = prop.jsFileName + "_" + prop.elIndex;
                    pojo.md5 = BaseUtil.getMD5(blob);

                    if (!md5sets.contains(pojo.md5)){
                        md5sets.add(pojo.md5);
                        blobs.add(blob);
                    }
                    tempImgList.add(pojo);
                }

                if (notEmpty(prop.jsImgList)) {
                    for (String fileName : prop.jsImgList
                    ) {
                        System.out.println("读取文件；"+fileName);
                        // Names ending in .bin or .rle are still loaded as bitmaps, and readImg
                        // appends ".png", so "a.bin" reads "a.bin.png".
                        if (fileName.endsWith(".bin") || fileName.endsWith(".rle")) {
                            byte[] blob = ImageWriter.getJSImageAllBytes(fileName, readImg(baseFilePath, fileName), null);
                            ImageWriterDefPojo pojo = new ImageWriterDefPojo();
                            pojo.type = ImageWriterDefPojo.type_js_file;
                            pojo.fileName = fileName;
                            pojo.byteLength = blob.length;
                            pojo.key = fileName + "_" + prop.elIndex;
                            pojo.md5 = BaseUtil.getMD5(blob);
                            if (!md5sets.contains(pojo.md5)){
                                md5sets.add(pojo.md5);
                                blobs.add(blob);
                            }
                            tempImgList.add(pojo);
                        } else {
                            byte[] blob = null;
                            // An existing file with the exact name is taken as raw bytes first.
                            // Only if it is absent does the name plus ".png" get decoded as a
                            // bitmap. If neither exists, the build stops.
                            if (new File(baseFilePath + fileName).exists()){
                                blob = ImageWriter.getJSImageAllBytes(fileName, null, BaseUtil.fileToBytes(baseFilePath + fileName));
                            }else if (new File(baseFilePath + fileName + ".png").exists()){
                                blob = ImageWriter.getJSImageAllBytes(fileName, readImg(baseFilePath, fileName), null);
                            }else {
                                throw new BizException("文件不存在，请检查："+baseFilePath+fileName);
                            }
                            ImageWriterDefPojo pojo = new ImageWriterDefPojo();
                            pojo.type = ImageWriterDefPojo.type_js_file;
                            pojo.fileName = fileName;
                            pojo.byteLength = blob.length;
                            pojo.key = fileName + "_" + prop.elIndex;
                            pojo.md5 = BaseUtil.getMD5(blob);

                            if (!md5sets.contains(pojo.md5)){
                                md5sets.add(pojo.md5);
                                blobs.add(blob);
                            }
                            tempImgList.add(pojo);                        }
                    }
                }
            }
        }
        return tempImgList;
    }

    /**
     * Encodes each element's single image and keys it by image name plus "_" and elIndex. Elements
     * with a null or empty image are skipped.
     */
    public static List<ImageWriterDefPojo> readAllSingleImages(String baseFilePath, List<byte[]> blobs, List<WfWidgeDefPojo> eventProps) throws IOException, BizException {
        List<ImageWriterDefPojo> tempImgList = new ArrayList<>();
        Set<String> md5sets = new HashSet<>();

        if (notEmpty(eventProps)) {
            for (int i = 0; i < eventProps.size(); i++) {
                WfWidgeDefPojo prop = eventProps.get(i);
                if (prop.image != null && !"".equals(prop.image)) {
                    Bitmap tmp = readImg(baseFilePath, prop.image);
                    // Transparency is turned off only for widge_pointer elements when DEVICE_TYPE
                    // is "mi7pro". Every other combination encodes with transparency.
                    boolean needTransparent = !("mi7pro".equals(BaseUtil.DEVICE_TYPE) && "widge_pointer".equals(prop.type));

                    byte[] blob = null;
                    try {
                        blob = ImageWriter.getSingleImageAllBytes(tmp, needTransparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new BizException("图片不存在，请检查："+baseFilePath+prop.image+".png");
                    }
                    ImageWriterDefPojo pojo = new ImageWriterDefPojo();
                    pojo.byteLength = blob.length;
                    pojo.key = prop.image + "_" + prop.elIndex;
                    pojo.md5 = BaseUtil.getMD5(blob);

                    if (!md5sets.contains(pojo.md5)){
                        md5sets.add(pojo.md5);
                        blobs.add(blob);
                    }
                    tempImgList.add(pojo);
                }
            }
        }
        return tempImgList;
    }

    /**
     * Every image name is resolved as baseFilePath + name + ".png", so callers pass names without
     * the extension.
     */
    public static Bitmap readImg(String baseFilePath, String imgName) throws IOException {
        return FileUtil.loadBitmap(baseFilePath + imgName + ".png");
    }

    /**
     * The preview is encoded like a single image with transparency. Its length shifts every
     * first-scene image offset.
     */
    public static byte[] readPreview(String baseFilePath, String previewImg) throws IOException {
        return ImageWriter.getSingleImageAllBytes(readImg(baseFilePath, previewImg), true);
    }

    /**
     * 为每个元素设置序号
     *
     * @param elementProps
     */
    public static void setElIndex(List<WfWidgeDefPojo> elementProps) {
        // A null or empty list is left alone. Otherwise each element's index equals its position,
        // counting from 0.
        if (elementProps != null && elementProps.size() > 0) {
            for (int i = 0; i < elementProps.size(); i++) {
                WfWidgeDefPojo prop = elementProps.get(i);
                prop.elIndex = i;
            }
        }
    }

    /**
     * Appends the blobs in list order. That order must match the order used by
     * getAllImageIndexMap, or the stored offsets would point at the wrong data.
     */
    public static byte[] stepAllImages(byte[] scene, List<byte[]> blobs) {
        for (byte[] blob :
                blobs) {
            scene = ByteUtil.concat(scene, blob);
        }
        return scene;
    }
}
