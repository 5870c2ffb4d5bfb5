package futureimpl;

/* A BaseFuture its owner completes with set or setException. */
public final class TrustedFuture extends BaseFuture {
}
