package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library, which no registry serves as a jar: a context
 * for the Java blur in ScriptIntrinsicBlur. It holds nothing.
 */
public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
