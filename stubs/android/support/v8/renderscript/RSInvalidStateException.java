// Replacement for the support RenderScript's state error: thrown when a destroyed context is used.
package android.support.v8.renderscript;

public class RSInvalidStateException extends RuntimeException {

    public RSInvalidStateException(String message) {
        super(message);
    }
}
