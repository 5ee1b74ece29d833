/*
 * Reflection helpers that look up enum constants and enum sets by class name and read private
 * fields.
 */
package com.socdm.d.adgeneration.utils;

import java.lang.reflect.Field;
import java.util.EnumSet;

public class ClassUtils {

    public static Enum getEnum(String className, String enumName) {
        Class clazz;
        Enum enumValue;
        try {
            clazz = Class.forName(className);
            // A missing class becomes a RuntimeException, but a name that is not a constant throws
            // IllegalArgumentException from Enum.valueOf, unwrapped.
            enumValue = Enum.valueOf(clazz, enumName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        return enumValue;
    }

    public static EnumSet getEnumSet(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
            return EnumSet.allOf(clazz);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }


    public static Object getPrivateField(Object o, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Class clazz = o.getClass();
        // Only the object's own runtime class is searched, so a field inherited from a superclass
        // raises NoSuchFieldException.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(o);
    }
}
