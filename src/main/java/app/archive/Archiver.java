package app.archive;

import java.io.File;
import java.io.IOException;

/**
 * @func 归档基类
 */

public abstract class Archiver {

    /**
     * 解压
     * @param source 解压缩文件
     * @param dir 解压缩目录
     */
    public abstract void extract(File source, String dir, String password) throws IOException;

    /**
     * 压缩
     * @param fileOrFolders 需要压缩的文件或目录
     * @param name 压缩包的文名称
     */
    public abstract void compress(File[] fileOrFolders, String name) throws IOException;

}
