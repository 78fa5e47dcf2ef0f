/*
 * Value object passed between the two zip streams. After creation, only the size can change.
 */
package thirdparty.compress.archive.format.zip.stream;

/**
 * One entry of a zip stream: its path inside the archive ("/"-separated, a trailing "/" for a
 * folder) and its uncompressed size when known.
 */
public class ZipStreamEntry {

    private final String name;
    /**
     * Stays -1 until set; ZipEntryInputStream sets it from the archive.
     */
    private long fileSize = -1;

    public ZipStreamEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return name.endsWith("/");
    }

    /**
     * -1 when unknown.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
