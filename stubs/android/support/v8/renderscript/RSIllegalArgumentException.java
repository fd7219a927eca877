// Replacement for the support RenderScript's argument error (not an IllegalArgumentException, as callers
// catch both side by side).
package android.support.v8.renderscript;

public class RSIllegalArgumentException extends RuntimeException {

    public RSIllegalArgumentException(String message) {
        super(message);
    }
}
