/*
 * Starts a toString helper named after the object's simple class name.
 */
package helpers;

import holders.ValueHolder;

/* Builds toString text. */
public final class DebugStrings {
    public static ValueHolder toStringHelper(Object object) {
        return new ValueHolder(object.getClass().getSimpleName());
    }
}
