/*
 * Frees a direct buffer's native memory early by reflectively calling its cleaner() and then
 * clean(); non-direct buffers are ignored and errors are only printed.
 */
package util;

import java.nio.Buffer;

import sun.nio.ch.DirectBuffer;

/**
 * 通过反射调用cleaner释放直接内存
 */
public class DirectBufferCleaner {

    public static void clean(Buffer buffer) {
        try {
            if (buffer instanceof DirectBuffer) {
                Object cleaner = ReflectionCall.invoke(buffer, "cleaner", null);
                if (cleaner != null)
                    ReflectionCall.invoke(cleaner, "clean", null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
