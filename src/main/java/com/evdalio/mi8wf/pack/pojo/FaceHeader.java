/*
 * Parses a face header block: background image index and group, a preview offset, then a table of
 * 10 element entries of 8 bytes each, a count followed by an offset.
 */
package com.evdalio.mi8wf.pack.pojo;

import com.evdalio.mi8wf.pack.ByteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceHeader extends BasePojo {
    public int bg_img_index;
    public int bg_img_group;
    public int preview_offset;
    public List<Element> elements = new ArrayList<>();

    public void readAllHeader(byte[] bytes) throws IOException {
        bg_img_index = ByteUtil.readInt16(bytes, 0);
        // 3写成int16应该没用吧
        bg_img_group = ByteUtil.readInt8(bytes, 3);

        preview_offset = ByteUtil.readInt32(bytes, 4);
        // Clearing first lets the same object be read again without keeping earlier entries.
        elements.clear();
        for (int i = 0; i < 10; i++) {
            Element element = new Element();
            // Entry i sits at 8 + i * 8, so the table covers bytes 8 to 87; entry 2 has its count
            // at 24 and its offset at 28.
            element.count = ByteUtil.readInt32(bytes, 8 + i * 8);
            element.offset = ByteUtil.readInt32(bytes, 12 + i * 8);
            elements.add(element);
        }
    }
}
