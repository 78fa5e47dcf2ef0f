package zalritec;

import java.util.Arrays;

/**
 * Camera frames (NV21) that show a QR code, for tests.
 */
public class ZalriTecFrames {
    public static byte[] frame(String text, int width, int height) {
        return frame(QRCodeEncoder.encode(text), width, height);
    }

    static byte[] frame(boolean[][] m, int width, int height) {
        int scale = Math.max(1, Math.min(width, height) / (m.length + 8));
        int left = (width - m.length * scale) / 2;
        int top = (height - m.length * scale) / 2;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 220);
        for (int y = 0; y < m.length * scale; y++) {
            for (int x = 0; x < m.length * scale; x++) {
                if (m[y / scale][x / scale]) {
                    frame[(top + y) * width + left + x] = 25;
                }
            }
        }
        return frame;
    }
}
