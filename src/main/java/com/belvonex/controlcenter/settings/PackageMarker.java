package com.belvonex.controlcenter.settings;

/**
 * Declares no fields or methods, so its instances carry no state.
 */
class PackageMarker {
    // Empty class
}
