/*
 * STAND-IN (stubs module): a local test double of the QoS service, not product code.
 * Starts the whole stand-in in one process (stop it with Ctrl-C), all on 127.0.0.1:
 *   HTTP 80    REST service (/qos/rest), portal pages (/portal), test pages, RIPE-style /search,
 *              and the stand-in's own controls (/stub/config, /stub/outbox)
 *   TCP 7655   upload: discards what the client floods        TCP 7656  download: floods the client
 *   UDP 7657   echoes each 8-byte probe unchanged              TCP 7658  writes the client's address ("/127.0.0.1")
 *   SMTP 2525  GreenMail; every e-mail the stand-in sends arrives there and is printed
 * Settings (system properties, switchable at runtime through GET /stub/config?name=value&...):
 *   stub.loopbackIsp   EXTERNAL | ANACOM_FIXED | ANACOM_MOBILE (which ranges.csv row 127.0.0.1 maps to; EXTERNAL)
 *   stub.termsVersion  terms version of GET /qos/rest/terms (001's termsAndConditionsVersion + 1)
 *   stub.latestVersion version of GET /qos/rest/update (001's version)
 *   stub.availability  status of GET /qos/rest/availability (200)
 * Run: mvn -q -o -pl stubs exec:java   (from the repository root, after installing 004/002/003)
 */
package pt.vellavia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import pt.vellavia.throughput.common.DiscardHandler;
import pt.vellavia.throughput.common.FloodHandler;

public final class StubMain {

    static final String[] LOOPBACK = {"EXTERNAL", "ANACOM_FIXED", "ANACOM_MOBILE"};
    private static final InetAddress HOST = InetAddress.getLoopbackAddress();

    public static void main(String[] args) throws Exception {
        Properties env = new Properties();
        for (String p : new String[] {"001_umeter/src/main/resources/environment.properties", "../001_umeter/src/main/resources/environment.properties"}) {
            if (Files.exists(Path.of(p))) {
                try (InputStream in = Files.newInputStream(Path.of(p))) {
                    env.load(in);
                }
                break;
            }
        }
        StubState state = new StubState(loopback(System.getProperty("stub.loopbackIsp", "EXTERNAL")),
                Long.getLong("stub.termsVersion", Long.parseLong(env.getProperty("termsAndConditionsVersion", "1").trim()) + 1),
                Long.getLong("stub.latestVersion", Long.parseLong(env.getProperty("version", "100").trim())));
        state.availability = Integer.getInteger("stub.availability", 200);
        MailSink mail = new MailSink(Integer.getInteger("stub.smtpPort", 2525));

        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, Integer.getInteger("stub.httpPort", 80)), 64);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext(RestApi.ROOT, new RestApi(state, mail));
        http.createContext("/", new WebPages(state));
        http.createContext("/stub/", ex -> control(ex, state, mail));
        http.start();

        EventLoopGroup boss = new NioEventLoopGroup(1), workers = new NioEventLoopGroup();
        tcp(boss, workers, 7655, () -> new DiscardHandler(60));
        tcp(boss, workers, 7656, () -> new FloodHandler(10));
        tcp(boss, workers, 7658, () -> new ChannelInboundHandlerAdapter() {
            @Override
            public void channelActive(ChannelHandlerContext ctx) {
                String address = "/" + ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress();
                ctx.writeAndFlush(Unpooled.copiedBuffer(address, StandardCharsets.US_ASCII)).addListener(ChannelFutureListener.CLOSE);
            }
        });
        new Bootstrap().group(workers).channel(NioDatagramChannel.class).handler(new SimpleChannelInboundHandler<DatagramPacket>() {
            @Override
            protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket probe) {
                ctx.writeAndFlush(new DatagramPacket(probe.content().retain(), probe.sender()));
            }
        }).bind(HOST, 7657).sync();

        System.out.println("[stub] stand-in ready on " + HOST.getHostAddress() + ": HTTP " + http.getAddress().getPort()
                + ", TCP 7655/7656/7658, UDP 7657, SMTP " + Integer.getInteger("stub.smtpPort", 2525) + "; settings " + settings(state));
        Thread.currentThread().join();
    }

    private static void tcp(EventLoopGroup boss, EventLoopGroup workers, int port, Supplier<ChannelHandler> handler) throws InterruptedException {
        new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(handler.get());
                    }
                }).bind(HOST, port).sync();
    }

    private static String loopback(String value) {
        for (String v : LOOPBACK) if (v.equalsIgnoreCase(value)) return v;
        throw new IllegalArgumentException("loopbackIsp must be one of EXTERNAL, ANACOM_FIXED, ANACOM_MOBILE: " + value);
    }

    private static String settings(StubState s) {
        Map<String, Object> m = new TreeMap<>();
        m.put("loopbackIsp", s.loopbackIsp);
        m.put("termsVersion", s.termsVersion);
        m.put("latestVersion", s.latestVersion);
        m.put("availability", s.availability);
        return new com.google.gson.Gson().toJson(m);
    }

    /** GET /stub/config?loopbackIsp=..&termsVersion=..&latestVersion=..&availability=.. and GET /stub/outbox[?to=address]. */
    private static void control(HttpExchange ex, StubState s, MailSink mail) throws IOException {
        try {
            Call c = new Call(ex);
            if (c.path.equals("/stub/config")) {
                try {
                    if (c.q("loopbackIsp") != null) s.loopbackIsp = loopback(c.q("loopbackIsp"));
                    if (c.q("termsVersion") != null) s.termsVersion = Long.parseLong(c.q("termsVersion"));
                    if (c.q("latestVersion") != null) s.latestVersion = Long.parseLong(c.q("latestVersion"));
                    if (c.q("availability") != null) s.availability = Integer.parseInt(c.q("availability"));
                } catch (IllegalArgumentException e) {
                    c.send(400, "text/plain; charset=utf-8", (e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (!c.query.isEmpty()) System.out.println("[stub] settings " + settings(s));
                c.send(200, "application/json", settings(s).getBytes(StandardCharsets.UTF_8));
            } else if (c.path.equals("/stub/outbox")) {
                c.send(200, "text/plain; charset=utf-8", mail.outbox(c.q("to")).getBytes(StandardCharsets.UTF_8));
            } else {
                c.empty(404);
            }
        } finally {
            ex.close();
        }
    }
}
