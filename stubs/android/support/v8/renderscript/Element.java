// Replacement for the support RenderScript's Element: only the 4 x 8-bit (ARGB pixel) element is kept.
package android.support.v8.renderscript;

public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        rs.validate();
        return U8_4;
    }
}
