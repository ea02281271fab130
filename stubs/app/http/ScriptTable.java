package app.http;

import java.util.Hashtable;
import java.util.Vector;

/** Stand-in for the script host's table type, with the members app.http calls, and Plain, the host's own table. */
public interface ScriptTable {
    Object get(Object property);

    Object getAt(int index);

    /** The key after property (the first key for null); null after the last. */
    Object lookup(Object property);

    void put(Object property, Object value);

    int size();

    void configure(boolean definitionMode, boolean allowOverrides);

    void setAt(int index, Object value);

    /** A plain table: stores values and walks its keys in the order they were put. */
    final class Plain implements ScriptTable {
        private final Vector keys = new Vector();
        private final Hashtable values = new Hashtable();

        public Object get(Object property) {
            return values.get(property);
        }

        public Object getAt(int index) {
            return get(Integer.valueOf(index));
        }

        public Object lookup(Object property) {
            int next = keys.indexOf(property) + 1;
            return next < keys.size() ? keys.elementAt(next) : null;
        }

        public void put(Object property, Object value) {
            if (value == null) {
                keys.removeElement(property);
                values.remove(property);
            } else {
                if (!values.containsKey(property)) {
                    keys.addElement(property);
                }
                values.put(property, value);
            }
        }

        public int size() {
            return keys.size();
        }

        public void configure(boolean definitionMode, boolean allowOverrides) {
        }

        public void setAt(int index, Object value) {
            put(Integer.valueOf(index), value);
        }
    }
}
