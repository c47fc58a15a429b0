/*
 * Encrypts text to uppercase hex and back with DES in ECB mode with PKCS5 padding, the text taken
 * as UTF-8. encrypt and decrypt build their ciphers through the same helper, so both sides must
 * use the same key string.
 */
package meltavex.utils.sdk.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 与服务器通讯及配置文件使用的 DES 编码；密文以十六进制文本表示，原样或 URL 编码提交都不变
 */
public class DES {
    public static final String DES_KEY_STRING = "mltvx_08";

    public static String encrypt(String data, String key) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF lifts a signed byte into 0..255, so the byte -1 prints as FF
            // rather than as a negative number.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // FF parses to 255, and the cast turns it back into byte -1, undoing the mask applied
            // in encrypt.
            bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
