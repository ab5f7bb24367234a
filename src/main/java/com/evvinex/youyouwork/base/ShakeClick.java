/*
 * Stores a clicked object and its click time, both fixed at construction; only the time can be
 * read back.
 */
package com.evvinex.youyouwork.base;

/**
 * One allowed click for ShakeClickUtil: what was clicked and when (System.currentTimeMillis()).
 */
public class ShakeClick {
    private Object object;
    private long time;

    public ShakeClick(Object object, long time) {
        this.object = object;
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
