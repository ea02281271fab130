package app.http;

/** Stand-in for the script host's interface of a value with an indexed part; only the member app.http implements. */
public interface Bindable {
    int count(int indexedCount);
}
