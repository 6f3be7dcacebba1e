/*
 * Opens a TCP connection to the given host on port 7658, turns each chunk it reads into a string
 * and passes it to a RemoteIPListener through RemoteIPClientHandler. start() blocks the calling
 * thread until the channel closes, so stop() has to run on another thread. The two threads share
 * the volatile isRunning flag and the future field. Each call to start() builds its own event loop
 * group and shuts it down when it leaves.
 */
package com.jalretro.umeter.network.remoteip;

import com.google.common.base.Preconditions;
import com.jalretro.umeter.network.NetworkClient;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteIPClient implements NetworkClient {

    private static final Logger logger = LoggerFactory.getLogger(RemoteIPClient.class.getName());
    private final String remoteHost;
    private Bootstrap bootstrap;
    /**
     * Assigned by start() once the connect is issued; stop() disconnects and closes through this
     * future's channel.
     */
    private volatile ChannelFuture future;
    private final RemoteIPListener listener;
    private volatile boolean isRunning = false;

    /**
     *
     * @param remoteHost the host to connect
     * @param listener an RemoteIPListener instance
     */
    public RemoteIPClient(final String remoteHost, final RemoteIPListener listener) {

        Preconditions.checkNotNull(remoteHost);
        Preconditions.checkNotNull(listener);

        this.remoteHost = remoteHost;
        this.listener = listener;
    }

    @Override
    public void start() {

        logger.info("Starting Remote IP client\u00a0[remote: {}]..", remoteHost);

        // This group belongs to this call only; the finally block shuts it down whether the wait
        // ends normally or by interrupt.
        final EventLoopGroup group = new NioEventLoopGroup();
        try {
            bootstrap = new Bootstrap();
            bootstrap.group(group).channel(NioSocketChannel.class).
                    handler(new ChannelInitializer<SocketChannel>() {

                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {

                            ChannelPipeline p = ch.pipeline();

                            // Raises a write timeout on the channel if a write takes longer than
                            // 30 seconds; reads have no timeout.
                            p.addLast(new WriteTimeoutHandler(30));
                            // StringDecoder decodes whatever bytes each read delivers and does no
                            // message framing, so one logical message may reach the listener in
                            // several pieces.
                            p.addLast("decode", new StringDecoder());
                            p.addLast("handler", new RemoteIPClientHandler(listener));

                        }
                    });

            // stop() does nothing until this flag is set and the future below assigned, and the
            // finally block clears the flag again.
            isRunning = true;

            future = bootstrap.connect(new InetSocketAddress(remoteHost, 7658));

            // Blocks until the channel closes, whether through stop(), the handler's
            // exceptionCaught or the remote end.
            future.channel().closeFuture().sync();

        } catch (InterruptedException ex) {
            logger.error("Task interrupted", ex);

            // Restores the interrupt status so code further up the call chain can still see it.
            Thread.currentThread().interrupt();
            return;
        } finally {
            isRunning = false;
            group.shutdownGracefully();
        }
    }

    @Override
    public void stop() {

        // Returns quietly if start() has not reached the connect yet or has already finished.
        if (!isRunning || future == null) {
            return;
        }

        // Both waits ignore interrupts, so stop() returns only after disconnect and close
        // complete; the close also releases the sync() in start().
        future.channel().disconnect().awaitUninterruptibly();
        future.channel().close().awaitUninterruptibly();
    }

}
