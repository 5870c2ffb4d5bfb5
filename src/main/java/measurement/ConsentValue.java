/*
 * Maps each state to its one character in consent strings. read looks up one type's character at
 * offset 2 plus the type's ordinal. write emits all four types in enum order. readAll gathers
 * chosen types into an EnumMap.
 */
package measurement;

import java.util.EnumMap;
import java.util.Map;

/*
 * A consent's state. A consent string is "G1" and then one character a ConsentType in its order:
 * '1' granted, '0' denied, any other or none uninitialized.
 */
public enum ConsentValue {
    UNINITIALIZED('-'),
    GRANTED('1'),
    DENIED('0');

    public final char code;

    ConsentValue(char code) {
        this.code = code;
    }

    public static ConsentValue read(String consent, ConsentType type) {
        // For example, AD_USER_DATA with ordinal 2 reads index 4, so "G1--1" gives GRANTED; a
        // short string or a wrong prefix gives UNINITIALIZED.
        int at = 2 + type.ordinal();
        if (consent != null && consent.startsWith("G1") && at < consent.length()) {
            for (ConsentValue value : values()) {
                if (value.code == consent.charAt(at)) {
                    return value;
                }
            }
        }
        return UNINITIALIZED;
    }

    public static String write(EnumMap<ConsentType, ConsentValue> values) {
        StringBuilder consent = new StringBuilder("G1");
        for (ConsentType type : ConsentType.values()) {
            ConsentValue value = values.get(type);
            // A type missing from the map is written as '-'.
            consent.append(value == null ? UNINITIALIZED.code : value.code);
        }
        return consent.toString();
    }

    static EnumMap<ConsentType, ConsentValue> readAll(String consent, ConsentType... types) {
        EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
        for (ConsentType type : types) {
            values.put(type, read(consent, type));
        }
        return values;
    }
}
