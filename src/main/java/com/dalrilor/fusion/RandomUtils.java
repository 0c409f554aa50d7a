/*
 * Adds a small random upward offset to a price, keeping the result above the price and at most 5%
 * higher.
 */
package com.dalrilor.fusion;

import java.util.Random;

public abstract class RandomUtils {
    // 随机数生成器
    public static final Random RANDOM = new Random();

    /**
     * For 100 the result lies in (100, 105]. For 0 or a negative price the range is empty or
     * negative, so the nextUp branch returns the next float above the price.
     */
    public static float randomJitter(float waterfallPrice) {
        // 1. 上限：waterfallPrice 的 1.05 倍
        float maxJitter = waterfallPrice * 1.05f;
        // 2. 计算抖动区间长度（上限 - 下限）
        float jitterRange = maxJitter - waterfallPrice;
        // 3. 生成抖动偏移量（(0, jitterRange] 之间）
        float jitterOffset = (1.0f - RANDOM.nextFloat()) * jitterRange;
        // 4. 计算抖动后的 waterfallPrice（waterfallPrice + 抖动偏移量）
        float jitteredPrice = waterfallPrice + jitterOffset;

        // 5. 边界处理：不大于 waterfallPrice 则取其后的下一个浮点数，超上限则取上限
        if (jitteredPrice <= waterfallPrice) {
            return Math.nextUp(waterfallPrice);
        } else if (jitteredPrice > maxJitter) {
            return maxJitter;
        } else {
            // 区间内 → 直接返回
            return jitteredPrice;
        }
    }
}
