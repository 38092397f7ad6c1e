package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.CipherUtil;
import com.callalin.core.util.NXByteUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of Bolt messages (done by CipherUtil: AES-128-ECB with the common key or the key
 * derived from the npsn) and the hashes the SDK sends. Hex output is upper case.
 */
public class NXCrypto {
    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * @param privateKey the npsn the PRIVATE key is derived from
     * @return the encrypted bytes, the same bytes for NONE, null when encryption failed
     */
    public byte[] encrypt(byte[] data, NXToyCryptoType cryptoType, long privateKey) {
        return CipherUtil.Companion.encrypt(data, cryptoType.toNXPCryptoType(), privateKey);
    }

    /**
     * @param privateKey the npsn the PRIVATE key is derived from
     * @return the decrypted bytes, the same bytes for NONE, null when decryption failed
     */
    public byte[] decrypt(byte[] data, NXToyCryptoType cryptoType, long privateKey) {
        return CipherUtil.Companion.decrypt(data, cryptoType.toNXPCryptoType(), privateKey);
    }

    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
        return NXByteUtil.bytesToHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String sha512(byte[] data) {
        return digestToHexString("SHA-512", data);
    }

    /**
     * "" for null text.
     */
    public static String sha256HexString(String text) {
        if (text == null) {
            return "";
        }
        return digestToHexString("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String digestToHexString(String algorithm, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return NXByteUtil.bytesToHexString(digest.digest(data == null ? new byte[0] : data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }
}
