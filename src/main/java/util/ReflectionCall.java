package util;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import log.LogDog;

/**
 * 反射调用
 */
public class ReflectionCall {

    /**
     * Created lazily by findClass and shared by all later calls.
     */
    private static JavClassLoader classLoader = null; // 自定义class loader
    /**
     * Defaults to true, so findClass returns null until setOsAndroid(false) is called.
     */
    private static boolean isAndroid = true; // 是否是安卓系统

    private ReflectionCall() {
    }

    /**
     * 设置是否安卓系统
     *
     * @param android android os type
     */
    public static void setOsAndroid(boolean android) {
        isAndroid = android;
    }

    /**
     * 通过文件路径获取class的数据(byte[])
     *
     * @param classPath class文件路径
     * @return class的byte数据
     */
    public static byte[] getClassByte(String classPath) {
        FileInputStream inputStream = null;
        byte[] data = null;
        // Any failure prints the error and returns null rather than throwing.
        try {
            inputStream = new FileInputStream(classPath);
            data = new byte[inputStream.available()];
            inputStream.read(data);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 加载一个class，或是获取一个已经加载的class
     *
     * @param loader    目标类加载器
     * @param classByte class数据
     * @param className class 名
     * @param <T>       目标Class
     * @return 定义得到的class
     */
    public static <T extends Class> T loadClass(ClassLoader loader, byte[] classByte,
                                                String className) throws Exception {
        Class result = null;
        // Returns null when any argument is null, instead of throwing.
        if (loader != null && classByte != null && className != null) {
            Class loaderClx = ClassLoader.class;

            // defineClass
            Method method = null;
            // defineClass is protected on ClassLoader, so getDeclaredMethod finds it; getMethod
            // only sees public methods.
            try { // 尝试以defineClass直接定义对应的class
                //> 尝试资源安全
                method = loaderClx.getDeclaredMethod("defineClass",
                        String.class, byte[].class, int.class, int.class);
            } catch (Exception e) {
                //> 尝试资源开放
                method = loaderClx.getMethod("defineClass",
                        String.class, byte[].class, int.class, int.class);
            }

            if (method != null) {
                // Needed to call the protected defineClass on a loader from outside its class.
                method.setAccessible(true);
                result = (Class) method.invoke(loader, className,
                        classByte, 0, classByte.length);
            }
        }

        return (T) result;
    }

    /**
     * 获取目标类的clx
     *
     * @param classPath file path
     * @param className class name
     * @return target clx
     */
    public static Class<?> findClass(String classPath, String className) {
        byte[] classByte = getClassByte(classPath);

        // 没有classLoader，创建一个新的
        if (classLoader == null && !isAndroid) { // 如果是Android 不使用new class loader
            // A new loader is only created off Android; on Android the shared loader stays null.
            classLoader = new JavClassLoader();
        }
        if (classLoader == null) { // 没有类加载器，直接返回null
            return null;
        }
        return classLoader.newClass(className, classByte);
    }

    /**
     * 创建目标类的实例
     *
     * @param classPath      file path
     * @param className      class name
     * @param parameterTypes parameter types
     * @param initArgs       params
     * @param <T>            object type
     * @return 目标对象
     * @throws Exception exception
     */
    public static <T> T newInstance(String classPath, String className,
                                    Class<?>[] parameterTypes, Object... initArgs) throws Exception {
        Object object = null;
        Class<?> clx = findClass(classPath, className);
        // A class that could not be found yields null rather than an exception.
        if (clx != null) {
            // getConstructor only matches public constructors with exactly these parameter types.
            Constructor constructor = clx.getConstructor(parameterTypes);
            object = constructor.newInstance(initArgs);
        }

        return (T) object;
    }

    /**
     * 创建目标类的实例
     *
     * @param clx            Class
     * @param parameterTypes parameter types
     * @param initArgs       params
     * @param <T>            object type
     * @return 目标对象
     * @throws Exception exception
     */
    public static <T> T newInstance(Class<?> clx, Class<?>[] parameterTypes,
                                    Object... initArgs) throws Exception {
        Object object = null;
        if (clx != null) {
            Constructor constructor = clx.getConstructor(parameterTypes);
            object = constructor.newInstance(initArgs);
        }
        return (T) object;
    }

    /**
     * 调用目标方法
     *
     * @param target         执行者
     * @param methodName     方法名
     * @param parameterTypes parameter types
     * @param data           data
     * @return 执行返回值
     */
    public static Object invoke(Object target, String methodName,
                                Class<?>[] parameterTypes, Object... data) {
        // A null result can mean an empty name, a null target, a missing method, a thrown error,
        // or a genuine null return.
        if (StringEnvoy.isEmpty(methodName) || target == null) {
            return null;
        }

        Object result = null;
        try {
            SpeedReflex reflex = SpeedReflex.getCache();
            // The method is resolved against the runtime class of target, not its declared type.
            Class cls = target.getClass();

            Method method = reflex.getMethod(cls, methodName, parameterTypes);
            if (method == null) {
                LogDog.e(">> ReflectionCall invoke method error , methodName = " + methodName);
                return null;
            }
            // Allows calling methods that are not public.
            method.setAccessible(true);
            result = method.invoke(target, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
