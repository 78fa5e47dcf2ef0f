package zalritec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a QR code (any error correction level, byte mode) from a grey image seen
 * straight on: finds the three finder patterns, samples the module grid between them, checks
 * the error correction codewords (a code with errors is refused, to be read from a later
 * frame) and returns the text, or null.
 */
final class QRCodeDecoder {
    private final byte[] lum;
    private final int width;
    private final int height;
    private final int threshold;

    private QRCodeDecoder(byte[] lum, int width, int height) {
        this.lum = lum;
        this.width = width;
        this.height = height;
        int min = 255;
        int max = 0;
        for (int i = 0; i < width * height; i++) {
            int v = lum[i] & 0xFF;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        this.threshold = (min + max) / 2;
    }

    /** lum: width * height luminance bytes (the Y plane of an NV21 camera frame). */
    static String decode(byte[] lum, int width, int height) {
        try {
            return new QRCodeDecoder(lum, width, height).read();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean dark(int x, int y) {
        return (lum[y * width + x] & 0xFF) < threshold;
    }

    private static boolean ratios(int a, int b, int c, int d, int e) {
        float m = (a + b + c + d + e) / 7f;
        float tol = m / 2f;
        return m >= 1 && Math.abs(a - m) < tol && Math.abs(b - m) < tol && Math.abs(c - 3 * m) < 3 * tol
                && Math.abs(d - m) < tol && Math.abs(e - m) < tol;
    }

    /** {center y, module size} of a finder pattern crossing column x at row y, or null. */
    private float[] vertical(int x, int y) {
        if (!dark(x, y)) {
            return null;
        }
        int up = y;
        while (up > 0 && dark(x, up - 1)) up--;
        int down = y;
        while (down < height - 1 && dark(x, down + 1)) down++;
        int y1 = up - 1;
        int b = 0;
        while (y1 >= 0 && !dark(x, y1)) { b++; y1--; }
        int a = 0;
        while (y1 >= 0 && dark(x, y1)) { a++; y1--; }
        int y2 = down + 1;
        int d = 0;
        while (y2 < height && !dark(x, y2)) { d++; y2++; }
        int e = 0;
        while (y2 < height && dark(x, y2)) { e++; y2++; }
        int c = down - up + 1;
        if (!ratios(a, b, c, d, e)) {
            return null;
        }
        return new float[]{up + c / 2f, (a + b + c + d + e) / 7f};
    }

    private String read() {
        // finder patterns: dark, light, dark x3, light, dark along a row and down its column
        List<float[]> centers = new ArrayList<>(); // x, y, module, count
        for (int y = 0; y < height; y++) {
            List<int[]> runs = new ArrayList<>(); // start, length, dark
            for (int x = 0; x < width; ) {
                boolean c = dark(x, y);
                int start = x;
                while (x < width && dark(x, y) == c) x++;
                runs.add(new int[]{start, x - start, c ? 1 : 0});
            }
            for (int i = 0; i + 4 < runs.size(); i++) {
                if (runs.get(i)[2] == 0 || !ratios(runs.get(i)[1], runs.get(i + 1)[1], runs.get(i + 2)[1], runs.get(i + 3)[1], runs.get(i + 4)[1])) {
                    continue;
                }
                float cx = runs.get(i + 2)[0] + runs.get(i + 2)[1] / 2f;
                float[] v = vertical((int) cx, y);
                if (v == null) {
                    continue;
                }
                float module = v[1];
                boolean merged = false;
                for (float[] c : centers) {
                    if (Math.abs(c[0] - cx) < module * 2 && Math.abs(c[1] - v[0]) < module * 2) {
                        c[0] = (c[0] * c[3] + cx) / (c[3] + 1);
                        c[1] = (c[1] * c[3] + v[0]) / (c[3] + 1);
                        c[2] = (c[2] * c[3] + module) / (c[3] + 1);
                        c[3]++;
                        merged = true;
                        break;
                    }
                }
                if (!merged) {
                    centers.add(new float[]{cx, v[0], module, 1});
                }
            }
        }
        centers.sort((p, q) -> Float.compare(q[3], p[3]));
        if (centers.size() < 3) {
            return null;
        }
        float[] a = centers.get(0);
        float[] b = centers.get(1);
        float[] c = centers.get(2);
        // the top-left one faces the longest side
        float ab = dist(a, b), ac = dist(a, c), bc = dist(b, c);
        if (ab > bc && ab > ac) { float[] t = a; a = c; c = t; }
        else if (ac > bc && ac > ab) { float[] t = a; a = b; b = t; }
        if ((b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]) < 0) {
            float[] t = b; b = c; c = t;
        }
        float module = (a[2] + b[2] + c[2]) / 3f;
        int size = Math.round((dist(a, b) + dist(a, c)) / 2f / module) + 7;
        int version = Math.round((size - 17) / 4f);
        if (version < 1 || version > 40) {
            return null;
        }
        size = version * 4 + 17;
        float ux = (b[0] - a[0]) / (size - 7), uy = (b[1] - a[1]) / (size - 7);
        float vx = (c[0] - a[0]) / (size - 7), vy = (c[1] - a[1]) / (size - 7);
        boolean[][] m = new boolean[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int px = Math.round(a[0] + (x - 3) * ux + (y - 3) * vx);
                int py = Math.round(a[1] + (x - 3) * uy + (y - 3) * vy);
                if (px < 0 || py < 0 || px >= width || py >= height) {
                    return null;
                }
                m[y][x] = dark(px, py);
            }
        }
        return readModules(m, version);
    }

    private static float dist(float[] p, float[] q) {
        return (float) Math.hypot(p[0] - q[0], p[1] - q[1]);
    }

    private static String readModules(boolean[][] m, int version) {
        int size = m.length;
        int format = 0;
        int[][] cells = new int[15][];
        for (int i = 0; i < 15; i++) {
            cells[i] = i <= 5 ? new int[]{8, i} : i == 6 ? new int[]{8, 7} : i == 7 ? new int[]{8, 8}
                    : i == 8 ? new int[]{7, 8} : new int[]{14 - i, 8};
            format |= (m[cells[i][1]][cells[i][0]] ? 1 : 0) << i;
        }
        int mask = -1;
        int level = -1;
        int best = 4;
        for (int l = 0; l < 4; l++) {
            for (int k = 0; k < 8; k++) {
                int distance = Integer.bitCount(format ^ QRCodeEncoder.formatBits(l, k));
                if (distance < best) {
                    best = distance;
                    mask = k;
                    level = l;
                }
            }
        }
        if (mask < 0) {
            return null;
        }
        boolean[][] function = QRCodeEncoder.functionModules(version);
        int[] layout = QRCodeEncoder.blockLayout(version, level);
        int blocks = layout[0], ecLen = layout[1], raw = layout[2];
        byte[] stream = new byte[raw];
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                    if (!function[y][x] && i < raw * 8) {
                        if (m[y][x] ^ QRCodeEncoder.maskBit(mask, x, y)) {
                            stream[i >>> 3] |= (byte) (0x80 >>> (i & 7));
                        }
                        i++;
                    }
                }
            }
        }
        int shortBlocks = blocks - raw % blocks;
        int shortLen = raw / blocks;
        byte[][] full = new byte[blocks][shortLen + 1];
        int n = 0;
        for (int j = 0; j < shortLen + 1; j++) {
            for (int b = 0; b < blocks; b++) {
                if (j != shortLen - ecLen || b >= shortBlocks) {
                    full[b][j] = stream[n++];
                }
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int b = 0; b < blocks; b++) {
            int dataLen = shortLen - ecLen + (b < shortBlocks ? 0 : 1);
            byte[] codeword = new byte[dataLen + ecLen];
            System.arraycopy(full[b], 0, codeword, 0, dataLen);
            System.arraycopy(full[b], shortLen + 1 - ecLen, codeword, dataLen, ecLen);
            int root = 1;
            for (int s = 0; s < ecLen; s++) {
                int syndrome = 0;
                for (byte cw : codeword) {
                    syndrome = QRCodeEncoder.gfMul(syndrome, root) ^ (cw & 0xFF);
                }
                if (syndrome != 0) {
                    return null;
                }
                root = QRCodeEncoder.gfMul(root, 2);
            }
            data.write(codeword, 0, dataLen);
        }
        return parse(data.toByteArray(), version);
    }

    private static String parse(byte[] data, int version) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int bit = 0;
        int total = data.length * 8;
        while (bit + 4 <= total) {
            int mode = bits(data, bit, 4);
            bit += 4;
            if (mode == 0) {
                break;
            }
            if (mode != 4) {
                return null;
            }
            int countBits = version <= 9 ? 8 : 16;
            int count = bits(data, bit, countBits);
            bit += countBits;
            if (bit + count * 8 > total) {
                return null;
            }
            for (int k = 0; k < count; k++, bit += 8) {
                text.write(bits(data, bit, 8));
            }
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int bits(byte[] data, int from, int count) {
        int v = 0;
        for (int k = 0; k < count; k++) {
            int i = from + k;
            v = (v << 1) | ((data[i >>> 3] >>> (7 - (i & 7))) & 1);
        }
        return v;
    }
}
