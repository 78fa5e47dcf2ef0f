package zalritec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * 二维码工具：生成二维码图片（可在中间放一个logo），从相机画面读出二维码
 */
public class ZalriTec {
    /** Side of the generated image in pixels. */
    private static final int QR_SIZE = 400;
    /** Light modules kept around the code, as the standard asks. */
    private static final int QUIET_ZONE = 4;

    /**
     * The text of the QR code in a camera frame (its luminance plane, width x height), or null.
     */
    public static String decodeFrame(byte[] luminance, int width, int height) {
        return QRCodeDecoder.decode(luminance, width, height);
    }

    /**
     * A QR code of content, QR_SIZE pixels square, with logo (if any) in the middle at a fifth of
     * the width; error correction level M keeps the code readable under it.
     */
    public static Bitmap createQRCodeWithLogo(String content, Bitmap logo) {
        boolean[][] modules = QRCodeEncoder.encode(content == null ? "" : content);
        int count = modules.length + QUIET_ZONE * 2;
        int scale = Math.max(1, QR_SIZE / count);
        int offset = (QR_SIZE - count * scale) / 2 + QUIET_ZONE * scale;
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                int mx = (x - offset) / scale;
                int my = (y - offset) / scale;
                boolean dark = x >= offset && y >= offset && mx < modules.length && my < modules.length && modules[my][mx];
                pixels[y * QR_SIZE + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        if (logo == null) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int side = QR_SIZE / 5;
        int left = (QR_SIZE - side) / 2;
        new Canvas(result).drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
        return result;
    }
}
