/*
 * Sends the same random buffer over and over as fast as the channel takes it, and measures the
 * send rate. Each write's listener starts the next write, so only one write is pending at a time.
 * Writes in the first 3000 ms after activation are not counted. After durationMillis of counted
 * writes, the listener stops, closes the channel and publishes the rate in Kbps to the shared
 * ResultHolder. An exception or a failed write ends the flood, and an exception also invalidates
 * the shared results.
 */
package pt.vellavia.throughput.common;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FloodHandler extends SimpleChannelInboundHandler<Object> {

  private static final Logger LOG = LoggerFactory.getLogger(FloodHandler.class);
  private static Long IGNORE_MS = 3000L;
  private Integer buffersize;
  private ByteBuf content;
  private final Long durationMillis;
  private Long start;
  private Long sent;
  private boolean sendMore = true;
  private ByteBuf pattern;
  private Long realstart = null;
  long counter;

  public FloodHandler(Integer durationSec) {
    super();
    this.durationMillis = durationSec * 1000L;
    //allocating a pattern to use
    this.pattern = SimpleBufferGenerator.getInstance().getBuf();
  }

  public FloodHandler() {
    this.durationMillis = 10000L;
    this.pattern = SimpleBufferGenerator.getInstance().getBuf();
  }

  @Override
  public void channelActive(ChannelHandlerContext ctx) {
    LOG.info("Connection active, starting flood (ignoring for {} ms)", IGNORE_MS);
    this.buffersize = pattern.readableBytes();
    // The shared pattern is copied into a buffer from the channel's allocator and this handler's
    // reference to the pattern is released, so content belongs to this handler alone and is
    // released on inactive.
    this.content = ctx.alloc().buffer(buffersize).writeBytes(pattern);
    pattern.release();
    pattern = null;
    //pattern has been copied into content so it is no longer needed
    this.sent = 0L;
    realstart = System.currentTimeMillis();
    generateTraffic(ctx.channel());
    ctx.fireChannelActive();
  }

  @Override
  public void channelInactive(ChannelHandlerContext ctx) {
    content.release();
    ctx.fireChannelInactive();
  }

  @Override
  public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
    //do nothing
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    LOG.error(null, cause);
    ctx.close();
    ResultHolder.getResultHolder().invalidate();
  }

  protected void generateTraffic(Channel chan) {
    if (!sendMore) {
      return;
    }
    // retainedDuplicate shares content's bytes with separate indexes and an extra reference, which
    // the write releases, so content stays readable and alive for the next write.
    chan.writeAndFlush(content.retainedDuplicate()).addListener(trafficGenerator);
  }

  protected final ChannelFutureListener trafficGenerator = new ChannelFutureListener() {
    @Override
    public void operationComplete(ChannelFuture future) {
      if (future.isSuccess()) {
          Long now = System.currentTimeMillis();
          if (realstart + IGNORE_MS > now) {
            generateTraffic(future.channel());
            return;
          }
          else if (start == null) {
            LOG.debug("First packet not ignored");
            start = now;
          }
          // Bytes are counted per completed write of buffersize, for example 28,720 per write.
          sent += buffersize;
          if (now < start + durationMillis) {
            generateTraffic(future.channel());
          } else {
            sendMore = false;
            Float seconds = ((float) (now - start)) / 1000f;
            // Example: 2,872,000 bytes in 10 s gives 2872/10*8 = 2297.6 Kbps.
            Float result = (sent / 1000f) / seconds * 8;
            future.addListener(ChannelFutureListener.CLOSE);
            LOG.info("{} bytes transferred in {}s at {}Kbps",
                    sent, seconds, result);
            ResultHolder.getResultHolder().setResult(result);
          }
      } else {
        LOG.error(null, future.cause());
        future.channel().close();
      }
    }
  };
}
