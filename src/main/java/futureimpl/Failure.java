package futureimpl;

/* A future's failed outcome. */
public final class Failure {
    /**
     * The cause that is thrown or wrapped when the future's result is read.
     */
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
