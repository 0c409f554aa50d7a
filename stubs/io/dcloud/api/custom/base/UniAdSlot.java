package io.dcloud.api.custom.base;

/**
 * Stand-in for the DCloud uni-ad runtime's ad slot (no registry serves the runtime): what the
 * runtime asks a custom loader to load. Width and height are in px.
 */
public class UniAdSlot {
    private final String slotId;
    private final String userId;
    private final String extra;
    private final int width;
    private final int height;

    public UniAdSlot(String slotId, String userId, String extra, int width, int height) {
        this.slotId = slotId;
        this.userId = userId;
        this.extra = extra;
        this.width = width;
        this.height = height;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtra() {
        return extra;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
