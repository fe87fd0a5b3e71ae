package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能: 流读写工具
 */
public final class IoEnvoy {

    private IoEnvoy() {
    }

    /**
     * 写入全部数据
     *
     * @param os      输出流
     * @param data    数据
     * @param isClose 写完是否关闭流
     * @throws IOException 写异常
     */
    public static void writeToFull(OutputStream os, byte[] data, boolean isClose) throws IOException {
        try {
            os.write(data);
            os.flush();
        } finally {
            if (isClose) {
                os.close();
            }
        }
    }

    /**
     * 读满数组或读到流结束
     *
     * @param is   输入流
     * @param data 存放数据的数组
     * @throws IOException 读异常
     */
    public static void readToFull(InputStream is, byte[] data) throws IOException {
        int offset = 0;
        while (offset < data.length) {
            int len = is.read(data, offset, data.length - offset);
            if (len < 0) {
                break;
            }
            offset += len;
        }
    }
}
