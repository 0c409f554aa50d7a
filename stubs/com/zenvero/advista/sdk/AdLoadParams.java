package com.zenvero.advista.sdk;

/**
 * Stand-in for the Advista ad SDK's request parameters (no registry serves the SDK): the slot
 * ("spos") id, the user id and extra info a rewarded video passes on, and a native ad's size in dp.
 */
public class AdLoadParams {
    private final String sposId;
    private final String userId;
    private final String extraInfo;
    private final int width;
    private final int height;

    private AdLoadParams(Builder builder) {
        sposId = builder.sposId;
        userId = builder.userId;
        extraInfo = builder.extraInfo;
        width = builder.width;
        height = builder.height;
    }

    public String getSposId() {
        return sposId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private String sposId;
        private String userId;
        private String extraInfo;
        private int width;
        private int height;

        public Builder setSposId(String sposId) {
            this.sposId = sposId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public AdLoadParams build() {
            return new AdLoadParams(this);
        }
    }
}
