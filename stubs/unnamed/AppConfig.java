// Stand-in for the Helpshift library's config holder: "hl" ("true" shows the footer logo) and whatever a
// stored config sets.
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class AppConfig {

    public static Map config = new HashMap();

    static {
        config.put("hl", "false");
    }

    public static void update(JSONObject newConfig) {
        for (Iterator keys = newConfig.keys(); keys.hasNext();) {
            String key = (String) keys.next();
            config.put(key, newConfig.optString(key));
        }
    }
}
