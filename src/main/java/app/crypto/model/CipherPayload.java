package app.crypto.model;

/**
 * What GCipher RSA-encrypts, as Gson JSON: the AES key values and the counter value of the IV.
 */
public class CipherPayload {

    public int[] key;

    public int value;
}
