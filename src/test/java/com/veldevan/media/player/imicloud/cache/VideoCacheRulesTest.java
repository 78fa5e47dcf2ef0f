/*
 * Checks the rules the cloud video cache depends on, each in isolation. LocalProxyUtils decrypts a
 * segment stream into a file and must leave no file on failure; it also writes the cache info into
 * a video folder and reads it back. StorageManager trims a cache root oldest folder first until it
 * is under a size limit, and never removes the folder given to it as in use.
 */
package com.veldevan.media.player.imicloud.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rules the cloud video cache rests on: segments are decrypted with their video key (a wrong key
 * leaves no file), the cache info survives between runs, and the cache is trimmed oldest first
 * while the video in use is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The same scheme the segments use: AES/CBC/PKCS5Padding, with the key bytes also used as the
     * IV.
     */
    private static byte[] encrypt(byte[] plain, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return cipher.doFinal(plain);
    }

    @Test
    public void segmentIsDecryptedWithItsKeyAndAWrongKeyLeavesNoFile() throws Exception {
        byte[] plain = "ftyp-segment-0123456789".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = encrypt(plain, "0123456789abcdef");
        File out = new File(folder.getRoot(), "seg/seg_0.mp4");

        // The seg folder doesn't exist yet under the fresh temporary root, so the save must create
        // the parent folder itself.
        LocalProxyUtils.saveFileAES(new ByteArrayInputStream(encrypted), "0123456789abcdef", out);
        assertArrayEquals(plain, Files.readAllBytes(out.toPath()));

        File bad = new File(folder.getRoot(), "seg/seg_1.mp4");
        try {
            // With the wrong key, an IOException is expected, and the target file must not be
            // there afterwards.
            LocalProxyUtils.saveFileAES(new ByteArrayInputStream(encrypted), "fedcba9876543210", bad);
            fail("decrypted with the wrong key");
        } catch (IOException expected) {
            assertFalse(bad.exists());
        }
    }

    @Test
    public void cacheInfoIsReadBackInTheVideoFolder() {
        VideoCacheInfo info = new VideoCacheInfo("https://local/video/dev/s1.imisv");
        info.setCachedTs(3);
        info.setTotalTs(12);
        info.setPercent(25f);
        info.setIsCompleted(false);
        LocalProxyUtils.writeProxyCacheInfo(info, folder.getRoot());

        // Reads the info back from the same folder it was written to, and every field must come
        // back unchanged.
        VideoCacheInfo read = LocalProxyUtils.readProxyCacheInfo(folder.getRoot());
        assertEquals("https://local/video/dev/s1.imisv", read.getUrl());
        assertEquals(3, read.getCachedTs());
        assertEquals(12, read.getTotalTs());
        assertEquals(25f, read.getPercent(), 0f);
        // A folder with no info file gives null, not an exception.
        assertEquals(null, LocalProxyUtils.readProxyCacheInfo(new File(folder.getRoot(), "none")));
    }

    /**
     * Builds one cached video: a folder with a single segment of the given size and a chosen
     * modification time.
     */
    private static File video(File root, String name, int bytes, long modified) throws IOException {
        File dir = new File(root, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "seg_converter0.mp4"))) {
            out.write(new byte[bytes]);
        }
        // The time is set after the file is written, because writing into the folder would
        // otherwise change it.
        dir.setLastModified(modified);
        return dir;
    }

    @Test
    public void cacheOverItsSizeDropsTheOldestVideosButNotTheOneInUse() throws Exception {
        File root = folder.newFolder("video-cache");
        File oldest = video(root, "a", 400, 1_000_000L);
        File older = video(root, "b", 400, 2_000_000L);
        File newer = video(root, "c", 400, 3_000_000L);
        File inUse = video(root, "d", 400, 500_000L);

        // 4 × 400 = 1600 bytes against a limit of 900. Oldest first, a goes (1200 left), then b
        // goes (800 left, which is under 900), so c stays. d is the oldest of all but is kept
        // because it is in use.
        StorageManager.getInstance().checkCacheFile(inUse, 900);

        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertTrue(inUse.exists());

        // 800 bytes is well under 10,000, so nothing more is removed.
        StorageManager.getInstance().checkCacheFile(inUse, 10_000);
        assertTrue(newer.exists());
    }
}
