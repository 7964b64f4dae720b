/*
 * value is mutable and untyped, so users must cast it back.
 */
package dropdown;

/**
 * A reference that a listener holds to the object it serves.
 */
public class HolderRef {
    public Object value;

    public HolderRef(Object value) {
        this.value = value;
    }
}
