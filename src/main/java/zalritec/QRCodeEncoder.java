package zalritec;

import java.nio.charset.StandardCharsets;

/**
 * QR Code (ISO/IEC 18004) model 2 in byte mode, versions 1 to 40: the module matrix for a text
 * (error correction level M unless another is asked for), with the mask of lowest penalty.
 */
final class QRCodeEncoder {
    /** Error correction levels in the order of their format bits: M (00), L (01), H (10), Q (11). */
    static final int LEVEL_M = 0;
    static final int LEVEL_L = 1;
    static final int LEVEL_H = 2;
    static final int LEVEL_Q = 3;

    /** EC codewords per block, by level (format bits) and version. */
    private static final int[][] EC_PER_BLOCK = {
            {-1, 10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26,
                    26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28},
            {-1, 7, 10, 15, 20, 26, 18, 20, 24, 30, 18, 20, 24, 26, 30, 22, 24, 28, 30, 28, 28,
                    28, 28, 30, 30, 26, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
            {-1, 17, 28, 22, 16, 22, 28, 26, 26, 24, 28, 24, 28, 22, 24, 24, 30, 28, 28, 26, 28,
                    30, 24, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
            {-1, 13, 22, 18, 26, 18, 24, 18, 22, 20, 24, 28, 26, 24, 20, 30, 24, 28, 28, 26, 30,
                    28, 30, 30, 30, 30, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}};
    /** Number of blocks, by level (format bits) and version. */
    private static final int[][] BLOCKS = {
            {-1, 1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16,
                    17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49},
            {-1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 4, 6, 6, 6, 6, 7, 8,
                    8, 9, 9, 10, 12, 12, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20, 21, 22, 24, 25},
            {-1, 1, 1, 2, 4, 4, 4, 5, 6, 8, 8, 11, 11, 16, 16, 18, 16, 19, 21, 25, 25,
                    25, 34, 30, 32, 35, 37, 40, 42, 45, 48, 51, 54, 57, 60, 63, 66, 70, 74, 77, 81},
            {-1, 1, 1, 2, 2, 4, 4, 6, 6, 8, 8, 8, 10, 12, 16, 12, 17, 16, 18, 21, 20,
                    23, 23, 25, 27, 29, 34, 34, 35, 38, 40, 43, 45, 48, 51, 53, 56, 59, 62, 65, 68}};

    private final int version;
    private final int level;
    private final int size;
    private final boolean[][] modules;
    private final boolean[][] function;

    private QRCodeEncoder(int version, int level) {
        this.version = version;
        this.level = level;
        this.size = version * 4 + 17;
        this.modules = new boolean[size][size];
        this.function = new boolean[size][size];
    }

    /**
     * modules[y][x], true for a dark module.
     */
    static boolean[][] encode(String text) {
        return encode(text, LEVEL_M);
    }

    static boolean[][] encode(String text, int level) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int v = 1; v <= 40; v++) {
            int countBits = v <= 9 ? 8 : 16;
            int capacityBits = dataCodewords(v, level) * 8;
            if (4 + countBits + data.length * 8 <= capacityBits && data.length < (1 << countBits)) {
                QRCodeEncoder qr = new QRCodeEncoder(v, level);
                return qr.build(data, countBits);
            }
        }
        throw new IllegalArgumentException("text too long for a QR code: " + data.length + " bytes");
    }

    /**
     * function[y][x]: true where version's finder, timing, alignment, format and version
     * patterns sit, which hold no data.
     */
    static boolean[][] functionModules(int version) {
        QRCodeEncoder qr = new QRCodeEncoder(version, LEVEL_M);
        qr.drawFunctionPatterns();
        return qr.function;
    }

    /** Blocks of level and version: {number of blocks, EC codewords per block, all codewords}. */
    static int[] blockLayout(int version, int level) {
        return new int[]{BLOCKS[level][version], EC_PER_BLOCK[level][version], rawModules(version) / 8};
    }

    static boolean maskBit(int mask, int x, int y) {
        switch (mask) {
            case 0: return (x + y) % 2 == 0;
            case 1: return y % 2 == 0;
            case 2: return x % 3 == 0;
            case 3: return (x + y) % 3 == 0;
            case 4: return (x / 3 + y / 2) % 2 == 0;
            case 5: return x * y % 2 + x * y % 3 == 0;
            case 6: return (x * y % 2 + x * y % 3) % 2 == 0;
            default: return ((x + y) % 2 + x * y % 3) % 2 == 0;
        }
    }

    /** The 15 format bits (masked) of level and mask. */
    static int formatBits(int level, int mask) {
        int data = level << 3 | mask;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        return (data << 10 | rem) ^ 0x5412;
    }

    static int gfMul(int x, int y) {
        return gfMultiply(x, y);
    }

    private static int rawModules(int v) {
        int result = (16 * v + 128) * v + 64;
        if (v >= 2) {
            int align = v / 7 + 2;
            result -= (25 * align - 10) * align - 55;
            if (v >= 7) {
                result -= 36;
            }
        }
        return result;
    }

    private static int dataCodewords(int v, int level) {
        return rawModules(v) / 8 - EC_PER_BLOCK[level][v] * BLOCKS[level][v];
    }

    private boolean[][] build(byte[] data, int countBits) {
        // bit stream: mode 0100, length, bytes, terminator, padding
        int capacity = dataCodewords(version, level) * 8;
        BitBuffer bits = new BitBuffer();
        bits.append(4, 4);
        bits.append(data.length, countBits);
        for (byte b : data) {
            bits.append(b & 0xFF, 8);
        }
        bits.append(0, Math.min(4, capacity - bits.length));
        bits.append(0, (8 - bits.length % 8) % 8);
        for (int pad = 0xEC; bits.length < capacity; pad ^= 0xEC ^ 0x11) {
            bits.append(pad, 8);
        }
        byte[] codewords = interleave(bits.toBytes());

        drawFunctionPatterns();
        drawCodewords(codewords);
        int bestMask = 0;
        long bestPenalty = Long.MAX_VALUE;
        for (int mask = 0; mask < 8; mask++) {
            applyMask(mask);
            drawFormatBits(mask);
            long penalty = penalty();
            if (penalty < bestPenalty) {
                bestPenalty = penalty;
                bestMask = mask;
            }
            applyMask(mask);
        }
        applyMask(bestMask);
        drawFormatBits(bestMask);
        return modules;
    }

    // ---------------------------------------------------------------- error correction

    private byte[] interleave(byte[] data) {
        int blocks = BLOCKS[level][version];
        int ecLen = EC_PER_BLOCK[level][version];
        int raw = rawModules(version) / 8;
        int shortBlocks = blocks - raw % blocks;
        int shortLen = raw / blocks;
        byte[][] all = new byte[blocks][];
        byte[] generator = rsGenerator(ecLen);
        for (int i = 0, k = 0; i < blocks; i++) {
            int dataLen = shortLen - ecLen + (i < shortBlocks ? 0 : 1);
            byte[] block = new byte[dataLen];
            System.arraycopy(data, k, block, 0, dataLen);
            k += dataLen;
            byte[] ec = rsRemainder(block, generator);
            byte[] full = new byte[shortLen + 1];
            System.arraycopy(block, 0, full, 0, dataLen);
            // the short blocks leave a gap where the long blocks have their last data byte
            System.arraycopy(ec, 0, full, shortLen + 1 - ecLen, ecLen);
            all[i] = full;
        }
        byte[] result = new byte[raw];
        int n = 0;
        for (int j = 0; j < shortLen + 1; j++) {
            for (int i = 0; i < blocks; i++) {
                if (j != shortLen - ecLen || i >= shortBlocks) {
                    result[n++] = all[i][j];
                }
            }
        }
        return result;
    }

    private static int gfMultiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private static byte[] rsGenerator(int degree) {
        byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = (byte) gfMultiply(result[j] & 0xFF, root);
                if (j + 1 < degree) {
                    result[j] ^= result[j + 1];
                }
            }
            root = gfMultiply(root, 0x02);
        }
        return result;
    }

    private static byte[] rsRemainder(byte[] data, byte[] generator) {
        byte[] result = new byte[generator.length];
        for (byte b : data) {
            int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= gfMultiply(generator[i] & 0xFF, factor);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- patterns

    private void set(int x, int y, boolean dark) {
        modules[y][x] = dark;
        function[y][x] = true;
    }

    private void drawFunctionPatterns() {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        drawFinder(3, 3);
        drawFinder(size - 4, 3);
        drawFinder(3, size - 4);
        int[] align = alignmentPositions();
        for (int i = 0; i < align.length; i++) {
            for (int j = 0; j < align.length; j++) {
                boolean corner = (i == 0 && j == 0) || (i == 0 && j == align.length - 1) || (i == align.length - 1 && j == 0);
                if (!corner) {
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dx = -2; dx <= 2; dx++) {
                            set(align[i] + dx, align[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                        }
                    }
                }
            }
        }
        drawFormatBits(0);
        drawVersion();
    }

    private void drawFinder(int cx, int cy) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int x = cx + dx;
                int y = cy + dy;
                if (x >= 0 && x < size && y >= 0 && y < size) {
                    int d = Math.max(Math.abs(dx), Math.abs(dy));
                    set(x, y, d != 2 && d != 4);
                }
            }
        }
    }

    private int[] alignmentPositions() {
        if (version == 1) {
            return new int[0];
        }
        int count = version / 7 + 2;
        int step = (version == 32) ? 26 : (version * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
        int[] result = new int[count];
        result[0] = 6;
        for (int i = count - 1, pos = size - 7; i >= 1; i--, pos -= step) {
            result[i] = pos;
        }
        return result;
    }

    private void drawFormatBits(int mask) {
        int bits = formatBits(level, mask);
        for (int i = 0; i <= 5; i++) {
            set(8, i, bit(bits, i));
        }
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(8, size - 15 + i, bit(bits, i));
        }
        set(8, size - 8, true);
    }

    private void drawVersion() {
        if (version < 7) {
            return;
        }
        int rem = version;
        for (int i = 0; i < 12; i++) {
            rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
        }
        int bits = version << 12 | rem;
        for (int i = 0; i < 18; i++) {
            boolean b = bit(bits, i);
            int a = size - 11 + i % 3;
            int c = i / 3;
            set(a, c, b);
            set(c, a, b);
        }
    }

    private static boolean bit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    private void drawCodewords(byte[] data) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!function[y][x] && i < data.length * 8) {
                        modules[y][x] = bit(data[i >>> 3], 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    private void applyMask(int mask) {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                modules[y][x] ^= maskBit(mask, x, y) & !function[y][x];
            }
        }
    }

    private boolean at(int a, int b, boolean rows) {
        if (a < 0 || b < 0 || a >= size || b >= size) {
            return false;
        }
        return rows ? modules[a][b] : modules[b][a];
    }

    private long penalty() {
        long result = 0;
        boolean[] finder = {true, false, true, true, true, false, true};
        for (int pass = 0; pass < 2; pass++) {
            boolean rows = pass == 0;
            for (int a = 0; a < size; a++) {
                int run = 0;
                for (int b = 0; b < size; b++) {
                    run = (b > 0 && at(a, b, rows) == at(a, b - 1, rows)) ? run + 1 : 1;
                    if (run == 5) {
                        result += 3;
                    } else if (run > 5) {
                        result++;
                    }
                }
                for (int b = 0; b + 7 <= size; b++) {
                    boolean match = true;
                    for (int k = 0; k < 7 && match; k++) {
                        match = at(a, b + k, rows) == finder[k];
                    }
                    if (!match) {
                        continue;
                    }
                    boolean lightBefore = true;
                    boolean lightAfter = true;
                    for (int k = 1; k <= 4; k++) {
                        lightBefore &= !at(a, b - k, rows);
                        lightAfter &= !at(a, b + 6 + k, rows);
                    }
                    if (lightBefore || lightAfter) {
                        result += 40;
                    }
                }
            }
        }
        for (int y = 0; y < size - 1; y++) {
            for (int x = 0; x < size - 1; x++) {
                boolean c = modules[y][x];
                if (c == modules[y][x + 1] && c == modules[y + 1][x] && c == modules[y + 1][x + 1]) {
                    result += 3;
                }
            }
        }
        int dark = 0;
        for (boolean[] row : modules) {
            for (boolean m : row) {
                if (m) dark++;
            }
        }
        int total = size * size;
        result += Math.abs(dark * 20 - total * 10) / total * 10L;
        return result;
    }

    private static final class BitBuffer {
        private byte[] data = new byte[64];
        int length;

        void append(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                if (length / 8 >= data.length) {
                    data = java.util.Arrays.copyOf(data, data.length * 2);
                }
                if (((value >>> i) & 1) != 0) {
                    data[length / 8] |= (byte) (0x80 >>> (length % 8));
                }
                length++;
            }
        }

        byte[] toBytes() {
            return java.util.Arrays.copyOf(data, length / 8);
        }
    }
}
