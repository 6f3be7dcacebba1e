/*
 * Receives inbound data, drops every buffer and measures the receive rate. The first packet starts
 * a 3 s warm-up whose bytes are not counted; after that, bytes are summed until the channel goes
 * inactive, and then the rate is published to the shared ResultHolder. Any error other than a read
 * timeout invalidates the shared results. A read timeout only closes the channel, so the count so
 * far is still reported.
 */
package pt.vellavia.throughput.common;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.ReadTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscardHandler extends ChannelInboundHandlerAdapter {
  private static final Logger LOG = LoggerFactory.getLogger(DiscardHandler.class);
  private static final Long IGNORE_MS = 3000L;
  private Long maxDurationMillis;
  private Boolean success = false;
  private Boolean isCompleted = true;
  private Long data;
  private Long lastReceived;
  private Long firstReceived = null;
  private Long realStart = null;

  public DiscardHandler(Integer maxDurationSec) {
    this.maxDurationMillis = maxDurationSec * 1000L;
  }

  /**
   * The default window is 15 s, measured after the 3000 ms warm-up, so the channel is closed about
   * 18 s after the first packet.
   */
  public DiscardHandler() {
    this.maxDurationMillis = 15000L;
  }

  @Override
  public void channelActive(ChannelHandlerContext ctx) {
    success = true;
    isCompleted = true;
    data = 0L;
    LOG.debug("Discarding handler: connection now active");
    ctx.fireChannelActive();
  }

  @Override
  public void channelInactive(ChannelHandlerContext ctx) {
    // Both timestamps are set only after two counted packets, so a connection that never got past
    // the warm-up reports nothing. Example: 1,250,000 bytes over 10 s gives 1,250,000/1000/10*8 =
    // 1000 Kbps.
    if (lastReceived != null && firstReceived != null && success) {
      Float seconds = ((float) (lastReceived - firstReceived)) / 1000f;
      Float result = (data / 1000f) / seconds * 8;
      LOG.info("{} bytes transferred in {}s at {}Kbps on thread {}",
              data, seconds, result, Thread.currentThread().getId());
      ResultHolder.getResultHolder().setResult(result);
    } else {
      LOG.debug("Results were invalidated: "+lastReceived+" | "+firstReceived+" | "+success);
    }
    ctx.fireChannelInactive();
  }

  @Override
  public void channelRead(ChannelHandlerContext ctx, Object msg) {
    ByteBuf msgBuf = (ByteBuf) msg;
    int size = msgBuf.readableBytes();
    // The buffer is released at once because this handler is its last consumer; only its size is
    // kept.
    msgBuf.release();
    Long now = System.currentTimeMillis();
    if (realStart == null) {
      realStart = now;
      LOG.debug("FIRST packet... start ignoring for {}", IGNORE_MS);
      return;
    }
    if (realStart + IGNORE_MS > now) {
      return;
    } else if (this.realStart + IGNORE_MS + this.maxDurationMillis < now) {
      ctx.close();
    }
    data += size;
    if (firstReceived == null) {
      firstReceived = now;
    } else {
      lastReceived = now;
    }
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    if (!(cause instanceof ReadTimeoutException)) {
      success = false;
      LOG.error("Caught exception on the discard handler", cause);
      ResultHolder.getResultHolder().invalidate();
      ctx.close();
    } else {
      isCompleted = false;
      LOG.error("Caught TIMEOUT exception on the discard handler. "
              + "However the test will not be invalidated and the results"
              + "until know will be reported. Cause: ", cause);
      ctx.close();
    }
  }

}
