package contexts;

/* The context holding nothing. */
public final class EmptyContext {
    /**
     * Shared instance for wherever a context holding nothing is needed.
     */
    public static final EmptyContext INSTANCE = new EmptyContext();
}
