/*
 * Fires a long click on the music tile's background, which MusicLongPressListener then handles.
 */
package com.belvonex.controlcenter.service.tiles;

class LongPressRunnable implements Runnable {
    LongPressRunnable(MusicTile tile) {
        this.tile = tile;
    }

    final MusicTile tile;

    @Override
    public void run() {
        tile.background.performLongClick();
    }
}
