/*
 * Combines tiles into one Tile so a caller can drive them all with a single lifecycle call. Each
 * callback goes to every item in insertion order, and an empty group does nothing. add and addAll
 * return the group for chaining; a tile added twice receives every callback twice.
 */
package com.belvonex.controlcenter.service.tiles;

import java.util.ArrayList;
import java.util.Iterator;

public final class TileGroup<T extends Tile> implements Iterable<T>, Tile {
    private final ArrayList<T> items = new ArrayList<>();

    public TileGroup() {
    }

    /**
     * Varargs form of add; items keep the order they are given in.
     */
    public final <E extends T> TileGroup addAll(E... e) {
        for (T item : e)
            items.add(item);

        return this;
    }

    public <E extends T> TileGroup add(E item) {
        items.add(item);
        return this;
    }

    @Override
    public void onHidden() {
        for (T item : items)
            item.onHidden();
    }

    @Override
    public void onShown() {
        for (T item : items)
            item.onShown();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    @Override
    public void onAttachedToWindow() {
        for (T item : items) {
            item.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        for (T item : items) {
            item.onDetachedFromWindow();
        }
    }

    @Override
    public void onDestroy() {
        for (T item : items) {
            item.onDestroy();
        }
    }
}
