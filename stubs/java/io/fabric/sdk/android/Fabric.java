// Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry serves any more: a
// crash-reporting service that is not rebuilt here. It only keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Object> kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
