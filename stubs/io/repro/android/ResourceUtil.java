// Stand-in for the Repro SDK's internal resource lookup: a resource id by name in the app's package.
package io.repro.android;

import android.content.Context;

public class ResourceUtil {
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
