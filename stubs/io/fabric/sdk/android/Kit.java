// Stand-in for Fabric's Kit: not rebuilt here; a kit is only a name to log.
package io.fabric.sdk.android;

public abstract class Kit {

    public String getIdentifier() {
        return getClass().getName();
    }
}
