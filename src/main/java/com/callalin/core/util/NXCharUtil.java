package com.callalin.core.util;

import android.text.GetChars;

import com.callalin.core_ktx.core.extensions.NXPGetCharsExtKt;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Char array helpers, for secrets such as passwords that should not live in Strings.
 */
public final class NXCharUtil {
    private NXCharUtil() {
    }

    /**
     * The characters of an edit field's text, without making a String of them.
     */
    public static char[] getChars(GetChars text) {
        return text == null ? new char[0] : NXPGetCharsExtKt.toCharArray(text);
    }

    /**
     * The UTF-8 bytes as characters. The decoder's work buffer is zero-filled afterwards.
     */
    public static char[] toCharArray(byte[] bytes) {
        if (bytes == null) {
            return new char[0];
        }
        CharBuffer charBuffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        char[] chars = Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit());
        Arrays.fill(charBuffer.array(), '\0');
        return chars;
    }

    public static boolean isNullOrEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    public static boolean isNotEmpty(char[] chars) {
        return !isNullOrEmpty(chars);
    }

    /**
     * Resolves backslash escapes (\n, \r, \t, \", \', \\, \/ and \\uXXXX) in text that came
     * escaped twice. An unknown or cut-off escape is kept as it is.
     */
    public static char[] unescape(char[] chars) {
        if (chars == null) {
            return new char[0];
        }
        StringBuilder builder = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c != '\\' || i + 1 >= chars.length) {
                builder.append(c);
                continue;
            }
            char next = chars[i + 1];
            switch (next) {
                case 'n': builder.append('\n'); i++; break;
                case 'r': builder.append('\r'); i++; break;
                case 't': builder.append('\t'); i++; break;
                case '"': builder.append('"'); i++; break;
                case '\'': builder.append('\''); i++; break;
                case '\\': builder.append('\\'); i++; break;
                case '/': builder.append('/'); i++; break;
                case 'u':
                    if (i + 5 < chars.length) {
                        try {
                            builder.append((char) Integer.parseInt(new String(chars, i + 2, 4), 16));
                            i += 5;
                            break;
                        } catch (NumberFormatException e) {
                            // kept as it is below
                        }
                    }
                    builder.append(c);
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        char[] result = new char[builder.length()];
        builder.getChars(0, builder.length(), result, 0);
        return result;
    }
}
