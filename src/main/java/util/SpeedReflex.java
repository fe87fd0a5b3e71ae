/*
 * One shared instance caches reflection lookups: getMethod memoizes methods found up the
 * superclass chain, and getAllField memoizes the fields of a class and all its superclasses, both
 * in ConcurrentHashMaps for concurrent callers.
 */
package util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能: 反射缓存 (记录类的方法与成员, 可多线程调用)
 */
public final class SpeedReflex {

    private static final SpeedReflex sCache = new SpeedReflex();

    private final Map<Class<?>, Map<String, Method>> methodCache = new ConcurrentHashMap<>();
    private final Map<Class<?>, Field[]> fieldCache = new ConcurrentHashMap<>();

    private SpeedReflex() {
    }

    /**
     * 获取共享的反射缓存
     *
     * @return 返回反射缓存
     */
    public static SpeedReflex getCache() {
        return sCache;
    }

    /**
     * 获取类或其父类声明的方法 (任意访问权限)
     *
     * @param clx            类
     * @param methodName     方法名
     * @param parameterTypes 参数类型 (null 为无参)
     * @return 返回方法, 没有返回 null
     */
    public Method getMethod(Class clx, String methodName, Class[] parameterTypes) {
        Map<String, Method> methods = methodCache.computeIfAbsent(clx, k -> new ConcurrentHashMap<>());
        // Arrays.toString gives keys like run[int], while a null array gives runnull, so null and
        // an empty array are cached under different keys.
        String key = methodName + Arrays.toString(parameterTypes);
        Method method = methods.get(key);
        // Runs only on a cache miss, and a method found nowhere is never cached, so such misses
        // repeat the whole walk on every call.
        for (Class<?> cls = clx; null == method && null != cls; cls = cls.getSuperclass()) {
            try {
                method = cls.getDeclaredMethod(methodName, parameterTypes);
                methods.put(key, method);
            } catch (NoSuchMethodException e) {
                //父类中继续查找
            }
        }
        return method;
    }

    /**
     * 获取类及其父类声明的全部成员
     *
     * @param clx 类
     * @return 返回成员数组
     */
    public Field[] getAllField(Class clx) {
        return fieldCache.computeIfAbsent(clx, k -> {
            List<Field> fields = new ArrayList<>();
            // Order is the class's own fields first, then each superclass's in turn, up to Object.
            for (Class<?> cls = k; null != cls; cls = cls.getSuperclass()) {
                Collections.addAll(fields, cls.getDeclaredFields());
            }
            return fields.toArray(new Field[0]);
        });
    }
}
