// Stands in for ICU's locale holder: v is the root locale.
package unnamed;

import java.util.Locale;

public final class hb {

	public static final Locale v = Locale.ROOT;

	private hb() {
	}
}
