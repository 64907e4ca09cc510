// Stand-in for Fabric (not served here): with() starts nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric instancia = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return instancia;
    }
}
