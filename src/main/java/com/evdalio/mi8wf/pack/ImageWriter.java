/*
 * Turns Android Bitmaps into packed image bytes in three shapes: a single image, a list of
 * equal-sized frames, or a named record with a 20-byte prefix. getImgSign and hasAlph choose how
 * pixels are stored, using DEVICE_TYPE and DEVICE_TYPE_DETAIL inherited from BaseUtil plus each
 * image's alpha and colour count; writeImage16/24/32 or the indexed writer then pack the pixels.
 * With compression on, writeSingleImgToBytes encodes each block and prepends an 8-byte prefix. The
 * size fields in each header are filled in last, once the final byte counts are known.
 */
package com.evdalio.mi8wf.pack;

import android.graphics.Bitmap;

import com.evdalio.mi8wf.res.ResImageWriter;
import com.evdalio.mi8wf.res.pojo.ResImageDef;
import com.evdalio.mi8wf.util.BaseUtil;

import java.io.IOException;
import java.util.List;

public class ImageWriter extends BaseUtil {

    public static String binPath = "D:\\mi8\\图片工具测试\\2048切分 - 副本\\45.bin";
    public static String newBinPath = "D:\\mi8\\图片工具测试\\2048切分处理_新\\45.bin";
    public static String imagePath = "D:\\mi8\\2048改计算器\\素材\\除.png";

    public static void main(String[] args) throws IOException {
    }

    /**
     * Builds one 12-byte header, then, when compressed, a table of 4-byte frame lengths, then each
     * frame in list order. For 3 compressed frames the table sits at offsets 12 to 23 and frame
     * i's length goes at 12 + 4i. The list must be non-empty because width and height come from
     * frame 0, and every frame is assumed to share that size.
     */
    public static byte[] getImageListAllBytes(List<Bitmap> listBitmap, boolean isCompress) throws IOException {
        int HEAD_SIZE = 12;
        byte[] result = getImgHeader(true,true, isCompress);
        byte imgSign=getImgSign(listBitmap);
        // A non-zero sign overrides byte 0 from getImgHeader; zero keeps the device default.
        if(imgSign!=0){
            result[0]=imgSign;
        }
        int sumBinBodyLength = 0;


        if (isCompress) {
            // The table is reserved before any frame is appended, so its offsets stay fixed as the
            // array grows.
            result = ByteUtil.concat(result, new byte[listBitmap.size() * 4]);
            sumBinBodyLength += 4 * listBitmap.size();
        } else {
            // Uncompressed lists clear byte 2 even where getImgHeader set it.
            result[2] = 0x00;
        }

        for (int i = 0; i < listBitmap.size(); i++) {
            Bitmap bmp = listBitmap.get(i);
            byte[] tmpResult = writeSingleImgToBytes(bmp, isCompress,true,imgSign);
            result = ByteUtil.concat(result, tmpResult);
            if (isCompress) {
                ByteUtil.writeInt32(result, HEAD_SIZE + i * 4, tmpResult.length);
            }
            sumBinBodyLength += tmpResult.length;
        }

        ByteUtil.writeInt8(result, 1, listBitmap.size());
        ByteUtil.writeInt16(result, 4, listBitmap.get(0).getWidth());
        ByteUtil.writeInt16(result, 6, listBitmap.get(0).getHeight());
        // The body length excludes the 12-byte header but includes the length table.
        ByteUtil.writeInt32(result, 8, sumBinBodyLength);

        return result;
    }

    /**
     * Only bytes 0 to 2 are set here; callers fill width at 4, height at 6 and body length at 8.
     * For "mi7pro", only compressed images get 0x08 (byte 2 for bin, byte 1 otherwise) and
     * hasAlpha is ignored. Every other device gets 0x04 at that position, plus 0x03 in byte 0 when
     * there is no alpha.
     */
    public static byte[] getImgHeader(boolean hasAlpha, boolean isBin, boolean isCompress) {
        byte[] header = new byte[12];
        //TODO 判定设备
        if ("mi7pro".equals(DEVICE_TYPE)) {
            if (isCompress) {
                if (isBin) {
                    header[2] = 0x08;
                } else {
                    header[1] = 0x08;
                }
            }
        } else {
            if (!hasAlpha) {
                header[0] = 0x03;
            }
            if (isBin) {
                header[2] = 0x04;
            } else {
                header[1] = 0x04;
            }
        }
        return header;
    }

    /**
     * 获取图片文件头标志
     *
     * @param image
     * @return 0：真彩色，6：实际24位颜色，16:256索引颜色
     */
    private static byte getImgSign(Bitmap image) {
        byte imgSign = 0;
        //TODO 判断机型
        if(DEVICE_TYPE.equals("mi8pro")||DEVICE_TYPE.equals("rw4")){
            int colorSize=ResImageWriter.getColorSize(image);
            if(colorSize<=256){
                imgSign=0x10;
                System.out.println("图片颜色数量："+colorSize+",使用256索引颜色模式");
            }else{
                //红米N66是24位的
                if("N66".equals(DEVICE_TYPE_DETAIL)){
                    imgSign=0x06;
                    System.out.println("图片颜色数量："+colorSize+",使用24位色彩模式");
                }else{
                    System.out.println("图片颜色数量："+colorSize+",使用真彩色模式");
                }
            }
        }
        return imgSign;
    }

    /**
     * Record layout: a 3-byte body length, a 1-byte name length at offset 3, the name bytes from
     * offset 20, then the body. A null image reuses oldImageBytes unchanged.
     */
    public static byte[] getJSImageAllBytes(String fileName, Bitmap image, byte[] oldImageBytes) throws IOException {
        byte[] data = new byte[fileName.length() + 20];
        byte[] imgBytes = oldImageBytes;

        if (image != null) {
            // A name without a .rle or .bin suffix gets one picked by judgeImgSign (5 means .bin).
            // The prefix is then reallocated because the name grew; for example "a" becomes
            // "a.bin" and a 25-byte prefix.
            if (!fileName.endsWith(".rle") && !fileName.endsWith(".bin")) {
                int imgSign = ResImageWriter.judgeImgSign(image);
                System.out.println("修改文件头为：" + imgSign);
                if (imgSign == 5) {
                    fileName += ".bin";
                } else {
                    fileName += ".rle";
                }
                data = new byte[fileName.length() + 20];

            }
            if (fileName.endsWith(".rle")) {
                ResImageDef resDef = new ResImageDef();
                resDef.width = image.getWidth();
                resDef.height = image.getHeight();
                resDef.isCompressed = true;
                imgBytes = ResImageWriter.getImgBytes(image, 0, null);
            } else if (fileName.endsWith(".bin")) {
                //TODO 判断机型
                boolean hasAlph=ImageWriter.hasAlph(image);
                byte[] imgHeader = new byte[4];
                int imgMetaInfo=0;


                int width=image.getWidth();
                int height=image.getHeight();

                //存储元信息
                imgMetaInfo = 0;
                // Width occupies bits 2 to 12 and height starts at bit 13, so they do not overlap
                // while width is below 2048. For 100x50: 400 | 409600 = 410000, which is stored as
                // 24 bits at header byte 1.
                imgMetaInfo |= (width << 2);
                imgMetaInfo |= (height << 13);

                //存入文件头
                if(isMi8Pro()||hasAlph){
                    if(DEVICE_TYPE_DETAIL.equals("N66")){
                        System.out.println("使用文件头为：5");
                        ByteUtil.writeInt8(imgHeader, 0, 0x5);
                        imgBytes=writeImage24(image);
                    }else{
                        System.out.println("使用文件头为：5");
                        ByteUtil.writeInt8(imgHeader, 0, 0x5);
                        imgBytes=writeImage32(image);
                    }

                }else{
                    ByteUtil.writeInt8(imgHeader, 0, 0x4);
                    imgBytes=writeImage16(image);
                }

                ByteUtil.writeInt24(imgHeader, 1, imgMetaInfo);
                imgBytes=ByteUtil.concat(imgHeader,imgBytes);
            } else {
                imgBytes = null;
            }
        }

        // Written only after imgBytes is final, since the length must match the appended body.
        ByteUtil.writeInt24(data, 0, imgBytes.length);
        ByteUtil.writeInt8(data, 3, ByteUtil.strNumToBytes(fileName).length);
        ByteUtil.writeBytes(data, 20, ByteUtil.strNumToBytes(fileName));

        return ByteUtil.concat(data, imgBytes);
    }

    public static byte[] getSingleImageAllBytes(Bitmap image, boolean isCompress) throws IOException {
        // On "mi7pro" and "mi8pro" alpha is forced on, so without an indexed or 24-bit sign those
        // devices always take the 32-bit path.
        boolean hasAlph = hasAlph(image);
        if ("mi7pro".equals(DEVICE_TYPE)) {
            hasAlph = true;
        }
        if ("mi8pro".equals(DEVICE_TYPE)) {
            hasAlph = true;
        }
        byte[] imgHeader = getImgHeader(hasAlph, false, isCompress);
        byte imgSign=getImgSign(image);
        if(imgSign!=0){
            imgHeader[0]=imgSign;
        }
        byte[] imgBytes = writeSingleImgToBytes(image, isCompress,hasAlph,imgSign);
        ByteUtil.writeInt16(imgHeader, 4, image.getWidth());
        ByteUtil.writeInt16(imgHeader, 6, image.getHeight());
        // The length at offset 8 covers the encoded body only, not the 12-byte header.
        ByteUtil.writeInt32(imgHeader, 8, imgBytes.length);
        return ByteUtil.concat(imgHeader, imgBytes);
    }

    /**
     * On "mi8pro" it returns true without scanning. Otherwise it scans rows and returns at the
     * first pixel whose top byte is not 0xff, so a fully opaque image costs a full pass.
     */
    public static boolean hasAlph(Bitmap image) {
        if ("mi8pro".equals(DEVICE_TYPE)) {
            return true;
        }
        for (int i = 0; i < image.getHeight(); i++) {
            for (int j = 0; j < image.getWidth(); j++) {
                int color = image.getPixel(j, i);
                if (((color >> 24) & 0xff) != 0xff) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 复制头部字节
     *
     * @param src   源
     * @param dst   目标
     * @param index 复制的字节数
     */
    public static void writeHeader(byte[] src, byte[] dst, int index) {
        // Both arrays must hold at least index bytes.
        for (int i = 0; i < index; i++) {
            dst[i] = src[i];
        }
    }

    public static byte[] writeImage16(Bitmap image) {
        //TODO 判断机型
        byte[] imgBytes16 = new byte[image.getHeight() * image.getWidth() * 2];
        int index = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getPixel(x, y);

                int blue = (color >> 0) & 0xFF;
                int green = (color >> 8) & 0xFF;
                int red = (color >> 16) & 0xFF;

                // The low byte holds blue's top 5 bits in bits 0 to 4 and green bits 2 to 4 in
                // bits 5 to 7. The high byte holds green's top 3 bits in bits 0 to 2 and red's top
                // 5 bits in bits 3 to 7. Alpha is dropped. Opaque white gives 0xFF, 0xFF; opaque
                // red gives 0x00, 0xF8.
                imgBytes16[index] = (byte) (((blue & 0xf8) >> 3) | (green & 0x1C) << 3);
                imgBytes16[index + 1] = (byte) ((green >> 5) | (red & 0xf8));

                index = index + 2;
            }
        }
        return imgBytes16;
    }

    public static byte[] writeImage24(Bitmap image) {
        //TODO 判断机型
        byte[] imgBytes24 = new byte[image.getHeight() * image.getWidth() * 3];
        int index = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getPixel(x, y);

                int blue = (color >> 0) & 0xFF;
                int green = (color >> 8) & 0xFF;
                int red = (color >> 16) & 0xFF;
                int alpha = (color >> 24) & 0xFF;
                //玄学
                imgBytes24[index] = (byte) (((blue & 0xf8) >> 3) | ((green & 0x1C) << 3));
                imgBytes24[index + 1] = (byte) ((green >> 5) | (red & 0xf8));
                imgBytes24[index+2] =(byte) (alpha);
                index = index + 3;
            }
        }
        return imgBytes24;
    }
    public static byte[] writeImage32(Bitmap image) {
        //TODO 判断机型
        byte[] imgBytes32 = new byte[image.getHeight() * image.getWidth() * 4];
        int index = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getPixel(x, y);

                int blue = (color >> 0) & 0xFF;
                int green = (color >> 8) & 0xFF;
                int red = (color >> 16) & 0xFF;
                int alpha = (color >> 24) & 0xFF;
                //玄学
                imgBytes32[index] = (byte) (blue);
                imgBytes32[index + 1] = (byte) (green);
                imgBytes32[index + 2] = (byte) (red);
                imgBytes32[index + 3] = (byte) (alpha);
                index = index + 4;
            }
        }
        return imgBytes32;
    }

    public static byte[] writeSingleImgToBytes(Bitmap image, boolean isCompress, boolean hasAlph ,byte imgSign) {
        byte[] imgBytes = null;
        int type=0;
        // The sign is checked before alpha, so indexed or 24-bit output wins even when alpha is
        // present. The type code (1 indexed, 3 24-bit, 2 16-bit, 4 32-bit) is passed to the
        // encoder and stored in the compression flag.
        if(imgSign==0x10){
            imgBytes=ResImageWriter.writeImageIndex256(image,1024);
            type=1;
        //TODO 红米N66只能是24位的。
        }else if(imgSign==0x06){
            imgBytes=writeImage24(image);
            type=3;
        } else if(!hasAlph){
            imgBytes=writeImage16(image);
            type=2;
        }else{
            imgBytes=writeImage32(image);
            type=4;
        }



        if (isCompress) {
            int rawLength = imgBytes.length;
            byte[] imgCompressedBytes=null;
            // Indexed data always uses EncodeV20_1; the other types use EncodeV11 on "mi7pro" and
            // EncodeV10 elsewhere.
            if(imgSign==0x10){
                imgCompressedBytes=ImageCompress.EncodeV20_1(imgBytes);
            }else{
                if("mi7pro".equals(DEVICE_TYPE))
                    //压缩
                    imgCompressedBytes=ImageCompress.EncodeV11(imgBytes,type);
                else
                    imgCompressedBytes=ImageCompress.EncodeV10(imgBytes,type);
            }
            int imgCompressedLength = imgCompressedBytes.length;
            // The type sits in the low 4 bits above the raw length. For a 100x50 32-bit image,
            // 20000 << 4 | 4 = 320004. The output is the 4-byte marker, this flag, then the
            // encoded bytes.
            int tmpFlag = (rawLength << 4) | type;
            byte[] newImgCompressedBytes = new byte[imgCompressedLength + 8];
            byte[] compressSign = new byte[]{(byte) 0xE0, (byte) 0x21, (byte) 0xA5, (byte) 0x5A};
            ByteUtil.writeByteArray(newImgCompressedBytes, 0, compressSign);
            ByteUtil.writeInt32(newImgCompressedBytes, 4, tmpFlag);
            ByteUtil.writeByteArray(newImgCompressedBytes, 8, imgCompressedBytes);
            imgBytes = newImgCompressedBytes;//压缩之后的数据

        }
        return imgBytes;
    }
    /**
     * 获取图片文件头标志
     *
     * @param imgList
     * @return 0：真彩色，6：实际24位颜色，16:256索引颜色
     */
    private static byte getImgSign(List<Bitmap> imgList) {
        byte imgSign = 0;
        //TODO 判断机型
        if(DEVICE_TYPE.equals("mi8pro")||DEVICE_TYPE.equals("rw4")){
            boolean flag=true;
            // The loop never breaks, so every frame's count is printed. A single frame over 256
            // colours stops the whole list from using indexed mode, because one sign is shared by
            // all frames.
            for(int i=0;i<imgList.size();i++){
                int colorSize=ResImageWriter.getColorSize(imgList.get(i));
                if(colorSize>256) flag=false;
                System.out.println("图片"+(i+1)+"颜色数量"+colorSize);
            }
            if(flag){
                imgSign=0x10;
                System.out.println("图片颜色数量均少于256，使用256索引颜色模式");
            }else{
                //红米N66是24位的
                if("N66".equals(DEVICE_TYPE_DETAIL)){
                    System.out.println("使用24位色彩模式");
                    imgSign=0x06;
                }else{
                    System.out.println("图片颜色数量大于256，使用真彩色模式");
                }
            }
        }
        return imgSign;
    }
}
