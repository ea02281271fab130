package app.http;

/** Stand-in for the script host's loaded document: here just the text of the reply it was read from. */
public final class Document {
    public final String text;

    public Document(String text) {
        this.text = text;
    }
}
