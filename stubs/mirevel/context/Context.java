/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import mirevel.annotations.Init;

/** Instances by type, named settings, and the instances of the request being served. */
public class Context {
    private static final Map<Class<?>, Object> instances = new HashMap<>();
    private static final ThreadLocal<Map<Class<?>, Object>> served = ThreadLocal.withInitial(HashMap::new);

    public static synchronized <T> void setInstance(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    /** The instance of a type; a missing one is made once, its null @Inject fields filled and its @Init methods run. */
    public static synchronized <T> T getInstance(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            try {
                instance = type.getDeclaredConstructor().newInstance();
                for (Field field : type.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(Inject.class) && field.get(instance) == null)
                        field.set(instance, getInstance(field.getType()));
                }
                for (Method method : type.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Init.class))
                        method.invoke(instance);
                }
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("cannot make " + type.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + type.getName(), e);
            }
            instances.put(type, instance);
        }
        return type.cast(instance);
    }

    /** A named setting, from the system property of that name (text or a whole number; for another type, the one instance of it); null when it is not set. */
    public static <T> T getInstance(Class<T> type, String name) {
        String value = System.getProperty(name);
        if (value == null)
            return null;
        if (type == Integer.class)
            return type.cast(Integer.valueOf(value.trim()));
        return type == String.class ? type.cast(value) : getInstance(type);
    }

    public static void pushInstance(Class<?> type, Object instance) {
        served.get().put(type, instance);
    }

    public static Object peekInstance(Class<?> type) {
        return served.get().get(type);
    }
}
