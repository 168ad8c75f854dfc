// Stand-in for the Helpshift library's message list adapter: each message's text in a row of the given layout.
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter {

    public MessageAdapter(Context context, int resource, ArrayList items) {
        super(context, resource, items);
    }
}
