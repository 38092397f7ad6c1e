package com.callalin.core.util;

import android.util.Base64;

import com.callalin.core_ktx.core.extensions.NXPByteArrayExtKt;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte helpers; secrets kept in char arrays are turned into bytes without a String in between.
 */
public final class NXByteUtil {
    private NXByteUtil() {
    }

    /**
     * The UTF-8 bytes of the characters. The encoder's work buffer is zero-filled afterwards.
     */
    public static byte[] charArrayToBytes(char[] chars) {
        if (chars == null) {
            return new byte[0];
        }
        ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        Arrays.fill(byteBuffer.array(), (byte) 0);
        return bytes;
    }

    /**
     * Two upper-case hex digits per byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        return bytes == null ? "" : NXPByteArrayExtKt.toHexString(bytes);
    }

    /**
     * Decodes Base64 text; empty or invalid text gives an empty array.
     */
    public static byte[] base64Decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return new byte[0];
        }
        try {
            return Base64.decode(encoded, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
