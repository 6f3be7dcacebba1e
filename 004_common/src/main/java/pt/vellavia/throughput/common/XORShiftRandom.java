/*
 * Xorshift pseudo-random generator over a 64-bit state, seeded from the clock unless a seed is
 * given.
 */
package pt.vellavia.throughput.common;

class XORShiftRandom {

  private long last;

  public XORShiftRandom() {
    this(System.currentTimeMillis());
  }

  public XORShiftRandom(long seed) {
    last = seed;
  }

  public int nextInt(int max) {
    last ^= (last << 21);
    last ^= (last >>> 35);
    last ^= (last << 4);
    // max must be positive, because zero throws ArithmeticException; negating a negative remainder
    // keeps results within 0 to max-1.
    int out = (int) last % max;
    return (out < 0) ? -out : out;
  }

  public float nextfloat(float max) {
    int val = this.nextInt((int) (max * 1000));
    return val / 1000f;
  }
}
