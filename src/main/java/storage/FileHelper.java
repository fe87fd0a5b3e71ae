/*
 * Static file utilities built on java.io and NIO channels: existence and size checks, rename,
 * creating files and directories with any missing parents, recursive delete and copy, stream and
 * RandomAccessFile reads and writes, and channel reads and writes guarded by tryLock. The
 * overloads taking a path string or a directory and name build a File and delegate to the File or
 * FileChannel variant, which does the real work. Nearly every method catches its exceptions and
 * prints the stack trace, so callers see failure only as false, null, an untouched array or no
 * effect. The locking methods never block: if tryLock yields no lock, the operation is skipped,
 * and any mapped buffer is released through DirectBufferCleaner afterwards.
 */
package storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import log.LogDog;

import util.DirectBufferCleaner;
import util.IoEnvoy;
import util.StringEnvoy;

/**
 * @Description File相关方法
 */

public class FileHelper {

    /**
     * @param filePath
     * @return
     * @Description 是否存在
     */
    public static boolean isExist(String filePath) {
        // Null or empty paths are rejected up front, so a false result means either no path or no
        // file at that path.
        if (StringEnvoy.isEmpty(filePath)) {
            return false;
        }
        boolean ret = false;
        try {
            File file = new File(filePath);
            ret = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * @param srcFilePath
     * @param desFilePath
     * @return
     * @Description 文件重命名
     */
    public static boolean rename(String srcFilePath, String desFilePath) {
        if (StringEnvoy.isEmpty(srcFilePath) || StringEnvoy.isEmpty(desFilePath)) {
            return false;
        }
        boolean ret = false;
        try {
            File srcFile = new File(srcFilePath);
            // renameTo is attempted only when the source exists, so a missing source returns false
            // rather than reaching the platform rename.
            if (srcFile.exists()) {
                File desFile = new File(desFilePath);
                ret = srcFile.renameTo(desFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param path
     * @param name
     * @return
     * @Description 获取文件大小
     */
    public static long getFileSize(String path, String name) {
        if (StringEnvoy.isEmpty(path) || StringEnvoy.isEmpty(name)) {
            return 0;
        }
        long size = 0;
        try {
            File file = new File(path, name);
            // File.length returns 0 for a missing file, so the result cannot tell an empty file
            // from an absent one.
            size = file.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * @param path
     * @param name
     * @return
     * @Description 创建文件
     */
    public static File crateFile(String path, String name) {
        if (StringEnvoy.isEmpty(path) || StringEnvoy.isEmpty(name)) {
            return null;
        }
        File file = null;
        File dir = new File(path);
        // A file that already exists is returned as is, so the result means "file is present"
        // rather than "file was newly made". Null means the directory could not be made or
        // createNewFile failed.
        boolean exists = dir.exists();
        //文件目录是否存在，没有则创建
        if (!exists) {
            exists = dir.mkdirs();
        }
        //文件目录存在
        if (exists) {
            file = new File(dir, name);
            exists = file.exists();
            if (!exists) {
                try {
                    boolean isCreate = file.createNewFile();
                    if (!isCreate) {
                        file = null;
                    }
                } catch (IOException e) {
                    file = null;
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * @param pathFile
     * @return
     * @Description 创建文件
     */
    public static File crateFile(String pathFile) {
        if (StringEnvoy.isEmpty(pathFile)) {
            return null;
        }

        File file;
        try {
            file = new File(pathFile);
            boolean exists = file.exists();
            if (!exists) {
                // The absolute form is needed because a bare name such as "a.txt" has no parent in
                // its relative form, and getParentFile would then return null.
                File dir = file.getAbsoluteFile().getParentFile();
                exists = dir.exists();
                if (!exists) {
                    exists = dir.mkdirs();
                }
                if (exists) {
                    exists = file.createNewFile();
                }
            }
            // exists now holds the last check or creation result: true if the file was already
            // there or was just created, false if the directory or the file could not be made.
            if (!exists) {
                file = null;
            }
        } catch (Exception e) {
            file = null;
            e.printStackTrace();
        }
        return file;
    }

    /**
     * @param dir
     * @return
     * @Description 创建目录
     */
    public static File mkdir(String dir) {
        if (StringEnvoy.isEmpty(dir)) {
            return null;
        }

        //文件目录是否存在，没有则创建
        File file = new File(dir);
        boolean exists = file.exists();
        if (!exists) {
            exists = file.mkdirs();
        }
        // Null is returned only when the directory neither existed nor could be created. An
        // existing plain file at that path is still returned.
        if (!exists) {
            file = null;
        }
        return file;
    }

    /**
     * @param path
     * @param fileName
     * @return
     * @Description 删除文件
     */
    public static boolean delFile(String path, String fileName) {
        // No null check here. Null path parts go to the File constructor, and a missing file makes
        // the File overload return false.
        return delFile(new File(path, fileName));
    }

    /**
     * @param pathFile
     * @return
     * @Description 删除文件
     */
    public static boolean delFile(String pathFile) {
        return delFile(new File(pathFile));
    }

    /**
     * @param delFile
     * @return
     * @Description 删除文件
     */
    public static boolean delFile(File delFile) {
        if (delFile == null) {
            return false;
        }

        boolean ret = false;
        if (delFile.exists()) {
            // Children are removed first because File.delete fails on a non-empty directory.
            // Subdirectories are emptied by recursion, then each entry is deleted in turn.
            if (delFile.isDirectory()) {
                File[] files = delFile.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        delFile(file);
                    }
                    file.delete();
                }
            }
            // The return value reflects only the deletion of the top entry, not whether every
            // child was removed.
            ret = delFile.delete();
        }
        return ret;
    }

    /**
     * @param pathFile
     * @param data
     * @Description 流操作写文件(默认覆盖)
     */
    public static void writeFile(String pathFile, byte[] data) {
        writeFile(pathFile, data, false);
    }

    /**
     * @param pathFile
     * @param data
     * @param append
     * @Description 流操作写文件
     */
    public static void writeFile(String pathFile, byte[] data, boolean append) {
        if (pathFile == null || data == null) {
            return;
        }
        // crateFile also creates missing parent directories, so writing to a new nested path
        // works. If the file cannot be made, the data is silently dropped.
        File file = crateFile(pathFile);
        if (file != null) {
            write(file, data, append);
        }
    }

    /**
     * @param path
     * @param name
     * @param data
     * @Description 流操作写文件(默认覆盖)
     */
    public static void writeFile(String path, String name, byte[] data) {
        writeFile(path, name, data, false);
    }

    /**
     * @param path
     * @param name
     * @param data
     * @param append
     * @Description 流操作写文件
     */
    public static void writeFile(String path, String name, byte[] data, boolean append) {
        if (path == null || name == null || data == null) {
            return;
        }
        // Same route as the single-path overload, except that the directory and the name are given
        // apart.
        File file = crateFile(path, name);
        if (file != null) {
            write(file, data, append);
        }
    }

    /**
     * @param file
     * @param data
     * @Description 流操作写文件
     */
    public static void writeFile(File file, byte[] data) {
        if (file == null || data == null) {
            return;
        }
        write(file, data, false);
    }

    /**
     * @param file
     * @param data
     * @Description 流操作写文件
     */
    public static void writeFile(File file, byte[] data, boolean append) {
        if (file == null || data == null) {
            return;
        }
        write(file, data, append);
    }

    /**
     * @param file
     * @param data
     * @Description 流操作写文件
     */
    private static void write(File file, byte[] data, boolean append) {
        // With append false, FileOutputStream truncates the file to zero before writing, so older
        // longer contents do not remain. try-with-resources closes the stream even when the write
        // throws.
        try (FileOutputStream fos = new FileOutputStream(file, append)) {
            IoEnvoy.writeToFull(fos, data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param file
     * @param data
     * @param pos
     * @Description 写文件指定位置
     */
    public static void writeTo(File file, byte[] data, long pos) {
        // Empty data is rejected, unlike the stream writers, which accept an empty array.
        if (file == null || data == null || data.length == 0 || (pos < 0)) {
            LogDog.e("## File,data or pos illegal parameter !!!");
            return;
        }

        // Mode "rw" creates the file if it is missing. Seeking past the end and writing grows the
        // file, and the gap is filled by the platform.
        try (RandomAccessFile accessFile = new RandomAccessFile(file, "rw")) {
            accessFile.seek(pos);
            accessFile.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param file
     * @param data
     * @param pos
     * @Description 内存映射:写文件指定位置
     */
    public static void writeToMemMap(File file, byte[] data, long pos) {
        if (file == null || data == null || data.length == 0 || (pos < 0)) {
            LogDog.e("## File,data or pos illegal parameter !!!");
            return;
        }

        FileLock fileLock = null;
        try (RandomAccessFile accessFile = new RandomAccessFile(file, "rw")) {
            FileChannel fileChannel = accessFile.getChannel();
            // Exclusive lock over just the range to be written, from pos to pos plus data.length.
            // If another process holds an overlapping lock, tryLock returns null and nothing is
            // written.
            fileLock = fileChannel.tryLock(pos, data.length, false);
            if (fileLock != null) {
                // Mapping in READ_WRITE mode grows the file when pos plus length goes past its
                // end. For example, pos 100 with 8 bytes on a 50-byte file yields a 108-byte file.
                MappedByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, pos, data.length);
                byteBuffer.position(0);
                byteBuffer.put(data);
                // force pushes the mapped bytes to storage before the mapping is released by the
                // cleaner.
                byteBuffer.force();
                byteBuffer.clear();
                DirectBufferCleaner.clean(byteBuffer);
            }
            if (fileLock != null) {
                try {
                    fileLock.release();
                    // The lock is cleared after release so the finally block does not try to
                    // release it a second time. The finally block covers the case where the
                    // mapping or writing threw first.
                    fileLock = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fileLock != null && fileLock.isValid()){
                try {
                    fileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * @param path
     * @param name
     * @return
     * @Description 流操作读文件
     */
    public static byte[] readFile(String path, String name) {
        if (path == null || name == null) {
            return null;
        }
        // A missing file is not an error: read returns null, the same value as for a null path.
        return readFile(new File(path, name));
    }

    /**
     * @param pathFile
     * @return
     * @Description 流操作读文件
     */
    public static byte[] readFile(String pathFile) {
        if (pathFile == null) {
            return null;
        }

        File file = new File(pathFile);
        return read(file);
    }

    /**
     * @param file
     * @return
     * @Description 流操作读文件
     */
    public static byte[] readFile(File file) {
        if (file == null) {
            return null;
        }
        return read(file);
    }

    /**
     * @param file
     * @return
     * @Description 流操作读文件
     */
    private static byte[] read(File file) {
        byte[] data = null;
        // The buffer is sized from available(), and readToFull then fills it from the stream. Any
        // failure is printed and leaves data as null or partly filled.
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                data = new byte[fis.available()];
                IoEnvoy.readToFull(fis, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param pathFile
     * @return
     * @Description 内存映射:读文件
     */
    public static byte[] readFileMemMap(String pathFile) {
        if (pathFile == null) {
            return null;
        }

        File file = new File(pathFile);
        return readFileMemMap(file);
    }

    /**
     * @param path
     * @param name
     * @return
     * @Description 内存映射:读文件
     */
    public static byte[] readFileMemMap(String path, String name) {
        if (path == null || name == null) {
            return null;
        }
        return readFileMemMap(new File(path, name));
    }

    /**
     * @param file
     * @return
     * @Description 内存映射:读文件
     */
    public static byte[] readFileMemMap(File file) {
        // Size 0 tells the four-argument File overload to map the whole channel. For a zero-length
        // file, channel.size() is also 0, the mapped limit is 0, and null is returned.
        return file.exists() ? readFileMemMap(file, 0, file.length(), true) : null;
    }


    /**
     * @param file
     * @param position
     * @param data
     * @param shared
     * @Description 内存映射:读文件
     */
    public static void readFileMemMap(File file, long position, byte[] data, boolean shared) {
        if (file == null || data == null || data.length == 0 || position < 0) {
            LogDog.e("## Illegal parameter !!!");
            return;
        }

        // A shared lock needs a readable channel and an exclusive lock needs a writable one, hence
        // "r" for shared and "rw" otherwise.
        try (RandomAccessFile accessFile = new RandomAccessFile(file, shared ? "r" : "rw")) {
            FileChannel channel = accessFile.getChannel();
            readFileMemMap(channel, position, data, shared);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param fileChannel
     * @param position
     * @param data
     * @param shared
     * @Description 内存映射:读文件
     */
    public static void readFileMemMap(FileChannel fileChannel, long position, byte[] data, boolean shared) {
        if (fileChannel == null || data == null || data.length == 0 || position < 0) {
            LogDog.e("## Illegal parameter !!!");
            return;
        }

        if (fileChannel != null && data != null && data.length > 0) {
            FileLock fileLock = null;
            MappedByteBuffer byteBuffer = null;
            try {
                // The lock covers only the bytes to be read. If it is not granted, data is left
                // unchanged and the caller cannot tell this apart from success.
                fileLock = fileChannel.tryLock(position, data.length, shared);
                if (fileLock != null) {
                    byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, data.length);
                    if (byteBuffer.limit() > 0) {
                        // get copies exactly data.length bytes, filling the caller's array from
                        // position onward.
                        byteBuffer.get(data);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (fileLock != null && fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (byteBuffer != null) {
                    // The mapping is freed even when the lock or map step failed, since byteBuffer
                    // stays null unless map succeeded.
                    DirectBufferCleaner.clean(byteBuffer);
                }
            }

        }
    }

    /**
     * @param fileChannel
     * @param position
     * @param size
     * @param shared     false：多进程下独享，true：多进程下可共享
     * @return
     * @Description 内存映射:读文件
     */
    public static byte[] readFileMemMap(FileChannel fileChannel, long position, long size, boolean shared) {
        if (fileChannel == null || size < 0 || position < 0) {
            LogDog.e("## Illegal parameter !!!");
            return null;
        }

        byte[] ret = null;
        // Size 0 passes the earlier check but skips reading, so it returns null without logging.
        if (fileChannel != null && position >= 0 && size > 0) {
            FileLock fileLock = null;
            MappedByteBuffer byteBuffer = null;
            try {
                fileLock = fileChannel.tryLock(position, size, shared);
                if (fileLock != null) {
                    byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, size);
                    if (byteBuffer.limit() > 0) {
                        // The cast to int means size must fit in an int, since a byte array is
                        // sized by an int.
                        ret = new byte[(int) size];
                        byteBuffer.get(ret);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (fileLock != null && fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (byteBuffer != null) {
                    DirectBufferCleaner.clean(byteBuffer);
                }
            }

        }
        return ret;
    }

    /**
     * @param file
     * @param position
     * @param size
     * @param shared     false：多进程下独享，true：多进程下可共享
     * @return
     * @Description 内存映射:读文件
     */
    public static byte[] readFileMemMap(File file, long position, long size, boolean shared) {
        byte[] ret = null;
        FileLock fileLock = null;
        MappedByteBuffer byteBuffer = null;
        RandomAccessFile accessFile = null;
        try {
            // This variant opens and closes its own RandomAccessFile, unlike the FileChannel
            // variants, where the caller owns the channel.
            accessFile = new RandomAccessFile(file, shared ? "r" : "rw");
            FileChannel channel = accessFile.getChannel();
            fileLock = channel.tryLock(position, size, shared);
            if (fileLock != null) {
                // Size 0 stands for "whole file": it is replaced by the channel size after the
                // lock is taken.
                if (size == 0) {
                    size = channel.size();
                }
                byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, position, size);
                if (byteBuffer.limit() > 0) {
                    // The array is sized from the mapped limit, which equals the requested size,
                    // so a read of the whole file returns every byte.
                    ret = new byte[byteBuffer.limit()];
                    byteBuffer.get(ret);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fileLock != null && fileLock.isValid()) {
                try {
                    // close on a FileLock releases it. It runs before the file is closed, because
                    // closing the channel would invalidate the lock.
                    fileLock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteBuffer != null) {
                // The mapping stays valid after the channel closes, so it is freed last, with the
                // explicit cleaner.
                DirectBufferCleaner.clean(byteBuffer);
            }
        }
        return ret;
    }

    /**
     * @param path
     * @param name
     * @param data
     * @return
     * @Description 内存映射:写文件
     */
    public static boolean writeFileMemMap(String path, String name, byte[] data) {
        // Defaults to overwrite mode. The file is created by RandomAccessFile if it does not yet
        // exist.
        return writeFileMemMap(path, name, data, false);
    }

    /**
     * @param filePath
     * @param data
     * @return
     * @Description 内存映射:写文件
     */
    public static boolean writeFileMemMap(String filePath, byte[] data) {
        // No null check on filePath: a null reaches the File constructor before the File
        // overload's own checks.
        return writeFileMemMap(new File(filePath), data, false);
    }

    /**
     * @param file
     * @param data
     * @return
     * @Description 内存映射:写文件
     */
    public static boolean writeFileMemMap(File file, byte[] data) {
        return writeFileMemMap(file, data, false);
    }

    /**
     * @param path
     * @param name
     * @param data
     * @param append
     * @Description 内存映射:写文件
     */
    public static boolean writeFileMemMap(String path, String name, byte[] data, boolean append) {
        if (path == null || name == null || data == null) {
            return false;
        }

        // Only the directory is created here. The file itself is created later, when the File
        // overload opens it in "rw" mode.
        File dir = new File(path);
        boolean exists = dir.exists();
        if (!exists) {
            exists = dir.mkdirs();
        }
        if (exists) {
            File file = new File(dir, name);
            return writeFileMemMap(file, data, append);
        }
        return false;
    }

    /**
     * @param file
     * @param data
     * @param append
     * @Description 内存映射:写文件
     */
    public static boolean writeFileMemMap(File file, byte[] data, boolean append) {
        if (file == null || data == null || data.length == 0) {
            LogDog.e("## Illegal parameter !!!");
            return false;
        }

        boolean ret = false;
        // Missing parent directories are created again here, so callers passing a File directly
        // also get nested paths made. The mkdirs result is not checked, and a failure surfaces as
        // an exception when the file is opened.
        File dir = file.getAbsoluteFile().getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        RandomAccessFile accessFile = null;
        FileLock fileLock = null;
        try {
            accessFile = new RandomAccessFile(file, "rw");
            FileChannel channel = accessFile.getChannel();
            // tryLock with no arguments locks the whole file exclusively. If another process holds
            // it, no write happens and false is returned.
            fileLock = channel.tryLock();
            if (fileLock != null) {
                if (append) {
                    // Append moves the channel to the end of the file. Otherwise writing starts at
                    // position 0 and overwrites in place.
                    channel.position(channel.size());
                } else {
                    // Truncating only when the new data is shorter drops stale tail bytes. For
                    // example, a 10-byte file overwritten with 4 bytes is cut to 4, then written.
                    // A 4-byte file overwritten with 10 bytes is simply extended.
                    if (data.length < channel.size()) {
                        channel.truncate(data.length);
                    }
                }

                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                // channel.write may write fewer bytes than remain, so it loops until the buffer is
                // drained. ret ends true once any write call has returned a count of zero or more.
                while (byteBuffer.hasRemaining()) {
                    ret = channel.write(byteBuffer) >= 0;
                }
                byteBuffer.clear();
            }
        } catch (Throwable e) {
            ret = false;
            e.printStackTrace();
        } finally {
            // The lock is released before the file is closed, while the channel is still open.
            if (fileLock != null && fileLock.isValid()) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * @param sourceFile
     * @param destinationFile
     * @Description 目录复制
     */
    public static void copyDirectory(String sourceFile, String destinationFile) {
        File sDirFile = new File(sourceFile);
        if (!sDirFile.exists()) {
            return;
        }
        // The source decides the branch: a directory is rebuilt at the destination and walked
        // recursively, and a single file is copied into the destination path.
        boolean isDir = sDirFile.isDirectory();
        File dDirFile = new File(destinationFile);
        boolean exists;
        if (isDir) {
            exists = dDirFile.exists();
            if (!exists) {
                exists = dDirFile.mkdirs();
            }
            if (exists) {
                File[] files = sDirFile.listFiles();
                for (File file : files) {
                    // Each child keeps its name under the destination directory. For example,
                    // src/a/b.txt is copied to dst/a/b.txt.
                    copyDirectory(file.getPath(), dDirFile.getPath() + File.separator + file.getName());
                }
            }
        } else {
            // The absolute form ensures a parent exists even for a bare destination name, and the
            // parent is created before the copy.
            File parentFile = dDirFile.getAbsoluteFile().getParentFile();
            exists = parentFile.exists();
            if (!exists) {
                exists = parentFile.mkdirs();
            }
            if (exists) {
                copyFile(sDirFile, dDirFile);
            }
        }
    }

    /**
     * @param file
     * @param newFile
     * @Description 文件复制
     */
    private static void copyFile(File file, File newFile) {

        FileLock sFileLock = null;
        FileLock dFileLock = null;
        try (RandomAccessFile sFile = new RandomAccessFile(file, "r");
             FileChannel sChannel = sFile.getChannel();
             RandomAccessFile dFile = new RandomAccessFile(newFile, "rw");
             FileChannel dChannel = dFile.getChannel()) {

            // A shared lock over the whole source, with Long.MAX_VALUE as its size, covers any
            // length. Only the destination's exclusive lock decides whether the copy runs.
            sFileLock = sChannel.tryLock(0L, Long.MAX_VALUE, true);
            dFileLock = dChannel.tryLock();

            if (dFileLock != null) {
                // The source is mapped whole and written through the destination channel, starting
                // at position 0.
                MappedByteBuffer byteBuffer = sChannel.map(FileChannel.MapMode.READ_ONLY, 0, sChannel.size());
                // The destination is cut to the source size when it is longer, so no old trailing
                // bytes remain. For example, a 20-byte destination receiving a 12-byte source ends
                // at 12 bytes.
                if (sChannel.size() < newFile.length()) {
                    dChannel.truncate(sChannel.size());
                }

                // Looping until the mapped buffer has no bytes left covers channel writes that
                // transfer fewer bytes than requested.
                while (byteBuffer.hasRemaining()) {
                    dChannel.write(byteBuffer);
                }

                byteBuffer.clear();
                DirectBufferCleaner.clean(byteBuffer);
                if (dFileLock != null) {
                    try {
                        // Locks are released inside the try, while the channels are still open,
                        // then set to null so the finally block skips them. The finally block
                        // handles the paths where an exception came before this point.
                        dFileLock.release();
                        dFileLock = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (sFileLock != null) {
                    try {
                        sFileLock.release();
                        sFileLock = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (dFileLock != null && dFileLock.isValid()) {
                try {
                    dFileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sFileLock != null && sFileLock.isValid()) {
                try {
                    sFileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
