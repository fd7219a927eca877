/*
 * Receives index updates: one while the index changes, one once it settles.
 */
package com.caldano.pagersnappyrecyclerview;

public interface PositionListener {
    void onIndexSettled(int index);

    void onIndexChanged(int index);
}
