/*
 * Builds an NV21 camera frame of the given size whose luminance plane shows the text as a QR code:
 * dark modules on a light background, in a centred square as large as the shorter side, with the
 * chroma half left zero.
 */
package zalritec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

/**
 * Camera frames (NV21) that show a QR code, for tests.
 */
public class ZalriTecFrames {
    public static byte[] frame(String text, int width, int height) throws WriterException {
        int side = Math.min(width, height);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // For 320x240, side is 240, so the code starts at left 40 and top 0.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes: 320x240
        // gives 76800 + 38400 = 115200.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 220);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (m.get(x, y)) {
                    frame[(top + y) * width + left + x] = 25;
                }
            }
        }
        return frame;
    }
}
