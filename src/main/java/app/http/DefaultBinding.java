/*
 * An empty ScriptTable: reads give null or 0, and writes do nothing; get and put are the only
 * members a subclass can override.
 */
package app.http;

public class DefaultBinding implements ScriptTable {
    @Override
    public Object get(Object property) {
        return null;
    }

    @Override
    public final Object getAt(int index) {
        return null;
    }

    @Override
    public final Object lookup(Object property) {
        return null;
    }

    @Override
    public void put(Object property, Object value) {
    }

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final void configure(boolean definitionMode, boolean allowOverrides) {
    }

    @Override
    public final void setAt(int index, Object value) {
    }

}
