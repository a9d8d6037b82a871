package com.zaltatro.common.reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes fields that a class does not expose.
 */
public class ReflectUtils {

    /** Sets the field, declared by the object's class or a superclass; false when there is none. */
    public static boolean setField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
