/*
 * Reflection helpers that cache lookups: Class objects by name in a 20-entry LruCache, and up to
 * 10 methods and 10 fields per class. callMethod, getFieldValue and isInstanceOf all resolve
 * through getReflectCache, which loads the class with Class.forName on a miss. Each Method or
 * Field found is made accessible once and then reused on later calls.
 */
package com.qq.reader.statistics.util;

import android.util.LruCache;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static LruCache<String, ReflectCache> classCache = new LruCache<>(20);

    /**
     * No-argument form: null types select getMethod(name), and null args invoke the method with no
     * arguments.
     */
    public static Object callMethod(Object target, String method)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, ClassNotFoundException {
        return callMethod(target, method, null, null);
    }

    public static Object callMethod(Object target, String method, Class[] parameterTypes,
                                    Object[] args) throws InvocationTargetException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException {
        // The cache is keyed by the runtime class name of target, so each subclass gets its own
        // entry.
        ReflectCache reflectCache = getReflectCache(target.getClass().getName());
        Method getTag = reflectCache.findMethod(method, parameterTypes);
        return getTag.invoke(target, args);
    }


    public static boolean isInstanceOf(Object obj, String className) {

        try {
            // A class that cannot be loaded makes the answer false instead of throwing.
            ReflectCache relectCache = getReflectCache(className);
            return relectCache.getClazz().isInstance(obj);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Object getFieldValue(Object o, String name) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        ReflectCache cache = getReflectCache(o.getClass().getName());
        Field field = cache.findField(name);
        return field.get(o);
    }

    private static ReflectCache getReflectCache(String className) throws ClassNotFoundException {
        ReflectCache reflectCache = classCache.get(className);
        // On a miss, Class.forName loads and caches the class; a load failure is thrown to the
        // caller.
        if (reflectCache == null) {
            reflectCache = new ReflectCache(Class.forName(className));
            classCache.put(className, reflectCache);
        }
        return reflectCache;
    }

    public static class ReflectCache {
        private Class<?> clazz;
        private LruCache<String, Method> methodCache;
        private LruCache<String, Field> fieldCache;

        public ReflectCache(Class<?> clazz) {
            this.clazz = clazz;
            this.methodCache = new LruCache<>(10);
            this.fieldCache = new LruCache<>(10);
        }

        public Class getClazz() {
            return clazz;
        }

        private String methodKey(String name, Class[] types) {
            // The key is the name plus the hashCode of the joined canonical type names, so setText
            // with (String) becomes "setText" followed by the hash of "java.lang.String"; no types
            // gives just the name.
            StringBuilder builder = new StringBuilder(name);
            if (types != null) {
                StringBuilder sb = new StringBuilder();
                for (Class type : types) {
                    sb.append(type.getCanonicalName());
                }
                builder.append(String.valueOf(sb.toString().hashCode()));
            }
            return builder.toString();
        }

        public Method findMethod(String name, Class[] types) throws NoSuchMethodException {
            String key = methodKey(name, types);
            Method method = methodCache.get(key);
            if (method == null) {
                // getMethod finds only public methods, including inherited ones.
                if (types == null) {
                    method = clazz.getMethod(name);
                } else {
                    method = clazz.getMethod(name, types);
                }
                method.setAccessible(true);
                methodCache.put(key, method);
            }
            return method;
        }


        public Field findField(String name) throws NoSuchFieldException{
            Field field = fieldCache.get(name);
            if (field == null) {
                // Searches declared fields from the class up to, but not including, Object.
                // Private superclass fields are therefore found, and the closest declaration wins
                // when names repeat.
                Class searchKlass = clazz;
                while (!Object.class.equals(searchKlass)
                        && searchKlass != null) {
                    try {
                        field = searchKlass.getDeclaredField(name);
                        if (field != null) break;
                    } catch (NoSuchFieldException e) {
                        //Ignore
                    }
                    searchKlass = searchKlass.getSuperclass();
                }
                if (field != null) {
                    field.setAccessible(true);
                    fieldCache.put(name, field);
                } else {
                    // The name was found in no class of the chain.
                    throw new NoSuchFieldException(name);
                }

            }
            return field;
        }


    }

}
