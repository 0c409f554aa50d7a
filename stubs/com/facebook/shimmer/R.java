package com.facebook.shimmer;

/**
 * Stand-in for the R class an Android build generates for the shimmer AAR, which ShimmerFrameLayout
 * reads its attributes through. The ids are the AAR's R.txt ones; this app's resources do not
 * declare the shimmer attributes, so a layout's ShimmerFrameLayout takes the default shimmer.
 */
public final class R {
    public static final class styleable {
        public static final int[] ShimmerFrameLayout = {
                0x7f040001, 0x7f040002, 0x7f040003, 0x7f040004, 0x7f040005,
                0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009, 0x7f04000a,
                0x7f04000b, 0x7f04000c, 0x7f04000d, 0x7f04000e, 0x7f04000f,
                0x7f040010, 0x7f040011, 0x7f040012, 0x7f040013, 0x7f040014
        };
        public static final int ShimmerFrameLayout_shimmer_auto_start = 0;
        public static final int ShimmerFrameLayout_shimmer_base_alpha = 1;
        public static final int ShimmerFrameLayout_shimmer_base_color = 2;
        public static final int ShimmerFrameLayout_shimmer_clip_to_children = 3;
        public static final int ShimmerFrameLayout_shimmer_colored = 4;
        public static final int ShimmerFrameLayout_shimmer_direction = 5;
        public static final int ShimmerFrameLayout_shimmer_dropoff = 6;
        public static final int ShimmerFrameLayout_shimmer_duration = 7;
        public static final int ShimmerFrameLayout_shimmer_fixed_height = 8;
        public static final int ShimmerFrameLayout_shimmer_fixed_width = 9;
        public static final int ShimmerFrameLayout_shimmer_height_ratio = 10;
        public static final int ShimmerFrameLayout_shimmer_highlight_alpha = 11;
        public static final int ShimmerFrameLayout_shimmer_highlight_color = 12;
        public static final int ShimmerFrameLayout_shimmer_intensity = 13;
        public static final int ShimmerFrameLayout_shimmer_repeat_count = 14;
        public static final int ShimmerFrameLayout_shimmer_repeat_delay = 15;
        public static final int ShimmerFrameLayout_shimmer_repeat_mode = 16;
        public static final int ShimmerFrameLayout_shimmer_shape = 17;
        public static final int ShimmerFrameLayout_shimmer_tilt = 18;
        public static final int ShimmerFrameLayout_shimmer_width_ratio = 19;
    }
}
