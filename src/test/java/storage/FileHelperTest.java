/*
 * Tests FileHelper's static helpers in a fresh temporary folder: creating, renaming, sizing and
 * deleting files and folders, stream writes that overwrite or append, writes at a position,
 * memory-mapped reads and writes, and folder copies. A few cases use bare names that resolve
 * against the working directory, outside the temporary folder, so those tests delete the files
 * themselves.
 */
package storage;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class FileHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;

    @Before
    public void setUp() {
        // root ends with a separator so names can be joined by plain concatenation.
        root = tmp.getRoot().getPath() + File.separator;
    }

    private static String read(String pathFile) {
        return new String(FileHelper.readFile(pathFile));
    }

    @Test
    public void manageFilesAndFolders() {
        // Missing parent folders are created along with the file; forward slashes are accepted in
        // these paths.
        File file = FileHelper.crateFile(root + "a/b", "x.txt");
        assertTrue(file.isFile());
        assertTrue(FileHelper.isExist(file.getPath()));
        File deep = FileHelper.crateFile(root + "c/d/y.txt");
        assertTrue(deep.isFile());
        assertEquals(new File(root + "e/f"), FileHelper.mkdir(root + "e/f"));
        assertTrue(new File(root + "e/f").isDirectory());
        //相对路径的文件名
        assertNotNull(FileHelper.crateFile("FileHelperTest.tmp"));
        assertTrue(new File("FileHelperTest.tmp").delete());

        FileHelper.writeFile(file, "1234".getBytes());
        assertEquals(4, FileHelper.getFileSize(root + "a/b", "x.txt"));
        // rename returns true, the old path vanishes, and the 4 bytes move with the file.
        assertTrue(FileHelper.rename(file.getPath(), root + "a/b/z.txt"));
        assertFalse(FileHelper.isExist(file.getPath()));
        assertEquals(4, FileHelper.getFileSize(root + "a/b", "z.txt"));

        assertTrue(FileHelper.delFile(root + "c/d", "y.txt"));
        assertTrue(FileHelper.delFile(root + "e"));
        // delFile removes a non-empty folder together with all its contents.
        assertTrue(FileHelper.delFile(new File(root + "a")));   //非空目录
        assertFalse(FileHelper.isExist(root + "a"));
        assertFalse(FileHelper.isExist(root + "e"));

        //空或非法参数
        assertFalse(FileHelper.isExist(""));
        assertFalse(FileHelper.rename(root + "none", root + "z"));
        assertEquals(0, FileHelper.getFileSize(null, "x.txt"));
        assertNull(FileHelper.crateFile("", "x.txt"));
        assertNull(FileHelper.crateFile(null));
        assertNull(FileHelper.mkdir(""));
        assertFalse(FileHelper.delFile((File) null));
        assertFalse(FileHelper.delFile(root + "none"));
    }

    @Test
    public void writeAndReadThroughStreams() {
        FileHelper.writeFile(root + "s/a.txt", "ab".getBytes());
        // true appends: "ab" then "cd" gives "abcd".
        FileHelper.writeFile(root + "s/a.txt", "cd".getBytes(), true);
        assertEquals("abcd", read(root + "s/a.txt"));

        FileHelper.writeFile(root + "t", "b.txt", "long text".getBytes());
        // A plain write truncates: "ef" over "long text" leaves "ef", not "efng text", and
        // appending "gh" makes "efgh".
        FileHelper.writeFile(root + "t", "b.txt", "ef".getBytes());
        FileHelper.writeFile(root + "t", "b.txt", "gh".getBytes(), true);
        assertEquals("efgh", new String(FileHelper.readFile(root + "t/", "b.txt")));
        // The folder is accepted with or without a trailing separator.
        assertEquals("efgh", new String(FileHelper.readFile(root + "t", "b.txt")));

        File file = new File(root, "c.txt");
        FileHelper.writeFile(file, "long text".getBytes());
        FileHelper.writeFile(file, "ij".getBytes());
        FileHelper.writeFile(file, "kl".getBytes(), true);
        assertEquals("ijkl", new String(FileHelper.readFile(file)));

        assertNull(FileHelper.readFile(root + "none"));
        assertNull(FileHelper.readFile((File) null));
    }

    @Test
    public void writeAtPosition() {
        File file = new File(root, "pos.txt");
        FileHelper.writeFile(file, "0123456789".getBytes());
        // writeTo overwrites in place from offset 2, turning "0123456789" into "01ab456789"; the
        // mapped write at 6 then gives "01ab45cd89".
        FileHelper.writeTo(file, "ab".getBytes(), 2);
        FileHelper.writeToMemMap(file, "cd".getBytes(), 6);
        //非法参数不写入
        FileHelper.writeTo(file, "x".getBytes(), -1);
        FileHelper.writeToMemMap(file, new byte[0], 0);
        assertEquals("01ab45cd89", read(file.getPath()));
    }

    @Test
    public void readThroughMemoryMaps() throws Exception {
        File file = new File(root, "map.txt");
        FileHelper.writeFile(file, "hello map".getBytes());
        assertEquals("hello map", new String(FileHelper.readFileMemMap(file.getPath())));
        assertEquals("hello map", new String(FileHelper.readFileMemMap(root, "map.txt")));
        // The folder without a trailing separator works too.
        assertEquals("hello map", new String(FileHelper.readFileMemMap(tmp.getRoot().getPath(), "map.txt")));
        //读不存在的文件不会创建它
        assertNull(FileHelper.readFileMemMap(root + "none.txt"));
        assertFalse(new File(root + "none.txt").exists());
        assertEquals("hello map", new String(FileHelper.readFileMemMap(file)));
        // Offset 6, length 3 of "hello map" is "map".
        assertEquals("map", new String(FileHelper.readFileMemMap(file, 6, 3, true)));
        byte[] data = new byte[5];
        // This overload fills the given array from offset 0, so 5 bytes give "hello".
        FileHelper.readFileMemMap(file, 0, data, false);
        assertEquals("hello", new String(data));

        // The channel overloads read from a channel the caller opened; the try closes the file and
        // its channel, and a negative position gives null.
        try (RandomAccessFile accessFile = new RandomAccessFile(file, "rw")) {
            FileChannel channel = accessFile.getChannel();
            assertEquals("lo m", new String(FileHelper.readFileMemMap(channel, 3, 4, false)));
            data = new byte[3];
            FileHelper.readFileMemMap(channel, 6, data, true);
            assertEquals("map", new String(data));
            assertNull(FileHelper.readFileMemMap(channel, -1, 4, false));
        }
    }

    @Test
    public void writeThroughMemoryMaps() {
        assertTrue(FileHelper.writeFileMemMap(root + "m", "a.txt", "long text".getBytes()));
        // Mapped writes truncate too: "short" over "long text" reads "short", then "+1" is
        // appended.
        assertTrue(FileHelper.writeFileMemMap(root + "m", "a.txt", "short".getBytes()));
        assertTrue(FileHelper.writeFileMemMap(root + "m", "a.txt", "+1".getBytes(), true));
        assertEquals("short+1", read(root + "m/a.txt"));

        File file = new File(root, "n/b.txt");
        assertTrue(FileHelper.writeFileMemMap(file, "abc".getBytes()));
        assertTrue(FileHelper.writeFileMemMap(file, "de".getBytes(), true));
        assertEquals("abcde", read(file.getPath()));
        assertTrue(FileHelper.writeFileMemMap(file.getPath(), "x".getBytes()));
        assertEquals("x", read(file.getPath()));

        assertTrue(FileHelper.writeFileMemMap("FileHelperTest.tmp", "x".getBytes()));
        assertTrue(new File("FileHelperTest.tmp").delete());

        // Empty data or a null folder makes writeFileMemMap return false.
        assertFalse(FileHelper.writeFileMemMap(file, new byte[0], true));
        assertFalse(FileHelper.writeFileMemMap(null, "a.txt", "x".getBytes()));
    }

    @Test
    public void copyFolderTree() {
        FileHelper.writeFile(root + "src/a.txt", "a".getBytes());
        FileHelper.writeFile(root + "src/sub/b.txt", "bb".getBytes());
        FileHelper.writeFile(root + "dst/a.txt", "old text".getBytes());
        // Copying merges into the existing dst: a.txt's old text is overwritten, sub is copied
        // recursively, and the source stays as it was.
        FileHelper.copyDirectory(root + "src", root + "dst");
        assertEquals("a", read(root + "dst/a.txt"));
        assertEquals("bb", read(root + "dst/sub/b.txt"));
        assertEquals("a", read(root + "src/a.txt"));

        //复制单个文件到相对路径
        FileHelper.copyDirectory(root + "src/a.txt", "FileHelperTest.tmp");
        byte[] copied = FileHelper.readFile("FileHelperTest.tmp");
        assertTrue(new File("FileHelperTest.tmp").delete());
        assertEquals("a", new String(copied));
    }
}
