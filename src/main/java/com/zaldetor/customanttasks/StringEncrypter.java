package com.zaldetor.customanttasks;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values that configuration files hold encrypted: AES-128 (ECB, PKCS5 padding) with
 * the key below, the encrypted bytes in Base64. The README gives the openssl command that makes
 * such a value.
 *
 */
public class StringEncrypter {

    private static final String KEY_HEX = "19544d50e2b478c04fef306e66077c78";

    private StringEncrypter() {
    }

    /**
     * @param encrypted Base64 text of the AES-encrypted bytes
     * @return the plain text
     * @throws GeneralSecurityException when the text was not encrypted with this key
     */
    public static String decrypt(String encrypted) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(KEY_HEX), "AES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }

}
