// Stand-in for the Helpshift library's resource lookup: names are looked up in the app's own resources.
package unnamed;

import android.content.Context;

public final class ResourceUtils {

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "string", name));
    }
}
