/*
 * Renders a QR code through ZalriTec both with and without a red logo, and checks that the logo
 * covers the centre pixel. The version with the logo is then decoded back to its text by passing
 * its luminance to decodeFrame. An all-zero frame must decode to null.
 */
package zalritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The QR code shown for a camera to scan (Wi-Fi provisioning by QR) reads back as its text, with
 * the logo in the middle; a frame with no code reads as nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZalriTecTest {

    /**
     * Turns a bitmap into a luminance plane of w*h bytes by averaging red, green and blue for each
     * pixel, row by row, where i%w is the column and i/w the row. It has no chroma half, so
     * decodeFrame gets only a luminance plane here, unlike a camera frame.
     */
    private static byte[] luminance(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] y = new byte[w * h];
        for (int i = 0; i < w * h; i++) {
            int c = bitmap.getPixel(i % w, i / w);
            y[i] = (byte) ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
        }
        return y;
    }

    @Test
    public void codeWithLogoReadsBackAndAnEmptyFrameGivesNothing() {
        String text = "{\"ssid\":\"HomeWifi\",\"pwd\":\"secret-pw\",\"token\":\"abc123\"}";
        // A null logo is accepted and gives the bare code, which serves as the reference for the
        // centre-pixel check.
        Bitmap plain = ZalriTec.createQRCodeWithLogo(text, null);
        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap withLogo = ZalriTec.createQRCodeWithLogo(text, logo);
        int c = plain.getWidth() / 2;
        // Red at the centre must come from the logo, so the plain code must not have it there.
        assertNotEquals(Color.RED, plain.getPixel(c, c));
        assertEquals(Color.RED, withLogo.getPixel(c, c));
        assertEquals(text, ZalriTec.decodeFrame(luminance(withLogo), withLogo.getWidth(), withLogo.getHeight()));
        // A zeroed 320x240 NV21 buffer (115200 bytes) shows no code, so decodeFrame must give
        // null.
        assertNull(ZalriTec.decodeFrame(new byte[320 * 240 * 3 / 2], 320, 240));
    }
}
