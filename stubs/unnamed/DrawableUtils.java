// Stand-in for the Helpshift library's tint helper: tints a drawable in the theme's text colour.
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    public static void tintDrawable(Context context, Drawable drawable) {
        if (drawable != null)
            drawable.setColorFilter(context.getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
    }
}
