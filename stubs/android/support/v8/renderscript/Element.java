package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support library: the pixel format of an allocation. Only
 * U8_4, four 8-bit channels, is used.
 */
public class Element {

    public static Element U8_4(RenderScript renderScript) {
        return new Element();
    }
}
