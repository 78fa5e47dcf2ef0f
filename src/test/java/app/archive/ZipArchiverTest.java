/*
 * Checks that the zip archiver restores a folder tree, empty folders included. It also checks that
 * on extraction an entry whose path climbs out of the target folder is dropped while the other
 * entries are still written.
 */
package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws Exception {
        // Creates any missing parents, so nested paths such as Android/index.android.bundle can be
        // written directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void compressThenExtractKeepsFilesFoldersAndEmptyFolders() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "Android/index.android.bundle"), "var a = 1;");
        write(new File(src, "project.json"), "{\"rnCode\":3}");
        new File(src, "empty").mkdirs();
        File zip = new File(tmp.getRoot(), "b.zip");

        Archiver archiver = ArchiverFactory.create(ArchiverFactory.FORMAT_ZIP);
        // The folder's children are compressed, not the folder itself, so entries land at the top
        // of out: out/project.json, not out/src/project.json.
        archiver.compress(src.listFiles(), zip.getAbsolutePath());
        File out = tmp.newFolder("out");
        archiver.extract(zip, out.getAbsolutePath(), null);

        assertEquals("var a = 1;", read(new File(out, "Android/index.android.bundle")));
        assertEquals("{\"rnCode\":3}", read(new File(out, "project.json")));
        // Passes only if the empty folder survives the round trip, since it holds no file that
        // would recreate it.
        assertTrue(new File(out, "empty").isDirectory());
    }

    @Test
    public void extractSkipsEntriesThatLeaveTheTargetFolder() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // Resolved against the target, this name would land in the temporary root, which is
            // exactly where the first assertion looks.
            zos.putNextEntry(new ZipEntry("../outside.txt"));
            zos.write("x".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
            // Written after the escaping entry, so the test also shows that extraction goes on
            // past a skipped entry.
            zos.putNextEntry(new ZipEntry("inside.bin"));
            zos.write(new byte[]{1, 2, 3});
            zos.closeEntry();
        }
        File out = tmp.newFolder("target");

        // Calls ZipArchiver directly rather than through the factory, with the same null third
        // argument as the round-trip test.
        new ZipArchiver().extract(zip, out.getAbsolutePath(), null);

        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(out, "inside.bin").toPath()));
    }
}
