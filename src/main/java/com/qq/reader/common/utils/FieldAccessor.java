/*
 * Reads and writes a named field declared directly on a given class through reflection, turning
 * off Java access checks first so private fields can be reached.
 */
package com.qq.reader.common.utils;

import java.lang.reflect.Field;

/**
 * 反射需要设置值 避免出现 IllegalAccessException的情况
 */
public class FieldAccessor {

    public static Object getField(Object obj, Class<?> cls, String fieldName)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // getDeclaredField looks only at fields declared on cls itself, not inherited ones, so cls
        // must be the declaring class.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }


    public static void setField(Object obj, Class<?> cls, String fieldName, Object value)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(obj, value);
    }
}
