package app.http;

/** The value that a binding of HttpVariableStore gives a script; "get" is the one with a view. */
final class BindingView {
    private final HttpVariableStore store;

    BindingView(HttpVariableStore store, byte mode) {
        this.store = store;
    }

    /** Called by the host with a URL and a callback; returns the number of results, as install does. */
    public final int call(RequestHost host, String url, Object callback) {
        store.sendRequest(host, url, callback);
        return 0;
    }
}
