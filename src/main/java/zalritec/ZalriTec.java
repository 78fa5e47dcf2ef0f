/*
 * Wraps ZXing in both directions. decodeFrame binarizes a camera luminance plane and runs
 * QRCodeReader on it. createQRCodeWithLogo encodes text into a BitMatrix, paints it into a bitmap
 * and draws a logo over the centre.
 */
package zalritec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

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
        // The crop covers the whole frame, and false means no horizontal flip. The first
        // width*height bytes are read as luminance, which is how an NV21 preview frame begins.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException covers both no code found and checksum or format failures; all of
            // them give null.
            return null;
        }
    }

    /**
     * A QR code of content, QR_SIZE pixels square, with logo (if any) in the middle at a fifth of
     * the width; error correction level M keeps the code readable under it.
     */
    public static Bitmap createQRCodeWithLogo(String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // The margin is counted in modules and lies inside the 400-pixel size.
        hints.put(EncodeHintType.MARGIN, QUIET_ZONE);
        // UTF-8 lets non-ASCII text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content == null ? "" : content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // The fill is row-major: pixel (x, y) sits at y * 400 + x, with dark modules black
                // and the rest white.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        if (logo == null) {
            return bitmap;
        }
        // A bitmap made from a pixel array is immutable, so the Canvas needs a mutable copy.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // With QR_SIZE 400, side is 80 and left is (400 - 80) / 2 = 160, so the logo is scaled
        // into the square from 160 to 240.
        int side = QR_SIZE / 5;
        int left = (QR_SIZE - side) / 2;
        new Canvas(result).drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
        return result;
    }
}
