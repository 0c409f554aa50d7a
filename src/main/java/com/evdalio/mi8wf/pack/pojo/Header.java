/*
 * Builds and parses the fixed-size header of a watch-face package. writeHeader fills a 168-byte
 * buffer with a 4-byte signature, device-dependent values at bytes 16 and 30, the normal face
 * count at byte 28, the id at 40 and the UTF-8 name at 104. readAllHeader reads a buffer back into
 * the fields at the same offsets, so face_count and aod_flag2 see what writeHeader put at 28 and
 * 30.
 */
package com.evdalio.mi8wf.pack.pojo;

import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.util.BaseUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Header extends BasePojo {
    // mi8固定的文件头，重要
    public static byte[] headerByteMi8 = new byte[]{0x5A, (byte) 0xA5, 0x34, 0x12};

    public byte[] header_sign;
    public byte[] unknow1;
    public int aod_flag1;
    public int unknow2;
    public int unknow3;
    public int face_count;
    public int aod_flag2;
    public int preview_offset;
    public String wf_id;
    public String wf_name;

    public static byte[] writeHeader(String wf_name, String wf_id, boolean aod, int normalCount) throws UnsupportedEncodingException {
        // 104 bytes of fixed fields plus 64 bytes for the name written at offset 104.
        byte[] header = new byte[104 + 64];
        ByteUtil.writeBytes(header, 0, headerByteMi8);
        if (BaseUtil.isMi8Pro()) {
            // 2048
            ByteUtil.writeInt32(header, 16, 2048);
            // With an AOD face, byte 30 holds the normal count plus 2, so 3 normal faces give 5.
            if (aod) {
                ByteUtil.writeInt8(header, 30, normalCount + 2);
            } else {
                ByteUtil.writeInt8(header, 30, normalCount);
            }
        } else if ("mi7pro".equals(BaseUtil.DEVICE_TYPE)) {
            ByteUtil.writeInt32(header, 16, 2048);
        } else {
            if (aod) {
                ByteUtil.writeInt32(header, 16, 2048);
                ByteUtil.writeInt8(header, 30, 6);
            } else {
                // Without AOD this branch writes two single bytes at 16 and 17 instead of the
                // 32-bit value.
                ByteUtil.writeInt8(header, 16, 1);
                ByteUtil.writeInt8(header, 17, 7);
            }
        }


        ByteUtil.writeInt8(header, 28, normalCount);
        ByteUtil.writeBytes(header, 40, ByteUtil.strNumToBytes(wf_id));

        ByteUtil.writeBytes(header, 40 + 64, wf_name.getBytes("UTF-8"));
        return header;
    }

    public void readAllHeader(byte[] bytes) throws IOException {
        header_sign = ByteUtil.readBytes(bytes, 0, 4);
        unknow1 = ByteUtil.readBytes(bytes, 5, 2);

        aod_flag1 = ByteUtil.readInt32(bytes, 16);

        unknow2 = ByteUtil.readInt32(bytes, 12);
        unknow3 = ByteUtil.readInt8(bytes, 24);

        // Read as 16 bits, so it also takes byte 29, which writeHeader leaves zero.
        face_count = ByteUtil.readInt16(bytes, 28);
        // 判断是否aod的flag
        aod_flag2 = ByteUtil.readInt16(bytes, 30);

        preview_offset = ByteUtil.readInt32(bytes, 32);
        wf_id = ByteUtil.asciiToString(ByteUtil.readBytes(bytes, 40, 9));
        wf_name = ByteUtil.getWfName(bytes);
    }
}
