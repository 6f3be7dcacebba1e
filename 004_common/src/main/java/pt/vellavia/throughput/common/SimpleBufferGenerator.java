/*
 * Builds 28,720-byte buffers of pseudo-random ints for flood traffic, held by a lazily created
 * singleton. Each getBuf call regenerates the buffer, releases the previous one and hands out a
 * retained duplicate, so each caller holds one reference and must release it.
 */
package pt.vellavia.throughput.common;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class SimpleBufferGenerator {

    private final static int BUFFER_SIZE = 28_720;

    private SimpleBufferGenerator() {
    }

    private static class LazyHolder {
        private static final SimpleBufferGenerator INSTANCE = new SimpleBufferGenerator();
    }

    public static SimpleBufferGenerator getInstance() {
        return LazyHolder.INSTANCE;
    }


    private static final XORShiftRandom rng = new XORShiftRandom();

    private ByteBuf buf = null;

    public synchronized ByteBuf getBuf() {
        regenerate();
        return buf.retainedDuplicate();
    }

    private void regenerate() {
        ByteBuf generated = genBuf(BUFFER_SIZE);
        ByteBuf oldBuf = buf;
        buf = generated;
        if (oldBuf != null) {
            oldBuf.release();
        }
    }

    private ByteBuf genBuf(int size) {
        ByteBuf localBuf = Unpooled.buffer(size, size);
        // 28,720 is a multiple of 4, so writeInt fills the capacity exactly with 7,180 ints.
        while (localBuf.isWritable()) {
            localBuf.writeInt(rng.nextInt(Integer.MAX_VALUE));
        }
        return localBuf;
    }
}
