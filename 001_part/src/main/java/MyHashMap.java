import java.util.HashMap;

// This Hashmap works allow to perform "get", "put" and "containsKey" without regarding the case of the keys

class MyHashMap extends HashMap {
    // This Hashmap works allow to perform "get", "put" and "containsKey" without regarding the case of the keys
    Object get(String str) {
        return super.get(str.toLowerCase());
    }

    void put(String str, Object o) {
        super.put(str.toLowerCase(),o);
    }

    boolean containsKey(String str) {
        return super.containsKey(str.toLowerCase());
    }
}
