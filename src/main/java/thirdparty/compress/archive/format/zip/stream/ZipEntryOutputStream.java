/*
 * Wraps java.util.zip.ZipOutputStream, which compresses entries with its default deflate method.
 */
package thirdparty.compress.archive.format.zip.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip archive entry by entry: putEntry starts an entry, write adds its bytes, closeEntry
 * ends it; close finishes the archive.
 */
public class ZipEntryOutputStream extends OutputStream {

    private final ZipOutputStream out;

    public ZipEntryOutputStream(OutputStream out) {
        this.out = new ZipOutputStream(out);
    }

    public void putEntry(ZipStreamEntry entry) throws IOException {
        // Only the name is passed on, and size and CRC are worked out while the bytes are written.
        // Starting a new entry closes any entry still open.
        out.putNextEntry(new ZipEntry(entry.getName()));
    }

    public void closeEntry() throws IOException {
        out.closeEntry();
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Writes the archive's central directory and closes the given stream. Until this runs, the
        // archive is incomplete.
        out.close();
    }
}
