package functional;

/* Takes a value; supplied by the caller. */
public interface ValueConsumer {
    /**
     * Receives one value per call.
     */
    void accept(Object value);
}
