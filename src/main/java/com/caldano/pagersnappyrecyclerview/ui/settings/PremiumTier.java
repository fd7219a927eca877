/*
 * Names the two account levels, standard and premium.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

public enum PremiumTier {
    STANDARD,
    PREMIUM
}
