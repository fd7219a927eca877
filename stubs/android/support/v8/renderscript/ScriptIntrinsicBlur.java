// Replacement for the support RenderScript's blur intrinsic: a real Gaussian blur in Java over the
// allocation's pixels (two passes, edges clamped, colours weighted by alpha), with the intrinsic's
// radius rule (0 < radius <= 25, sigma = 0.4 * radius + 0.6).
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private final RenderScript rs;
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur(RenderScript rs) {
        this.rs = rs;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        rs.validate();
        // Only U8_4 is accepted here, while the library's blur also takes single-channel U8
        // elements.
        if (element != Element.U8_4(rs)) {
            throw new RSIllegalArgumentException("Unsupported element type.");
        }
        return new ScriptIntrinsicBlur(rs);
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * The blur runs synchronously in Java on the calling thread, unlike the library, which runs it
     * as a RenderScript kernel.
     */
    public void forEach(Allocation output) {
        rs.validate();
        if (input == null) {
            throw new RSIllegalArgumentException("Input not set.");
        }
        int width = input.getType().getX();
        int height = input.getType().getY();
        if (output.getType().getX() != width || output.getType().getY() != height) {
            throw new RSIllegalArgumentException("Input and output sizes mismatch.");
        }
        blur(input.pixels, output.pixels, width, height, kernel(radius));
    }

    static float[] kernel(float radius) {
        int size = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * size + 1];
        float sum = 0;
        for (int i = -size; i <= size; i++) {
            float w = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            weights[i + size] = w;
            sum += w;
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        return weights;
    }

    static void blur(int[] in, int[] out, int width, int height, float[] weights) {
        int count = width * height;
        if (count == 0) {
            return;
        }
        // Premultiplied planes: a, r*a, g*a, b*a (0..255).
        float[][] planes = new float[4][count];
        for (int i = 0; i < count; i++) {
            int c = in[i];
            float a = (c >>> 24) / 255f;
            planes[0][i] = c >>> 24;
            planes[1][i] = ((c >> 16) & 0xff) * a;
            planes[2][i] = ((c >> 8) & 0xff) * a;
            planes[3][i] = (c & 0xff) * a;
        }
        float[] tmp = new float[count];
        for (float[] plane : planes) {
            pass(plane, tmp, width, height, weights, true);
            pass(tmp, plane, width, height, weights, false);
        }
        for (int i = 0; i < count; i++) {
            float a = planes[0][i];
            if (a <= 0) {
                out[i] = 0;
                continue;
            }
            float scale = 255f / a;
            out[i] = (clamp(a) << 24) | (clamp(planes[1][i] * scale) << 16)
                    | (clamp(planes[2][i] * scale) << 8) | clamp(planes[3][i] * scale);
        }
    }

    private static void pass(float[] src, float[] dst, int width, int height, float[] weights, boolean horizontal) {
        int size = weights.length / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float sum = 0;
                for (int k = -size; k <= size; k++) {
                    int sx = horizontal ? Math.min(width - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(height - 1, Math.max(0, y + k));
                    sum += src[sy * width + sx] * weights[k + size];
                }
                dst[y * width + x] = sum;
            }
        }
    }

    private static int clamp(float value) {
        int v = Math.round(value);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Does nothing here, whereas the library's destroy releases the script.
     */
    public void destroy() {
    }
}
