// Stand-in for the Helpshift library's constants: the name of the footer logo drawable.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class AppConstants {

    public static Map values = new HashMap();

    static {
        values.put("newHSLogo", "hs__logo");
    }
}
