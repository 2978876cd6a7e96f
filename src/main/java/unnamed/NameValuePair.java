/*
 * Holds one mutable key string and one value string, both null until their setters are called.
 */
package unnamed;

public class NameValuePair {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
