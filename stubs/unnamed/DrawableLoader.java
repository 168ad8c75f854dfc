// Stand-in for the Helpshift library's drawable loader: a drawable of the app's by name, or null.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableLoader {

    public static Drawable loadDrawable(Context context, String name) {
        int id = ResourceUtils.getIdentifier(context, "drawable", name);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
