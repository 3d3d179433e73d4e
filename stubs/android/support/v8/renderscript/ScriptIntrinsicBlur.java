package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support library: a Gaussian blur done in Java, in two passes
 * (rows, then columns), with the edge pixels repeated beyond the border.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript renderScript, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int w = input.width;
        int h = input.height;
        float[] kernel = kernel(Math.max(1, Math.round(radius)));
        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rows[y * w + x] = blurPixel(input.pixels, y * w, 1, x, w, kernel);
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                output.pixels[y * w + x] = blurPixel(rows, x, w, y, h, kernel);
            }
        }
    }

    /** Normalised weights for offsets -r..r; sigma follows the radius as RenderScript's does. */
    private static float[] kernel(int r) {
        double sigma = 0.4 * r + 0.6;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /** Blurs the pixel at index pos of a line of count pixels that starts at start, step apart. */
    private static int blurPixel(int[] src, int start, int step, int pos, int count, float[] kernel) {
        int r = kernel.length / 2;
        float a = 0, red = 0, g = 0, b = 0;
        for (int k = -r; k <= r; k++) {
            int i = Math.min(count - 1, Math.max(0, pos + k));
            int c = src[start + i * step];
            float weight = kernel[k + r];
            a += weight * (c >>> 24);
            red += weight * ((c >> 16) & 0xff);
            g += weight * ((c >> 8) & 0xff);
            b += weight * (c & 0xff);
        }
        return Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
