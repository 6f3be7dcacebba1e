/*
 * Last stage of the remote IP client pipeline. It forwards the text of each decoded message to the
 * listener. On any pipeline exception it logs the error and closes the channel, which lets the
 * blocked start() return.
 */
package com.jalretro.umeter.network.remoteip;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteIPClientHandler extends ChannelInboundHandlerAdapter {

    private static final Logger logger = LoggerFactory.getLogger(RemoteIPClientHandler.class);
    private final RemoteIPListener listener;

    public RemoteIPClientHandler(RemoteIPListener listener) {
        this.listener = listener;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {

        logger.error("Unexpected exception from downstream.", cause);

        ctx.channel().close();
        // The close is requested before the wrapped cause is rethrown, so the channel still goes
        // down.
        throw new Exception(cause);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        listener.handleRemoteIPReceived(msg.toString());
    }

}
