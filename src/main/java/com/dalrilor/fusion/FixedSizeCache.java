/*
 * A fixed number of slots guarded by the object's lock, with an atomic count of filled slots that
 * tells when every slot holds a value.
 */
package com.dalrilor.fusion;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固型容量缓存
 */
public abstract class FixedSizeCache {
    /**
     * filledCount counts the non-null slots, and isFull compares it to size.
     */
    public final Object[] slots;
    public final int size;
    public final AtomicInteger filledCount = new AtomicInteger(0);

    public FixedSizeCache(int size) {
        this.size = size;
        slots = new Object[size];
    }

    public Object get(int index) {
        // An index outside [0, size) returns null, the same as an empty slot.
        if (index >= 0 && index < size) {
            synchronized (this) {
                return slots[index];
            }
        } else {
            return null;
        }
    }

    public void set(int index, Object value) {
        // Writes to an index outside [0, size) are dropped silently.
        if (index >= 0 && index < size) {
            synchronized (this) {
                // The count changes only when a slot switches from null to a value or back. With
                // size 3, setting slot 0 twice to non-null values leaves the count at 1.
                if (slots[index] == null) {
                    slots[index] = value;
                    if (value != null) filledCount.incrementAndGet();
                } else {
                    slots[index] = value;
                    if (value == null) filledCount.decrementAndGet();
                }
            }
        }
    }

    public boolean isFull() {
        // Read without the lock, so the result reflects the count at that moment only.
        return filledCount.get() == size;
    }

    public int getSize() {
        return size;
    }
}
