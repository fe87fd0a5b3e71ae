/*
 * Tests LogDog, whose tag, paths, debug flag and main/slave mode are static and so carry over
 * between tests. setUp points every path into a fresh temporary folder, and tearDown restores main
 * mode and console output, so each test starts alike. The cases cover console output, day log
 * files with rollover and the info.dat record, slave mode, compression, crateMd and printObj.
 */
package log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import json.JsonEnvoy;
import storage.FileHelper;

import static org.junit.Assert.*;

public class LogDogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String main;
    private String slave;
    private String compress;
    private String logName;

    @Before
    public void setUp() {
        String root = tmp.getRoot().getPath() + File.separator;
        main = root + "main";
        slave = root + "slave";
        compress = root + "compress";
        LogDog.setFnTag("app");
        LogDog.initLogSavePath(main, slave, compress);
        // Expected day-file prefix: tag, underscore, today's date as yyyy-MM-dd, underscore; the
        // files then add an index and ".md", so index 0 is logName + "0.md".
        logName = "app_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_";
    }

    @After
    public void tearDown() {
        LogDog.changeMainMode();
        LogDog.setDebugModel(true);
    }

    private static String read(String path, String name) {
        return new String(FileHelper.readFile(path, name));
    }

    private static LogEntity info(String path) {
        // info.dat in a log folder holds LogEntity as JSON; the tests read it to check the current
        // file name and index.
        return JsonEnvoy.toEntity(LogEntity.class, read(path, "info.dat"));
    }

    /**
     * 捕获控制台输出
     *
     * @return 返回 {标准输出, 错误输出}
     */
    private static String[] capture(Runnable run) {
        // Keeps the real streams and swaps in autoflushing in-memory ones; the finally restores
        // them even when run throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBytes, true));
        System.setErr(new PrintStream(errBytes, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[]{outBytes.toString(), errBytes.toString()};
    }

    @Test
    public void consoleLogOnAndOff() {
        String[] printed = capture(() -> {
            LogDog.v("v1");
            LogDog.d("tag", "d1");
            LogDog.i("i1");
            LogDog.w("tag", "w1");
            LogDog.e("e1");
        });
        assertTrue(LogDog.isDebugModel());
        // v, d, i and w go to standard output as "[+]LogDog " plus the message, with tags not
        // shown; \R splits on any line ending.
        assertEquals(Arrays.asList("[+]LogDog v1", "[+]LogDog d1", "[+]LogDog i1", "[+]LogDog w1"),
                Arrays.asList(printed[0].split("\\R")));
        assertEquals("[-]LogDog e1", printed[1].trim());

        LogDog.setDebugModel(false);
        printed = capture(() -> {
            LogDog.i("i2");
            LogDog.e("tag", "e2");
        });
        assertFalse(LogDog.isDebugModel());
        assertEquals("", printed[0] + printed[1]);
    }

    @Test
    public void saveLogToDayFileAndRollPastOneM() {
        assertEquals("app", LogDog.getFnTag());
        assertEquals(main + File.separator, LogDog.getMainPath());
        assertEquals(slave + File.separator, LogDog.getSlavePath());
        assertEquals(compress + File.separator, LogDog.getCompressPath());

        LogDog.saveLog("one\n");
        LogDog.saveLog("two\n");
        assertEquals("one\ntwo\n", read(LogDog.getMainPath(), logName + "0.md"));
        // info.dat stores the name without the trailing underscore and index.
        assertEquals(logName.substring(0, logName.length() - 1), info(LogDog.getMainPath()).getFileName());

        //超过 1 MB 后换新文件
        char[] big = new char[1024 * 1024];
        // This 1 MiB string lands in file 0 and takes it past the limit, so "three" opens file 1
        // and info.dat records fnTag 1.
        Arrays.fill(big, 'x');
        LogDog.saveLog(new String(big));
        LogDog.saveLog("three\n");
        assertEquals("three\n", read(LogDog.getMainPath(), logName + "1.md"));
        assertEquals(1, info(LogDog.getMainPath()).getFnTag());

        //再次初始化读回 info.dat, 继续写同一文件
        LogDog.initLogSavePath(main, slave, compress);
        // Re-initialising reads info.dat back, so writing resumes in file 1 rather than restarting
        // at 0.
        LogDog.saveLog("four\n");
        assertEquals("three\nfour\n", read(LogDog.getMainPath(), logName + "1.md"));

        try {
            // An empty main path throws NullPointerException and the earlier main path is kept.
            LogDog.initLogSavePath("", slave, compress);
            fail();
        } catch (NullPointerException e) {
            assertEquals(main + File.separator, LogDog.getMainPath());
        }
    }

    @Test
    public void newDayLogsGoToNewDayFile() {
        LogEntity old = info(LogDog.getMainPath());
        // Backdating info.dat to time 0 and a 1970 name makes the reloaded state stale, so the
        // next save starts today's file at index 0 and nothing is written under the old name.
        old.setTime(0L);
        old.setFileName("app_1970-01-01");
        FileHelper.writeFileMemMap(LogDog.getMainPath(), "info.dat", JsonEnvoy.toJson(old).getBytes());
        LogDog.initLogSavePath(main, slave, compress);

        LogDog.saveLog("new day\n");
        assertEquals("new day\n", read(LogDog.getMainPath(), logName + "0.md"));
        assertFalse(FileHelper.isExist(LogDog.getMainPath() + "app_1970-01-01_0.md"));
    }

    @Test
    public void switchSlaveModeAndClearLogs() {
        LogDog.saveLog("main\n");
        // Switching to slave mode removes main's info.dat and starts the slave index at 1, after
        // main's file 0.
        LogDog.changeSlaveMode();
        assertTrue(LogDog.isSlaveMode());
        assertFalse(FileHelper.isExist(LogDog.getMainPath() + "info.dat"));
        assertEquals(1, info(LogDog.getSlavePath()).getFnTag());
        LogDog.saveLog("slave\n");
        assertEquals("slave\n", read(LogDog.getSlavePath(), logName + "1.md"));

        //清除主程日志, 切回主程时辅程日志移到主程目录
        assertTrue(LogDog.clearMainLog());
        // With main's logs cleared, going back to main moves the slave file into the main folder
        // and removes the slave folder.
        LogDog.changeMainMode();
        assertFalse(LogDog.isSlaveMode());
        assertFalse(FileHelper.isExist(LogDog.getMainPath() + logName + "0.md"));
        assertEquals("slave\n", read(LogDog.getMainPath(), logName + "1.md"));
        assertFalse(FileHelper.isExist(slave));

        LogDog.changeSlaveMode();
        LogDog.saveLog("slave again\n");
        assertTrue(LogDog.clearSlaveLog());
        assertFalse(FileHelper.isExist(slave));
    }

    @Test
    public void compressMainLogsInSlaveMode() throws Exception {
        LogDog.saveLog("zip me\n");
        // In main mode compress returns null; it zips the main logs only in slave mode, into the
        // compress folder.
        assertNull(LogDog.compress("logs.zip"));

        LogDog.changeSlaveMode();
        File zip = LogDog.compress("logs.zip");
        assertEquals(new File(compress, "logs.zip"), zip);
        assertTrue(zip.exists());
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Main's info.dat is gone after the switch, so one entry remains: the day log, whose 7
            // bytes are "zip me\n".
            assertEquals(1, zipFile.size());
            assertEquals(7, zipFile.getEntry(logName + "0.md").getSize());
        }

        //压缩失败只删除这次的压缩文件
        assertNull(LogDog.compress("none" + File.separator + "logs.zip"));
        // The failed attempt under a missing folder leaves the earlier archive in place.
        assertTrue(zip.exists());
    }

    @Test
    public void crateMdFormatsRequest() {
        // A null receive body drops that section; the error text forms the last block before the
        // --- rule.
        String md = LogDog.crateMd("/api/user", "{\"id\":1}", null, "timeout");
        assertTrue(md.startsWith(">接口地址: /api/user\n>* 时间: "));
        assertTrue(md.contains(">* 请求体\n>```\n>{\"id\":1}\n>```\n"));
        assertFalse(md.contains("接收体"));
        assertTrue(md.endsWith(">* 异常信息\n>```\n>timeout\n>```\n---\n"));
    }

    static class Animal {
        private String name = "dog";
    }

    /**
     * Pet mixes a primitive, null, a Date, a list, a map and an inherited field, so printObj's
     * handling of each is checked.
     */
    static class Pet extends Animal {
        private Date born = new Date(0);
        private int age = 3;
        private Object owner = null;
        private List<String> toys = Collections.singletonList("ball");
        private Map<String, Integer> food = Collections.singletonMap("bone", 2);
    }

    @Test
    public void printObjPrintsFieldsCollectionsAndMaps() {
        String printed = capture(() -> LogDog.printObj(new Pet()))[0].replaceAll("\\R", "\n");
        // Output opens with the binary class name, prints fields as "name : value", list items
        // between brackets and map entries as key:value between braces.
        assertTrue(printed.startsWith("log.LogDogTest$Pet = ( \n"));
        assertTrue(printed.contains("\nage : 3\n"));
        assertTrue(printed.contains("\nowner : null\n"));
        assertTrue(printed.contains("\n[\nball\n]\n"));
        assertTrue(printed.contains("\n{\nbone:2\n}\n"));
        assertTrue(printed.contains("\nname : dog\n"));
    }
}
