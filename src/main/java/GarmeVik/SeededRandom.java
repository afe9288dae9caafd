/*
 * Keeps three int keys that mix updates one byte at a time. seed sets the keys to fixed start
 * values and then mixes in the seed bytes. nextByte derives a byte from key2 without changing any
 * key, so it returns the same byte until mix is called again.
 */
package GarmeVik;

class SeededRandom {
    private int key0;
    private int key1;
    private int key2;

    public SeededRandom() {
        key0 = key1 = key2 = 0;
    }

    public SeededRandom(byte[] seed) {
        key0 = key1 = key2 = 0;
        seed(seed);
    }

    // Resets the three keys to their fixed start values and mixes in the seed.
    public void seed(byte[] seed) {
        this.key0 = 305419896;
        this.key1 = 591751049;
        this.key2 = 878082192;
        mixAll(seed);
    }

    public byte nextByte() {
        int temp = this.key2 & 0xFFFF | 0x2;
        // Takes the low 16 bits of key2 with bit 1 set, multiplies, shifts right by 8, and keeps
        // the low 8 bits through the byte cast.
        return (byte) (temp * (temp ^ 0x1) >> 8);
    }

    public void mix(byte i) {
        this.key0 = ChecksumUtil.update(this.key0, i);
        this.key1 += this.key0 & 0xFF;
        this.key1 = this.key1 * 134775813 + 1;
        this.key2 = ChecksumUtil.update(this.key2, (byte) (this.key1 >> 24));
    }

    public void mixAll(byte[] input) {
        for (int i = 0; i < input.length; i++)
            mix(input[i]);
    }


}
