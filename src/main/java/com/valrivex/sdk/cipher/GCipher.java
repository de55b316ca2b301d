/*
 * Process-wide hybrid encryptor; setPublicKey must be given a one-line PEM key before cipher is
 * called. cipher encrypts the data with AES-CTR under a fresh random key and IV. It then
 * RSA-encrypts a JSON payload holding that key's ints and the IV's int. Both results reach the
 * callback on the calling thread before cipher returns.
 */
package com.valrivex.sdk.cipher;

import app.crypto.cipher.CryptoUtils;
import app.crypto.model.CipherPayload;
import app.crypto.model.IntToBytes;
import app.crypto.model.KeyHolder;

import app.exception.CryptoException;
import app.util.BytesEncoder;
import app.util.Logger;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valrivex.sdk.cipher.models.CipherResult;
import com.valrivex.sdk.cipher.utils.ResponseCallback;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class GCipher {
    /**
     * Set once by getInstance through double-checked locking. volatile makes the fully built
     * object visible to other threads.
     */
    public static volatile GCipher instance;

    public String publicKey = null;

    public final void validatePublicKey() throws CryptoException {
        if (publicKey == null || publicKey.isEmpty())
            throw new CryptoException("Public key not set.");

        // matches() needs the whole string to fit the pattern, and without DOTALL '.' stops at
        // line breaks. The Base64 body must therefore sit on one line between the markers.
        Pattern patron = Pattern.compile("(-----BEGIN PUBLIC KEY-----)(.*)(-----END PUBLIC KEY-----)");

        if (!patron.matcher(publicKey).matches())
            throw new CryptoException("Invalid public key format.");
    }

    @Keep
    public void cipher(String data, ResponseCallback<CipherResult> callback) {

        try {

            validatePublicKey();

            KeyHolder randomKeyHolder = CryptoUtils.randomKeyHolder();

            byte[] key = randomKeyHolder.toBytes();
            IntToBytes intToBytes = CryptoUtils.randomIntToBytes();
            byte[] iv = intToBytes.toBytes();
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            byte[] encryptedContent =
                    CryptoUtils.aesCtrEncrypt(data.getBytes(), key, iv);

            // Despite its name, this holds the encoded AES ciphertext of data, not a key.
            String symmetricKey = BytesEncoder.encode(encryptedContent);

            CipherPayload cipherPayload = new CipherPayload();
            cipherPayload.key = randomKeyHolder.key;
            cipherPayload.value = intToBytes.value;

            String encryptedData =
                    CryptoUtils.encryptWithPublicKey(gson.toJson(cipherPayload), publicKey);

            // CipherResult stores its first argument in key and its second in data. getKey
            // therefore returns the RSA-encrypted payload, and getData returns the encoded
            // ciphertext.
            callback.onSuccess(new CipherResult(encryptedData, symmetricKey));

        } catch (NoSuchPaddingException nspex) {
            Logger.log("GCipher", nspex.getMessage());
            callback.onError(nspex.getMessage());
        } catch (NoSuchAlgorithmException nsaex) {
            Logger.log("GCipher", nsaex.getMessage());
            callback.onError(nsaex.getMessage());
        } catch (InvalidAlgorithmParameterException iapex) {
            Logger.log("GCipher", iapex.getMessage());
            callback.onError(iapex.getMessage());
        } catch (InvalidKeyException ikex) {
            Logger.log("GCipher", ikex.getMessage());
            callback.onError(ikex.getMessage());
        } catch (BadPaddingException bpex) {
            Logger.log("GCipher", bpex.getMessage());
            callback.onError(bpex.getMessage());
        } catch (IllegalBlockSizeException ibsex) {
            Logger.log("GCipher", ibsex.getMessage());
            callback.onError(ibsex.getMessage());
        } catch (Exception ex) {
            // Reached by CryptoException from validation or key parsing and by any runtime error.
            // If callback.onSuccess itself throws, onError is called as well.
            Logger.log("GCipher", ex.getMessage());
            callback.onError(ex.getMessage());
        }
    }

    @Keep
    public void enableLogs() {
        // Sets a static flag on Logger, so it affects all logging through that class, not just
        // this instance.
        Logger.enabled = true;
    }

    @Keep
    public static GCipher getInstance() {

        if (instance == null) {
            synchronized (GCipher.class) {
                if (instance == null) {
                    instance = new GCipher();
                }
            }
        }

        return instance;
    }

    @Keep
    public void setPublicKey(String pubKey) {
        publicKey = pubKey;
    }
}
