package zalritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The QR code shown for a camera to scan (Wi-Fi provisioning by QR): size chosen from the text,
 * finder, timing, format and version patterns as the standard places them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZalriTecTest {

    private static void assertFinder(boolean[][] m, int x0, int y0) {
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                int d = Math.max(Math.abs(x - 3), Math.abs(y - 3));
                assertEquals("finder at " + x0 + "," + y0, d != 2, m[y0 + y][x0 + x]);
            }
        }
    }

    private static int bits(boolean[][] m, int[][] xy) {
        int v = 0;
        for (int[] p : xy) {
            v = (v << 1) | (m[p[1]][p[0]] ? 1 : 0);
        }
        return v;
    }

    @Test
    public void versionFollowsTheTextAndPatternsSitWhereTheStandardPutsThem() {
        assertEquals(21, QRCodeEncoder.encode("12345678901234").length);
        assertEquals(25, QRCodeEncoder.encode("123456789012345").length);

        boolean[][] m = QRCodeEncoder.encode("{\"ssid\":\"HomeWifi\",\"pwd\":\"secret-pw\",\"token\":\"abc123def456ghi789\",\"region\":1,\"tz\":\"Asia/Shanghai\",\"uid\":\"1234567890abcdef\"}");
        int size = m.length;
        int version = (size - 17) / 4;
        assertTrue(version >= 7);
        assertFinder(m, 0, 0);
        assertFinder(m, size - 7, 0);
        assertFinder(m, 0, size - 7);
        for (int i = 8; i < size - 8; i++) {
            assertEquals(i % 2 == 0, m[6][i]);
            assertEquals(i % 2 == 0, m[i][6]);
        }
        assertTrue(m[size - 8][8]);

        // format bits, most significant first, read beside the top-left finder and again split
        // between the other two
        int[][] first = new int[15][];
        int[][] second = new int[15][];
        for (int i = 0; i < 15; i++) {
            int bit = 14 - i;
            first[i] = bit <= 5 ? new int[]{8, bit} : bit == 6 ? new int[]{8, 7} : bit == 7 ? new int[]{8, 8}
                    : bit == 8 ? new int[]{7, 8} : new int[]{14 - bit, 8};
            second[i] = bit < 8 ? new int[]{size - 1 - bit, 8} : new int[]{8, size - 15 + bit};
        }
        int format = bits(m, first);
        assertEquals(format, bits(m, second));
        int unmasked = format ^ 0x5412;
        assertEquals("level M", 0, unmasked >>> 13);
        int rem = unmasked >>> 10;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        assertEquals(unmasked & 0x3FF, rem & 0x3FF);

        int[][] versionCells = new int[18][];
        for (int i = 0; i < 18; i++) {
            int bit = 17 - i;
            versionCells[i] = new int[]{size - 11 + bit % 3, bit / 3};
        }
        assertEquals(version, bits(m, versionCells) >>> 12);
    }

    @Test
    public void readerTakesEveryLevelAndATurnedCodeButNoDamagedOne() {
        String text = "imi:pk=a1pk&mac=A4C138A1B2C3&sn=0123456789";
        for (int level : new int[]{QRCodeEncoder.LEVEL_L, QRCodeEncoder.LEVEL_M, QRCodeEncoder.LEVEL_Q, QRCodeEncoder.LEVEL_H}) {
            assertEquals(text, ZalriTec.decodeFrame(ZalriTecFrames.frame(QRCodeEncoder.encode(text, level), 320, 240), 320, 240));
        }
        boolean[][] m = QRCodeEncoder.encode(text, QRCodeEncoder.LEVEL_H);
        boolean[][] turned = new boolean[m.length][m.length];
        for (int y = 0; y < m.length; y++) {
            for (int x = 0; x < m.length; x++) {
                turned[x][m.length - 1 - y] = m[y][x];
            }
        }
        assertEquals(text, ZalriTec.decodeFrame(ZalriTecFrames.frame(turned, 320, 240), 320, 240));

        // a frame without a code, and a code with a damaged data module, give nothing
        assertEquals(null, ZalriTec.decodeFrame(new byte[320 * 240 * 3 / 2], 320, 240));
        boolean[][] damaged = QRCodeEncoder.encode(text);
        int last = damaged.length - 1;
        damaged[last][last] = !damaged[last][last];
        assertEquals(null, ZalriTec.decodeFrame(ZalriTecFrames.frame(damaged, 320, 240), 320, 240));
    }

    @Test
    public void logoIsDrawnInTheMiddle() {
        Bitmap plain = ZalriTec.createQRCodeWithLogo("wifi:HomeWifi", null);
        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap withLogo = ZalriTec.createQRCodeWithLogo("wifi:HomeWifi", logo);
        assertEquals(plain.getWidth(), withLogo.getWidth());
        int c = plain.getWidth() / 2;
        assertNotEquals(Color.RED, plain.getPixel(c, c));
        assertEquals(Color.RED, withLogo.getPixel(c, c));
        assertEquals(plain.getPixel(5, 5), withLogo.getPixel(5, 5));
    }
}
