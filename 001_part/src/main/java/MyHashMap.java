import java.util.HashMap;

// This Hashmap works allow to perform "get", "put" and "containsKey" without regarding the case of the keys

class MyHashMap extends HashMap {
    // This Hashmap works allow to perform "get", "put" and "containsKey" without regarding the case of the keys
    Object get(String str) {
        // Keys are stored lowercased, so keySet returns lowercase keys. The String overloads serve
        // String-typed calls, and the Object overrides cover calls made through HashMap or Map.
        return super.get(str.toLowerCase());
    }

    void put(String str, Object o) {
        super.put(str.toLowerCase(),o);
    }

    boolean containsKey(String str) {
        return super.containsKey(str.toLowerCase());
    }

    public Object get(Object key) {
        return super.get(lower(key));
    }

    public Object put(Object key, Object o) {
        return super.put(lower(key), o);
    }

    public boolean containsKey(Object key) {
        return super.containsKey(lower(key));
    }

    private static Object lower(Object key) {
        return key instanceof String ? ((String) key).toLowerCase() : key;
    }
}
