package myorder;

/**
 * Handler for storing/retrieve data from secure storage(Encrypted or some safe place)
 * that implement this interface.
 */
public interface MOCredentialStorage {
    void put(String key, String value);

    String get(String key);

    boolean remove(String key);

    boolean removeAll();
}
