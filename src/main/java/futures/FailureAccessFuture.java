package futures;

import java.util.concurrent.Future;

/* A future whose failure its own classes can read directly. */
public abstract class FailureAccessFuture implements Future<Object> {
}
