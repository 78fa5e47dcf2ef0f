package app.archive;

/**
 * @func 归档拆解
 */

public class ArchiverFactory {

    /**
     * Not read by create, which returns a zip archiver for any flag.
     */
    public static final int FORMAT_ZIP = 0x01;

    /**
     * archiver 工厂方法
     * @param flag 这里暂时写死，未使用
     * @return archiver
     */
    public static Archiver create(int flag) {

        // Every flag value, including FORMAT_ZIP and unknown ones, yields a new ZipArchiver.
        return new ZipArchiver();
    }

}
