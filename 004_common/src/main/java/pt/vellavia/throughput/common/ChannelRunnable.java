package pt.vellavia.throughput.common;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one client connection. It blocks on the shared lock until started, then connects and waits
 * for the channel to close.
 */
public class ChannelRunnable implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(ChannelRunnable.class);
    private final Object lock;
    private final Bootstrap bootstrap;
    private Boolean start = false;
    private final String host;
    private final Integer port;
    private volatile Boolean abort = false;
    private volatile ChannelFuture channelFuture;

    public ChannelRunnable(Object lock, Bootstrap bootstrap, String host, Integer port) {
        this.lock = lock;
        this.bootstrap = bootstrap;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            synchronized (lock) {
                // The loop re-checks start after every wakeup, so a notify that comes before
                // readyToStart does not begin the run.
                while (!start) {
                    lock.wait();
                }
            }
            // An abort set before release skips the connection entirely.
            if (abort) {
                return;
            }
            channelFuture = bootstrap.connect(host, port).sync();
            // An abort that came while connecting found no channel to close, so close it here.
            if (abort) channelFuture.channel().close();
            // Wait until the connection is closed.
            channelFuture.channel().closeFuture().sync();
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            LOG.error("Test was interrupted, invalidating results", ex);
            // An interrupted run invalidates every shared result, not only this thread's.
            ResultHolder.getResultHolder().invalidate();
        }
    }

    public void readyToStart() {
        start = true;
    }

    public void abort() {
        abort = true;
        // Before a connection exists only the flag takes effect: run then skips connecting, or
        // closes the channel once the connection it was making is up.
        if (channelFuture != null) {
            channelFuture.channel().close();
        }
    }

}
