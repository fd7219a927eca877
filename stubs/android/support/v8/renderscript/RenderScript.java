// Replacement for the support RenderScript context: the library is not served and has no native side
// under Robolectric; here a context is only a token that the pure-Java allocations and blur take.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private boolean destroyed;

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
        destroyed = true;
    }

    void validate() {
        if (destroyed) {
            throw new RSInvalidStateException("RenderScript context was destroyed.");
        }
    }
}
