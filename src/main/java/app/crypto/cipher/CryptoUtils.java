/*
 * Static helpers for a hybrid encryption scheme. They encrypt a string with RSA under a Base64
 * X.509 public key and encrypt bytes with AES-CTR. They also generate random key material as ints
 * in 0..255, wrapped in KeyHolder and IntToBytes.
 */
package app.crypto.cipher;

import app.crypto.model.IntToBytes;
import app.crypto.model.KeyHolder;

import app.exception.CryptoException;
import app.util.Logger;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Parses the key, then encrypts the whole string as a single RSA block with PKCS#1 v1.5
     * padding. The platform-default (UTF-8 on Android) bytes must therefore fit within the modulus
     * size minus 11 bytes, or doFinal throws IllegalBlockSizeException. The result is Base64 on
     * one line.
     */
    public static String encryptWithPublicKey(String dataToEncrypt, String publicKeyStringS)
            throws CryptoException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        PublicKey publicKey = null;

        try {

            // Strip the PEM header and footer if present
            String publicKeyString = publicKeyStringS;
            if (publicKeyString.contains("-----BEGIN PUBLIC KEY-----") ||
                    publicKeyString.contains("-----END PUBLIC KEY-----")) {
                publicKeyString =
                        publicKeyString
                                .replace("-----BEGIN PUBLIC KEY-----", "")
                                .replace("-----END PUBLIC KEY-----", "");
            }

            // Base64.decode throws IllegalArgumentException on malformed input. That exception is
            // not one of those caught below, so it propagates to the caller.
            byte[] publicBytes = Base64.decode(publicKeyString, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);

        } catch (NoSuchAlgorithmException | InvalidKeySpecException nsaex) {
            Logger.log("a", nsaex.getMessage());
        }

        // A key that failed to parse leaves publicKey null, and the exception already logged is
        // turned into this CryptoException.
        if (publicKey == null)
            throw new CryptoException("Invalid public key format.");

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] dataBytes = cipher.doFinal(dataToEncrypt.getBytes());
        return Base64.encodeToString(dataBytes, Base64.NO_WRAP);
    }

    /**
     * The value lies in 0..255 and lands in the last four bytes of the 16-byte block that
     * IntToBytes.toBytes builds. For example, 200 gives bytes 12..15 = 00 00 00 C8, with bytes
     * 0..11 zero.
     */
    public static IntToBytes randomIntToBytes() {
        return new IntToBytes(new SecureRandom().nextInt(256));
    }

    public static byte[] aesCtrEncrypt(byte[] plain, byte[] key, byte[] iv) throws
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // CTR with no padding returns exactly as many bytes as plain holds. The key must be 16, 24
        // or 32 bytes and iv 16 bytes, or init throws.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        SecretKeySpec skeySpec = new SecretKeySpec(key, 0, key.length, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    public static KeyHolder randomKeyHolder() {

        int key[] = new int[16];
        SecureRandom rand = new SecureRandom();
        for (int i = 0; i < 16; i++)
            key[i] = rand.nextInt(256);

        return new KeyHolder(key);
    }
}
