/*
 * An ArrayList whose add, clear, set and size take the instance lock, so those four calls on one
 * list never interleave; every other inherited method, including get, remove and iteration, runs
 * unlocked.
 */
package com.caldano.pagersnappyrecyclerview.util;

import java.util.ArrayList;

public class SynchronizedList<T> extends ArrayList<T> {

    public SynchronizedList() {
    }

    @Override
    public synchronized boolean add(T item) {
        return super.add(item);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized T set(int index, T item) {
        return super.set(index, item);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }
}
