/*
 * Writes two log entries into a fresh temporary directory, writes a file by stream, appends to it
 * through a memory map and prints it back, lists the main log folder with file sizes, then deletes
 * the whole temporary tree.
 */
import java.io.File;
import java.nio.file.Files;

import log.LogDog;
import storage.FileHelper;

/**
 * 功能: 示例程序, 记录日志并读写文件
 * 运行: mvn -q compile exec:exec
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String root = Files.createTempDirectory("example").toString() + File.separator;

        //日志文件标记与存放路径
        LogDog.setFnTag("example");
        LogDog.initLogSavePath(root + "main", root + "slave", root + "compress");
        LogDog.saveLog(LogDog.crateMd("/api/user", "{\"id\":1}", "{\"name\":\"dog\"}", null));
        LogDog.saveLog("第二行日志\n");
        LogDog.i("日志已保存到 " + LogDog.getMainPath());

        //流写文件, 内存映射追加, 再读出
        String pathFile = root + "data" + File.separator + "hello.txt";
        FileHelper.writeFile(pathFile, "Hello ".getBytes());
        // The stream write creates the data folder first; the mapped write with true appends, so
        // the file reads "Hello FileHelper".
        FileHelper.writeFileMemMap(new File(pathFile), "FileHelper".getBytes(), true);
        System.out.println("读取 " + pathFile + " : " + new String(FileHelper.readFileMemMap(pathFile)));

        for (String name : new File(LogDog.getMainPath()).list()) {
            System.out.println("日志目录: " + name + " (" + FileHelper.getFileSize(LogDog.getMainPath(), name) + " bytes)");
        }
        FileHelper.delFile(root);
    }
}
