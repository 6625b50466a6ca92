/* Stand-in, written for this project, for the channel reader of the APK packaging tool (not served): see README. */
package com.meituan.android.walle;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Reads the channel that the packaging tool writes into the APK Signing Block of the app's APK: the
 * ID-value pair with ID 0x71777777, whose value is a UTF-8 JSON object with "channel".
 */
public final class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int EOCD_MAGIC = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private WalleChannelReader() {
    }

    /** The channel of the app's APK; null when it carries none or cannot be read. */
    public static String getChannel(Context context) {
        String path = context.getApplicationInfo() != null ? context.getApplicationInfo().sourceDir : null;
        if (path == null) {
            path = context.getPackageCodePath();
        }
        try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
            byte[] value = findPair(apk, CHANNEL_ID);
            if (value == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
            return json.isNull("channel") ? null : json.getString("channel");
        } catch (Exception e) {
            return null;
        }
    }

    /** The value of the signing block's pair with the given ID, or null. */
    static byte[] findPair(RandomAccessFile apk, int id) throws IOException {
        // End of Central Directory: last record with the magic whose comment runs to the end of the file
        int tailLength = (int) Math.min(apk.length(), EOCD_SIZE + 0xffff);
        ByteBuffer tail = read(apk, apk.length() - tailLength, tailLength);
        long cdOffset = -1;
        for (int i = tailLength - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_MAGIC && (tail.getShort(i + 20) & 0xffff) == tailLength - i - EOCD_SIZE) {
                cdOffset = tail.getInt(i + 16) & 0xffffffffL;
                break;
            }
        }
        if (cdOffset < 32) {
            return null;
        }
        // the signing block ends right before the central directory: size (uint64) and magic
        ByteBuffer footer = read(apk, cdOffset - 24, 24);
        long size = footer.getLong(0);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        if (!java.util.Arrays.equals(magic, BLOCK_MAGIC) || size < 24 || size + 8 > cdOffset
                || size > Integer.MAX_VALUE) {
            return null;
        }
        long start = cdOffset - size - 8;
        ByteBuffer block = read(apk, start, (int) size - 16);
        if (block.getLong() != size) {
            return null;
        }
        // uint64-length-prefixed pairs of an ID (uint32) and its value
        while (block.remaining() >= 12) {
            long length = block.getLong();
            if (length < 4 || length > block.remaining()) {
                return null;
            }
            int pairId = block.getInt();
            byte[] value = new byte[(int) length - 4];
            block.get(value);
            if (pairId == id) {
                return value;
            }
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        if (offset < 0) {
            throw new IOException("bad offset");
        }
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
