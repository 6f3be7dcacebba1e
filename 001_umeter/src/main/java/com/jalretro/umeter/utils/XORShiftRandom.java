package com.jalretro.umeter.utils;

/**
 * @description Simple Random number generator
 *
 */
public class XORShiftRandom {

    /** The seed to use in next mutation. */
    private long last;

    // CHECKSTYLE: stop MagicNumber
    /**
     * Instanciate the generator with a default seed.
     */
    public XORShiftRandom() {
        this(System.currentTimeMillis());
    }

    /**
     * Instanciate the generator with the given seed.
     * @param seed initial seed
     */
    public XORShiftRandom(long seed) {
        last = seed;
    }

    /**
     * Generate next int.
     * @param max upper bound of the generated number
     * @return Next random int number.
     */
    public int nextInt(int max) {
        last ^= (last << 21);
        last ^= (last >>> 35);
        last ^= (last << 4);
        int out = (int)last % max;
        return (out < 0) ? -out : out;
    }

    public float nextfloat(float max) {
        int val = nextInt((int) (max*1000));
        return val/1000f;
    }
    // CHECKSTYLE: resume MagicNumber
}
