/*
 * Keeps one process-wide map from a class's canonical name to an object, reached through a lazily
 * created singleton; register stores under that name and get looks it up, casting to the caller's
 * expected type.
 */
package app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectRegistry {

    private Map<String, Object> cache = new ConcurrentHashMap<>();

    private static class RegistryHolder {
        private static ObjectRegistry instance = new ObjectRegistry();
    }

    public static ObjectRegistry getInstance() {
        return RegistryHolder.instance;
    }

    private ObjectRegistry() {
    }

    public void register(Class<?> clazz, Object object) {
        if (clazz == null || object == null) {
            return;
        }
        // Registering the same class again replaces the earlier object.
        cache.put(clazz.getCanonicalName(), object);
    }

    public <T> T get(Class clazz) {
        if (clazz == null) {
            return null;
        }
        return (T) cache.get(clazz.getCanonicalName());
    }
}
