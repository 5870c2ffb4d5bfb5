package helpers;

/* Holds what a job runs through. */
public final class JobHolder {
    /**
     * Set once at construction; it may be any object.
     */
    public final Object target;

    public JobHolder(Object target) {
        this.target = target;
    }
}
