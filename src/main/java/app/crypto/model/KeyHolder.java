package app.crypto.model;

/**
 * Holds the sixteen AES key values (0..255) and lays them out as the 16 key bytes.
 */
public class KeyHolder {

    public int[] key;

    // One byte per value, in order
    public byte[] toBytes() {

        byte[] data = new byte[16];

        for (int i = 0; i < 16; i++) {
            data[i] = (byte) key[i];
        }

        return data;
    }

    public KeyHolder(int[] key) {
        this.key = key;
    }
}
