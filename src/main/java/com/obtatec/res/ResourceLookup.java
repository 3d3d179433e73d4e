package com.obtatec.res;

import android.content.Context;

/**
 * Resolves one of the app's own resources by its type and name, so the feedback code can name its
 * resources without the generated R class. A resource that does not exist resolves to 0.
 */
final class ResourceLookup {
    private ResourceLookup() {
    }

    static int lookup(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
