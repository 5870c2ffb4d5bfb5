/*
 * Both parsing paths go through ConsentValue.readAll with just the two storage types, so a null
 * string yields both as uninitialized. toString writes the source, a colon, then the consent
 * string.
 */
package measurement;

import java.util.EnumMap;

/* Storage consent (ad and analytics storage) with the source that set it; a lower source takes precedence. */
public final class ConsentSettings {
    public final EnumMap<ConsentType, ConsentValue> values;
    public final int source;

    public ConsentSettings(int source) {
        this(ConsentValue.readAll(null, ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE), source);
    }

    public ConsentSettings(EnumMap<ConsentType, ConsentValue> values, int source) {
        this.values = values;
        this.source = source;
    }

    public static boolean canOverride(int proposed, int stored) {
        // Equal sources pass, so a source can update its own settings; for example, 30 over a
        // stored 100 passes, but 100 over a stored 30 fails.
        return proposed <= stored;
    }

    public static ConsentSettings fromConsentString(int source, String consent) {
        return new ConsentSettings(ConsentValue.readAll(consent, ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE), source);
    }

    public boolean isGranted(ConsentType type) {
        // A type absent from the map or uninitialized counts as granted; only DENIED refuses.
        return values.get(type) != ConsentValue.DENIED;
    }

    @Override
    public String toString() {
        return source + ":" + ConsentValue.write(values);
    }
}
