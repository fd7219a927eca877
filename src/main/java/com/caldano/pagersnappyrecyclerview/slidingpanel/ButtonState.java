/*
 * States a sliding-panel button uses to choose its border color and icon.
 */
package com.caldano.pagersnappyrecyclerview.slidingpanel;

public enum ButtonState {
   ENABLED,
   DISABLED,
   ENABLING,
   DISABLING,
   TOUCH,
}
