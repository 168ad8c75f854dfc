// Stand-in for the Helpshift library's message row: one message of the conversation.
package unnamed;

public class MessageItem {

    public String id;
    public String type;
    public String origin;
    public String body;
    public String createdAt;
    public Boolean invisible;
    public String screenshot;
    public int state;
    public Boolean inProgress;
    public Boolean enabled = Boolean.TRUE;

    public MessageItem(String id, String type, String origin, String body, String createdAt, Boolean invisible,
            String screenshot, int state, Boolean inProgress) {
        this.id = id;
        this.type = type;
        this.origin = origin;
        this.body = body;
        this.createdAt = createdAt;
        this.invisible = invisible;
        this.screenshot = screenshot;
        this.state = state;
        this.inProgress = inProgress;
    }

    /** The list shows a message by its text. */
    @Override
    public String toString() {
        return body;
    }
}
