package app.http;

/** Stand-in for the script host's array of slots that a Slot may point into; only the member Slot reads. */
public final class SlotArray {
    public Object[] elements;
}
