package measurement;

/* A connection of a ReferrerClient to the install-referrer service, for one package. */
public final class ReferrerConnection {
    public final ReferrerClient client;
    public final String packageName;

    /**
     * One connection per package, fixed for the connection's life.
     */
    public ReferrerConnection(ReferrerClient client, String packageName) {
        this.client = client;
        this.packageName = packageName;
    }
}
