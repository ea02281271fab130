/*
 * Holds a value either in its own field or, when array is set, in array.elements at index;
 * getValue and setValue both use that same place.
 */
package app.http;

public final class Slot {
    public int index;
    public SlotArray array;
    public Object value;

    public final Object getValue() {
        SlotArray parent = this.array;
        if (parent == null) {
            return this.value;
        }
        return parent.elements[this.index];
    }

    public final void setValue(Object value) {
        SlotArray parent = this.array;
        if (parent == null) {
            this.value = value;
        } else {
            parent.elements[this.index] = value;
        }
    }
}
