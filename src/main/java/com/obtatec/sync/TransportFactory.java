/*
 * Static factory that builds the concrete Transport and Source implementations, each bound to the
 * given Context.
 */
package com.obtatec.sync;

import android.content.Context;

public final class TransportFactory {
    public static Transport createTransport(Context context) {
        return new TransportImpl(context);
    }

    public static Source createSource(Context context) {
        return new SourceImpl(context);
    }
}
