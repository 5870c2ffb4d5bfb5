package strings;

/* One link of a ValueHolder's value chain. */
public final class ValueNode {
    public final int kind;
    public ValueNode next;
    public Object value;

    /**
     * Only kind is fixed here; next and value are set after construction.
     */
    public ValueNode(int kind) {
        this.kind = kind;
    }
}
