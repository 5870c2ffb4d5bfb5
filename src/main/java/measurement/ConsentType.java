package measurement;

/* The kinds of consent; the order is their position in a consent string. */
public enum ConsentType {
    /**
     * Reordering shifts each type's character in stored consent strings.
     */
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
