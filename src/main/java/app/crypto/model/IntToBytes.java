package app.crypto.model;

/**
 * Holds an int and lays it out as a 16-byte block whose first twelve bytes are always zero.
 */
public class IntToBytes {

    public int value;

    // Big-endian bytes of value, placed in the last four bytes of a 16-byte block
    public byte[] toBytes() {

        byte[] data = new byte[16];

        int value2 = value;
        byte[] result = new byte[4];
        result[0] = (byte) (value2 >> 24);
        result[1] = (byte) (value2 >> 16);
        result[2] = (byte) (value2 >> 8);
        result[3] = (byte) (value2);

        int ii = 3;
        // Copies result[3..0] into data[15..12]. For value 258 the block ends in 00 00 01 02.
        for (int i = 15; ii >= 0; i--) {
            data[i] = result[ii];
            ii--;
        }

        return data;
    }

    public IntToBytes(int value) {
        this.value = value;
    }
}
