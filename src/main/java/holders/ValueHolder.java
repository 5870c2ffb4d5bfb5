package holders;

import android.content.SharedPreferences;

import strings.ValueNode;

/* Either a toString helper (Name{v1, v2} from a ValueNode chain) or a string stored under a preference key. */
public final class ValueHolder {
    /**
     * Each constructor fills only its own form's fields, so the other form's methods meet null
     * fields.
     */
    private String name, key;
    private ValueNode head;
    private SharedPreferences preferences;
    public Object tail;

    public ValueHolder(String name) {
        this.name = name;
        // head is a sentinel. Printing starts at head.next, so with no further nodes the text is
        // Name{}.
        this.tail = this.head = new ValueNode(0);
    }

    public ValueHolder(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String get() {
        // Returns null when the key is absent.
        return this.preferences.getString(this.key, null);
    }

    // Storing null removes the key.
    public void set(String value) {
        this.preferences.edit().putString(this.key, value).apply();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(this.name).append('{');
        for (ValueNode node = this.head.next; node != null; node = node.next) {
            // Example: nodes a and b after the sentinel give Name{a, b}.
            text.append(node.value).append(node.next != null ? ", " : "");
        }
        return text.append('}').toString();
    }
}
