package app.http;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the script host's parser: reads a reply (UTF-8) into a Document; the scope table goes unused. */
public final class DocumentParser {
    public static Document parse(InputStream stream, ScriptTable scope) throws IOException {
        return new Document(new String(stream.readAllBytes(), "UTF-8"));
    }
}
