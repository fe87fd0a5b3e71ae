/*
 * Tests ReflectionCall: defining a class from a .class file in a JavClassLoader, creating
 * instances and invoking methods by name. findClass yields null until setOsAndroid(false) is
 * called, and that static setting stays in place for later tests.
 */
package util;

import org.junit.Test;

import log.LogEntity;

import static org.junit.Assert.*;

public class ReflectionCallTest {

    /**
     * File path of the compiled LogEntity, taken from its class-path resource.
     */
    private static final String CLASS_PATH = LogEntity.class.getResource("LogEntity.class").getPath();

    @Test
    public void findClassFromFileAndNewInstance() throws Exception {
        //安卓下不创建类加载器
        assertNull(ReflectionCall.findClass(CLASS_PATH, "log.LogEntity"));

        ReflectionCall.setOsAndroid(false);
        Class<?> clx = ReflectionCall.findClass(CLASS_PATH, "log.LogEntity");
        assertTrue(clx.getClassLoader() instanceof JavClassLoader);
        // Defined by its own loader, the class is distinct from LogEntity.class despite the same
        // name, and a second findClass returns the same Class object.
        assertNotSame(LogEntity.class, clx);
        assertSame(clx, ReflectionCall.findClass(CLASS_PATH, "log.LogEntity"));

        Object entity = ReflectionCall.newInstance(CLASS_PATH, "log.LogEntity", null);
        assertSame(clx, entity.getClass());
        assertEquals(1, ReflectionCall.invoke(entity, "incFnTag", null));

        assertNull(ReflectionCall.getClassByte(CLASS_PATH + ".none"));
    }

    @Test
    public void loadClassIntoGivenLoader() throws Exception {
        JavClassLoader loader = new JavClassLoader();
        Class<?> clx = ReflectionCall.loadClass(loader, ReflectionCall.getClassByte(CLASS_PATH), "log.LogEntity");
        assertSame(loader, clx.getClassLoader());
        Object entity = ReflectionCall.newInstance(clx, null);
        assertEquals(1, ReflectionCall.invoke(entity, "incFnTag", null));
    }

    static class Base {
        int base;

        private int plus(int x) {
            return base + x;
        }
    }

    public static class Child extends Base {
        public Child(int base) {
            this.base = base;
        }
    }

    @Test
    public void invokeAnyAccessAndNewInstanceOfClass() throws Exception {
        Child child = ReflectionCall.newInstance(Child.class, new Class[]{int.class}, 20);
        // invoke reaches the private plus declared on Base: 20 + 22 = 42; an unknown or empty
        // method name gives null.
        assertEquals(42, ReflectionCall.invoke(child, "plus", new Class[]{int.class}, 22));
        assertNull(ReflectionCall.invoke(child, "minus", new Class[]{int.class}, 22));
        assertNull(ReflectionCall.invoke(child, "", null));
    }
}
