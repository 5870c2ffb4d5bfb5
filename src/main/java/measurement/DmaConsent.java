/*
 * The serialized form is built once in the constructor, after an optional overwrite of the ad
 * personalization entry in the passed map, which changes that map in place. parse splits on the
 * first two colons only, so a detail may itself hold colons.
 */
package measurement;

import java.util.EnumMap;

/*
 * DMA consent (ad user data, ad personalization) with its source. serialized is
 * "source:consent string" and ":detail" when there is one; parse reads it back.
 */
public final class DmaConsent {
    public final EnumMap<ConsentType, ConsentValue> values;
    public final int source;
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentValue> values, int source, Boolean adPersonalization, String detail) {
        this.values = values;
        this.source = source;
        if (adPersonalization != null) {
            values.put(ConsentType.AD_PERSONALIZATION, adPersonalization ? ConsentValue.GRANTED : ConsentValue.DENIED);
        }
        this.serialized = source + ":" + ConsentValue.write(values) + (detail == null ? "" : ":" + detail);
    }

    public DmaConsent(Boolean adUserData, int source, Boolean adPersonalization, String detail) {
        // The Boolean becomes a string with its flag at index 4; for example, true gives "G1--1",
        // read as GRANTED, and null leaves the value uninitialized.
        this(ConsentValue.readAll(adUserData == null ? null : adUserData ? "G1--1" : "G1--0", ConsentType.AD_USER_DATA), source,
                adPersonalization, detail);
    }

    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            // With null input only AD_USER_DATA is in the map, and it is uninitialized, so the
            // result serializes as "100:G1----".
            return new DmaConsent((Boolean) null, 100, null, null);
        }
        String[] parts = serialized.split(":", 3);
        // Input without a colon has no parts[1] and throws. For example, "20:G1--10:x" gives
        // source 20, user data granted, personalization denied and detail x.
        return new DmaConsent(ConsentValue.readAll(parts[1], ConsentType.AD_USER_DATA, ConsentType.AD_PERSONALIZATION),
                Integer.parseInt(parts[0]), null, parts.length > 2 ? parts[2] : null);
    }

    public static DmaConsent fromConsentString(int source, String consent) {
        return new DmaConsent(ConsentValue.readAll(consent, ConsentType.AD_USER_DATA), source, null, null);
    }

    public static Boolean personalizationFrom(String consent) {
        ConsentValue value = ConsentValue.read(consent, ConsentType.AD_PERSONALIZATION);
        // Returns null when the character is missing or is neither '1' nor '0', so callers can
        // tell no choice from a denial.
        return value == ConsentValue.UNINITIALIZED ? null : value == ConsentValue.GRANTED;
    }

    @Override
    public String toString() {
        return serialized;
    }
}
