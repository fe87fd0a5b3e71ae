/*
 * Checks that DirectBufferCleaner.clean frees a buffer's native memory at once, measured through
 * the JVM's "direct" and "mapped" buffer pool MXBeans rather than by waiting for garbage
 * collection.
 */
package util;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import storage.FileHelper;

import static org.junit.Assert.*;

public class DirectBufferCleanerTest {

    private static final int SIZE = 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Finds the platform buffer pool by name; an unknown name throws IllegalStateException.
     */
    private static BufferPoolMXBean pool(String name) {
        for (BufferPoolMXBean bean : ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class)) {
            if (bean.getName().equals(name)) {
                return bean;
            }
        }
        throw new IllegalStateException(name);
    }

    @Test
    public void cleanReleasesDirectAndMappedMemory() throws Exception {
        BufferPoolMXBean direct = pool("direct");
        ByteBuffer buffer = ByteBuffer.allocateDirect(SIZE);
        // Usage is read after allocating, so cleaning must bring it down by at least the full 1
        // MiB.
        long used = direct.getMemoryUsed();
        DirectBufferCleaner.clean(buffer);
        assertTrue(direct.getMemoryUsed() <= used - SIZE);

        //只读映射的类从父类继承 cleaner
        BufferPoolMXBean mapped = pool("mapped");
        File file = tmp.newFile();
        // SIZE zero bytes give the file the length that the read-only map of SIZE bytes needs.
        FileHelper.writeFile(file, new byte[SIZE]);
        try (RandomAccessFile accessFile = new RandomAccessFile(file, "r")) {
            MappedByteBuffer map = accessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, SIZE);
            used = mapped.getMemoryUsed();
            DirectBufferCleaner.clean(map);
            assertTrue(mapped.getMemoryUsed() <= used - SIZE);
        }
    }
}
