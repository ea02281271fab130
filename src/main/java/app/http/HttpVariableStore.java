/*
 * Exposes HTTP form submission as script properties: "d" reads or replaces a table of form fields,
 * and "get" yields a BindingView over this store. sendRequest posts those fields, or issues a GET
 * when none are set. It then parses a 200 response into a Document and runs it in a fresh
 * ScriptEngine with the optional callback. Fields persist until a successful response clears them.
 */
package app.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpVariableStore extends DefaultBinding implements Bindable, ScriptTable {
    /**
     * Maps property names to mode bytes; it is filled once in the static block.
     */
    private static final Hashtable modes;
    private static final byte MODE_FIELD = 0;
    private static final byte MODE_GET = 1;
    /**
     * Fields to post on the next request; null makes the request a GET.
     */
    private ScriptTable formFields;

    static {
        modes = new Hashtable(4);
        modes.put("d", new Byte(MODE_FIELD));
        modes.put("get", new Byte(MODE_GET));
    }

    void sendRequest(final RequestHost host, String url, final Object callback) {
        HttpConnection connection = null;
        InputStream stream = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            if (formFields != null){
                connection.setRequestMethod(HttpConnection.POST);
                String encodedParams = "";
                Object name = null;
                // Walks the field table by passing the previous name to lookup, starting from
                // null, until lookup returns null; fields whose value is null are left out.
                while((name = formFields.lookup(name)) != null) {
                    Object value = formFields.get(name);
                    if (value != null) {
                        encodedParams += "&" + name.toString() + "=" + UrlEncoder.encode(value.toString());
                    }
                }
                // With no non-null fields, the POST goes out without a body or form headers.
                if (!"".equals(encodedParams)){
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", String.valueOf(encodedParams.length()));
                    OutputStream out = connection.openOutputStream();
                    out.write(encodedParams.getBytes());
                    out.close();
                }
            } else {
                connection.setRequestMethod(HttpConnection.GET);
            }
            if (connection.getResponseCode() == HttpConnection.HTTP_OK){
                // Cleared only on success, so a redirected request posts the same fields again.
                formFields = null;
                ScriptEngine engine = new ScriptEngine();
                stream = connection.openDataInputStream();
                Document doc = DocumentParser.parse(stream, engine.scope.table);
                engine.execute(doc, callback == null ? null : new Object[]{callback});
            } else if (connection.getResponseCode() == HttpConnection.HTTP_MOVED_PERM || connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP){
                // Follows a 301 or 302 by recursing with the Location header and the same
                // callback; this connection is closed only after that call returns.
                sendRequest(host, connection.getHeaderField("location"), callback);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) stream.close();
                if (connection != null) connection.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void registerSecure(ScriptEngine engine) {
        SecurityHandler securityHandler = new SecurityHandler(new Cipher());
        engine.scope.table.put( "Secure", securityHandler );
    }

    @Override
    public final int count(int indexedCount) {
        return 0;
    }

    @Override
    public final Object get(Object property) {
        Object tag = modes.get(property);
        if (tag == null){
            return null;
        } else if (tag instanceof Byte){
            switch ( ((Byte) tag).byteValue() ){
                case MODE_FIELD :
                    return formFields;
                default :
                    return new BindingView(this, ((Byte) tag).byteValue());
            }
        }
        return tag;
    }

    @Override
    public final void put(Object property, Object value) {
        // Only "d" is writable: the value must be a ScriptTable, null switches back to GET, and
        // other names are ignored.
        Object tag = modes.get(property);
        if (tag instanceof Byte && ((Byte) tag).byteValue() == MODE_FIELD){
            formFields = (ScriptTable) value;
        }
    }
}
