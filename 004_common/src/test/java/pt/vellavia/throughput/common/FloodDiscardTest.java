package pt.vellavia.throughput.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A FloodHandler client streams to a DiscardHandler server over loopback, started through
 * ChannelRunnable as the program does.
 */
class FloodDiscardTest {

    private final EventLoopGroup group = new NioEventLoopGroup(2);
    private final BlockingQueue<Channel> accepted = new LinkedBlockingQueue<>();
    private final Object lock = new Object();
    private int port;

    @BeforeEach
    void startDiscardServer() throws Exception {
        ResultHolder.getResultHolder().clear();
        Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        accepted.add(ch);
                        ch.pipeline().addLast(new DiscardHandler(10));
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        port = ((InetSocketAddress) server.localAddress()).getPort();
    }

    @AfterEach
    void stop() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        ResultHolder.getResultHolder().clear();
    }

    private ChannelRunnable startFlood(Thread[] thread, boolean resetOnClose) {
        Bootstrap b = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new FloodHandler(1));
                    }
                });
        if (resetOnClose) b.option(ChannelOption.SO_LINGER, 0);
        ChannelRunnable runnable = new ChannelRunnable(lock, b, "127.0.0.1", port);
        thread[0] = new Thread(runnable);
        thread[0].start();
        synchronized (lock) {
            runnable.readyToStart();
            lock.notifyAll();
        }
        return runnable;
    }

    @Test
    void floodToDiscardGivesPositiveRate() throws Exception {
        Thread[] t = new Thread[1];
        startFlood(t, false);
        t[0].join(15000);
        assertFalse(t[0].isAlive());
        // The discard side reports when it sees the close.
        accepted.poll(5, TimeUnit.SECONDS).closeFuture().await(5000);
        ResultHolder holder = ResultHolder.getResultHolder();
        assertTrue(holder.isValid());
        assertTrue(holder.getAndClearResult() > 0f);
    }

    @Test
    void interruptedStreamInvalidatesResults() throws Exception {
        ResultHolder.getResultHolder().setResult(500f);
        Thread[] t = new Thread[1];
        startFlood(t, false);
        accepted.poll(5, TimeUnit.SECONDS);
        t[0].interrupt();
        t[0].join(5000);
        assertFalse(ResultHolder.getResultHolder().isValid());
        assertEquals(0f, ResultHolder.getResultHolder().getResult());
    }

    @Test
    void resetStreamInvalidatesResults() throws Exception {
        ResultHolder.getResultHolder().setResult(500f);
        Thread[] t = new Thread[1];
        ChannelRunnable runnable = startFlood(t, true);
        Channel serverSide = accepted.poll(5, TimeUnit.SECONDS);
        Thread.sleep(500);
        runnable.abort();
        serverSide.closeFuture().await(5000);
        t[0].join(5000);
        assertFalse(ResultHolder.getResultHolder().isValid());
        assertEquals(0f, ResultHolder.getResultHolder().getResult());
    }
}
