/* Stand-in for AndroidX Lifecycle's LiveData: only NOT_SET, which the served class keeps package-private. */
package androidx.lifecycle;

public class LiveData {
    public static final Object NOT_SET = new Object();
}
