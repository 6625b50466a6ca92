/*
 * Checks that WalletAPI.getChannel reads the channel from an APK Signing Block. apk builds a
 * minimal zip in memory, inserts a signing block between the last local entry and the central
 * directory, and shifts the end record's central-directory offset by the block's size. channelOf
 * points the application's sourceDir at that file before calling getChannel.
 */
package org.elverex.imtoken.walletapi;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.elverex.imtoken.MainApplication;
import org.elverex.imtoken.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /** An APK (zip) with an APK Signing Block of these ID-value pairs before its central directory. */
    private static File apk(Object... idsAndValues) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[]{1, 2, 3});
        }
        byte[] z = zip.toByteArray();
        // Each pair is written as an 8-byte length (4 for the id plus the value bytes), a 4-byte
        // id and the value; all pairs together must fit in 1024 bytes.
        ByteBuffer pairs = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < idsAndValues.length; i += 2) {
            byte[] value = ((String) idsAndValues[i + 1]).getBytes(StandardCharsets.UTF_8);
            pairs.putLong(4 + value.length).putInt((Integer) idsAndValues[i]).put(value);
        }
        // The block is a size field, the pairs, the size again and the 16-byte magic; the size
        // excludes the first size field. Here the pairs take 21 + 34 = 55 bytes, giving a size of
        // 79 and a block of 87 bytes.
        ByteBuffer block = ByteBuffer.allocate(pairs.position() + 32).order(ByteOrder.LITTLE_ENDIAN);
        long size = pairs.position() + 24;
        block.putLong(size).put(pairs.array(), 0, pairs.position()).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The end record is the last 22 bytes because no archive comment was written; slice shares
        // z, so patching the offset at byte 16 changes z itself.
        ByteBuffer eocd = ByteBuffer.wrap(z, z.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cd = eocd.getInt(16);
        eocd.putInt(16, cd + block.capacity());
        File file = File.createTempFile("app", ".apk");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Local entry, then the block, then the central directory and patched end record;
            // local header offsets stay valid because nothing before cd moves.
            out.write(z, 0, cd);
            out.write(block.array());
            out.write(z, cd, z.length - cd);
        }
        return file;
    }

    private static Object channelOf(File apk) {
        MainApplication.getsInstance().getApplicationInfo().sourceDir = apk.getPath();
        return TestHost.call(TestHost.module(WalletAPI.class), "getChannel");
    }

    @Test
    public void readsTheChannelFromTheSigningBlock() throws Exception {
        // Only the JSON of the 0x71777777 pair carries the channel; the other pair must not affect
        // the result.
        assertEquals("store-42", channelOf(apk(0x7109871a, "signature", 0x71777777, "{\"channel\":\"store-42\"}")));
    }
}
