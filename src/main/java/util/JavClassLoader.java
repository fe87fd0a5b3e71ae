package util;

/**
 * 功能: 自定义类加载器, 由 class 数据定义类
 */
public class JavClassLoader extends ClassLoader {

    /**
     * 获取已定义的类, 没有则由 class 数据定义
     *
     * @param className class 名
     * @param classByte class 数据
     * @return 返回目标类
     */
    public synchronized Class<?> newClass(String className, byte[] classByte) {
        Class<?> clx = findLoadedClass(className);
        if (null == clx) {
            clx = defineClass(className, classByte, 0, classByte.length);
        }
        return clx;
    }
}
