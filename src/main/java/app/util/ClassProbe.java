/*
 * Uses reflection to check whether a class, or a field or method declared on it, can be found at
 * run time, and returns false instead of throwing when the lookup fails.
 */
package app.util;

public class ClassProbe {
    public static boolean isClassPresent(final String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean hasField(final String className,
                                   final String fieldName) {
        try {
            Class cls = Class.forName(className);
            // getDeclaredField throws when the field is absent, and it sees only fields declared
            // by this class, not inherited ones.
            return cls.getDeclaredField(fieldName) != null;
        } catch (NoSuchFieldException | ClassNotFoundException ignored) {
            return false;
        }
    }

    public static boolean hasMethod(final String className,
                                    final String methodName, final Class<?>... parameterTypes) {
        try {
            Class<?> ownerClass = Class.forName(className);
            // Parameter types must match the declaration exactly; an empty list looks for the
            // no-argument overload.
            ownerClass.getDeclaredMethod(methodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException | ClassNotFoundException ignored) {
            return false;
        }
    }
}
