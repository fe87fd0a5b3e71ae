package storage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 功能: 压缩文件
 */
public final class ZipFileHelper {

    private ZipFileHelper() {
    }

    /**
     * 压缩目录下所有文件
     *
     * @param srcPath     源目录路径
     * @param zipFilePath 压缩文件路径
     * @return 返回压缩文件
     * @throws Exception 压缩异常
     */
    public static File toZip(String srcPath, String zipFilePath) throws Exception {
        File zipFile = new File(zipFilePath);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            compress(zos, new File(srcPath), "");
        }
        return zipFile;
    }

    /**
     * 递归压缩目录
     *
     * @param zos  压缩输出流
     * @param dir  目录
     * @param base 目录在压缩文件中的路径
     * @throws Exception 压缩异常
     */
    private static void compress(ZipOutputStream zos, File dir, String base) throws Exception {
        File[] files = dir.listFiles();
        if (null == files) {
            return;
        }
        for (File file : files) {
            String name = base + file.getName();
            if (file.isDirectory()) {
                compress(zos, file, name + "/");
            } else {
                zos.putNextEntry(new ZipEntry(name));
                Files.copy(file.toPath(), zos);
                zos.closeEntry();
            }
        }
    }
}
