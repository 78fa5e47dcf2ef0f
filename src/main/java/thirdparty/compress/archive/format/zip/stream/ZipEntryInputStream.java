/*
 * Wraps java.util.zip.ZipInputStream. nextEntry must be called before the first read, and each
 * later call skips whatever is left of the current entry. Reads pass straight through, and close
 * also closes the given stream.
 */
package thirdparty.compress.archive.format.zip.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a zip archive entry by entry from a stream: nextEntry moves to the next entry, and read
 * returns that entry's bytes until -1 marks its end.
 */
public class ZipEntryInputStream extends InputStream {

    private final ZipInputStream in;

    public ZipEntryInputStream(InputStream in) {
        this.in = new ZipInputStream(in);
    }

    /**
     * Null after the last entry.
     */
    public ZipStreamEntry nextEntry() throws IOException {
        ZipEntry entry = in.getNextEntry();
        if (entry == null) {
            return null;
        }
        ZipStreamEntry streamEntry = new ZipStreamEntry(entry.getName());
        // getSize is -1 when the local header does not carry the size, which matches
        // ZipStreamEntry's value for unknown.
        streamEntry.setFileSize(entry.getSize());
        return streamEntry;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
