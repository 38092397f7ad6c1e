// Stand-in for the game's servers: the Bolt cipher, done on the server side the way the SDK does it on the wire.
package standin;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/ECB/PKCS5 as the SDK's CipherUtil does it. The keys are the ones the SDK's code holds: COMMON is its hex
 * literal read by the same hex rule (a non-hex character counts as 0), NXCOMSIGNUP its literal's bytes, PRIVATE the
 * key made from the request's npsn. The literals are read from the SDK's class when it is on the class path.
 */
final class BoltCrypto {
    enum Type { NONE, COMMON, PRIVATE, NXCOMSIGNUP }

    private static final String CIPHER_UTIL = "com.callalin.core.util.CipherUtil";

    private BoltCrypto() {
    }

    /** What the SDK does when it decrypts with this type: the server encrypts its answers this way. */
    static byte[] encryptFor(Type clientDecryptType, byte[] plain, long npsn) throws Exception {
        switch (clientDecryptType) {
            case COMMON: return aes(Cipher.ENCRYPT_MODE, commonKey(), plain);
            case PRIVATE: return aes(Cipher.ENCRYPT_MODE, privateKey(npsn), plain);
            case NXCOMSIGNUP: return aes(Cipher.ENCRYPT_MODE, signUpKey(), plain);
            default: return plain;
        }
    }

    /** Undoes what the SDK does when it encrypts with this type (its NXCOMSIGNUP encryption sends plain bytes). */
    static byte[] decryptFrom(Type clientEncryptType, byte[] data, long npsn) throws Exception {
        switch (clientEncryptType) {
            case COMMON: return aes(Cipher.DECRYPT_MODE, commonKey(), data);
            case PRIVATE: return aes(Cipher.DECRYPT_MODE, privateKey(npsn), data);
            default: return data;
        }
    }

    /** The per-user key: the npsn as 19 digits; digits 4.. encrypted with digits 3.. as the key. */
    static byte[] privateKey(long npsn) throws Exception {
        String digits = String.format(Locale.ENGLISH, "%019d", npsn);
        return aes(Cipher.ENCRYPT_MODE, digits.substring(3).getBytes(), digits.substring(4).getBytes());
    }

    static byte[] commonKey() {
        return hexToBytes(sdkLiteral("COMMON_AES_KEY", "COMMON_AES_KEY_HEX_PLACEHOLDER"));
    }

    static byte[] signUpKey() {
        return sdkLiteral("NXCOM_SIGNUP_AES_KEY", "NXCOM_SIGNUP_AES_KEY_PLACEHOLDER").getBytes();
    }

    /** The key literal of the SDK's CipherUtil; outside the SDK's class path, the same literal as written there. */
    private static String sdkLiteral(String fieldName, String asWrittenInTheSdk) {
        try {
            Field field = Class.forName(CIPHER_UTIL).getDeclaredField(fieldName);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return asWrittenInTheSdk;
        }
    }

    /** Up to 16 key bytes, zero-padded, as CipherUtil.cipherWithAES128 uses them. */
    static byte[] aes(int mode, byte[] keyBytes, byte[] data) throws Exception {
        byte[] key = new byte[16];
        System.arraycopy(keyBytes, 0, key, 0, Math.min(keyBytes.length, 16));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /** The SDK's hex rule: two characters a byte, a non-hex character counts as 0. */
    static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            bytes[i / 2] = (byte) (((high < 0 ? 0 : high) << 4) | (low < 0 ? 0 : low));
        }
        return bytes;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) builder.append(String.format(Locale.ENGLISH, "%02X", b));
        return builder.toString();
    }

    static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
