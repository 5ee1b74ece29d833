package com.socdm.d.adgeneration.utils;

/**
 * Counts events against a limit.
 */
public class LimitCounter {

    private final int limit;
    private int count = 0;

    public LimitCounter(int limit) {
        this.limit = limit;
    }

    public void count() {
        count++;
    }

    public void reset() {
        count = 0;
    }

    /**
     * True once the count has reached the limit.
     */
    public boolean isLimit() {
        return count >= limit;
    }
}
