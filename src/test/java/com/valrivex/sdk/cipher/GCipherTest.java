package com.valrivex.sdk.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.crypto.model.CipherPayload;

import com.google.gson.Gson;
import com.valrivex.sdk.cipher.models.CipherResult;
import com.valrivex.sdk.cipher.utils.ResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Round trip of GCipher.cipher: the RSA part is opened with the private key, and the key and
 * counter it carries must decrypt the AES-CTR part back to the input.
 */
@RunWith(RobolectricTestRunner.class)
public class GCipherTest {

    // Collects what the callback receives; cipher calls it before returning.
    static class Capture implements ResponseCallback<CipherResult> {
        CipherResult result;
        String error;

        @Override
        public void onSuccess(CipherResult data) {
            result = data;
        }

        @Override
        public void onError(String error) {
            this.error = error;
        }
    }

    @Test
    public void cipherDecryptsBackToInput() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();

        GCipher gCipher = new GCipher();
        // One line between the markers, as validatePublicKey requires.
        gCipher.setPublicKey("-----BEGIN PUBLIC KEY-----"
                + Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())
                + "-----END PUBLIC KEY-----");

        String input = "{\"encuesta\":\"abc\",\"respuesta\":\"42\"}";
        Capture capture = new Capture();
        gCipher.cipher(input, capture);
        assertNull(capture.error);

        // RSA part -> JSON {"key":[16 ints],"value":int}
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String json = new String(rsa.doFinal(Base64.getDecoder().decode(capture.result.getKey())));
        CipherPayload payload = new Gson().fromJson(json, CipherPayload.class);

        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) payload.key[i];
        }
        // The counter sits big-endian in the last four bytes of a zero IV.
        byte[] iv = ByteBuffer.allocate(16).putInt(12, payload.value).array();

        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = aes.doFinal(Base64.getDecoder().decode(capture.result.getData()));

        assertEquals(input, new String(plain));
    }

    @Test
    public void cipherWithoutPublicKeyReportsError() {
        Capture capture = new Capture();
        new GCipher().cipher("data", capture);

        assertNull(capture.result);
        assertEquals("Public key not set.", capture.error);
    }
}
