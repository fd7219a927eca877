/*
 * Marks a MusicControlView's title and artist TextViews as selected; the view posts it with a 500
 * ms delay after new metadata.
 */
package com.belvonex.controlcenter.views;

class SelectTextRunnable implements Runnable {

  final MusicControlView owner;

  SelectTextRunnable(MusicControlView owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.titleText.setSelected(true);
    owner.artistText.setSelected(true);
  }
}
