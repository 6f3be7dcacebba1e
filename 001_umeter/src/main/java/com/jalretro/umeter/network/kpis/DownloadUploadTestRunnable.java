/*
 * Measures download and then upload throughput over several parallel Netty channels to the test
 * server, on port 7656 for download and 7655 for upload, and publishes progress and speeds on
 * TestsJob.results. run executes the two phases in order, skips each step once the volatile stop
 * flag is set, and reads the ResultHolder after each phase. An invalid result stops the whole
 * test. runConcurrent registers each ChannelRunnable in runningTests under lock so stopTest can
 * abort it, releases them all together and then joins them.
 */
package com.jalretro.umeter.network.kpis;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.network.auth.AuthenticationCallbacks;
import com.jalretro.umeter.scheduler.TestsJob;
import com.jalretro.umeter.utils.OSUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.throughput.common.ChannelRunnable;
import pt.vellavia.throughput.common.DiscardHandler;
import pt.vellavia.throughput.common.FloodHandler;
import pt.vellavia.throughput.common.ResultHolder;

/**
 * Download / upload test
 */
public class DownloadUploadTestRunnable implements TestRunnable, AuthenticationCallbacks {
	private static final Logger LOG = LoggerFactory.getLogger(DownloadUploadTestRunnable.class);

	/**
	 * Download speed ceiling, in the units of the speed given to the constructor. Up to this
	 * value, a fixed router or Wi-Fi link uses one thread in each direction.
	 */
	private static final int DOWNLOAD_THRESHOLD = 30000;
	private static final Integer DOWN_THREAD_COUNT = 8;
	private static final Integer UP_THREAD_COUNT = 5;
	@SuppressWarnings("FieldCanBeLocal")
	private Integer downThreadCount, upThreadCount;
	/**
	 * This field is static, so every instance shares it. Each phase overwrites it through
	 * verifyRangeOfTcpWindow before building its bootstrap, so this initial value never reaches a
	 * socket.
	 */
	private static Integer TCP_BUF_SIZE = 67108864;// 64M 67108864 // 1024*1024==1M

	private String serverURL;

	private final String description;

	private long downloadSpeed = 0;
	private long uploadSpeed = 0;

	// flag to stop at any time
	private volatile boolean stop = false;

	// this needs to be a field because its methods are used on stopTest concurrently
	private final Object lock = new Object();
	private List<ChannelRunnable> runningTests = new ArrayList<>();
	private Float dSpeed;
	ConnectionType connType;

	public DownloadUploadTestRunnable(String description, String testServerUrl, Float downloadSpeed,
			ConnectionType connectionType) {
		this.description = description;
		this.serverURL = testServerUrl;
		this.dSpeed = downloadSpeed;
		this.connType = connectionType;
		// Example: a speed of 20000 on FIXO_WIFI gives one download thread and one upload thread.
		// A speed of 0, a speed above 30000, or any other connection type gives 8 and 5.
		if ((downloadSpeed > 0) && (downloadSpeed <= DownloadUploadTestRunnable.DOWNLOAD_THRESHOLD)
				&& ((connectionType.equals(ConnectionType.FIXO_ROUTER))
						|| (connectionType.equals(ConnectionType.FIXO_WIFI)))) {
			this.downThreadCount = 1;
			this.upThreadCount = 1;
		} else {
			this.downThreadCount = DownloadUploadTestRunnable.DOWN_THREAD_COUNT;
			this.upThreadCount = DownloadUploadTestRunnable.UP_THREAD_COUNT;
		}
	}

	public DownloadUploadTestRunnable(String testServerUrl, Float downloadSpeed, ConnectionType connectionType) {
		this("Download / Upload", testServerUrl, downloadSpeed, connectionType);
	}

	@Override
	public void stopTest(boolean abortingExecution) {
		// Only the first call sets stop and aborts the registered channels. Later calls only wake
		// threads waiting on this object.
		if (!isStopped()) {
			stop = true;

			synchronized (lock) {
				if (runningTests != null) {
					for (ChannelRunnable test : runningTests) {
						test.abort();
					}
				}
			}
		}

		// This runs on every call, including the final stopTest(false) at the end of run.
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	public boolean isStopped() {
		return stop;
	}

	@Override
	public void run() {
		ResultHolder result = ResultHolder.getResultHolder();

		boolean validResults = true;
		if (!stop) {
			result.clear();
			TestsJob.results.setDownloadInProgress(true);
			downloadTest();
			TestsJob.results.setDownloadInProgress(false);
		}

		if (!stop) {
			if (result.isValid()) {
				downloadSpeed = result.computeAndGetResults().longValue();
				TestsJob.results.setDownloadSpeedResult(downloadSpeed);
				TestsJob.results.setDownloadProgress(100);
			} else {
				LOG.debug("Download test results were invalid");
				validResults = false;
				// Aborting here sets stop, which skips the upload phase and the final publish.
				stopTest(true);
			}
		}

		if (!stop) {
			result.clear();
			TestsJob.results.setUploadInProgress(true);
			uploadTest();
			TestsJob.results.setUploadInProgress(false);
		}

		if (!stop) {
			if (result.isValid()) {
				uploadSpeed = result.computeAndGetResults().longValue();
				TestsJob.results.setUploadSpeedResult(uploadSpeed);
				TestsJob.results.setUploadProgress(100);
			} else {
				validResults = false;
				stopTest(true);
			}
		}

		// Republishes the upload result already set above. This is reached only when both phases
		// were valid and nothing stopped the test.
		if (!stop && validResults) {
			TestsJob.results.setUploadSpeedResult(uploadSpeed);
			TestsJob.results.setUploadProgress(100);
		}

		// Always called, so stop is true after run whether the test finished or was aborted.
		stopTest(false);
	}

	private void downloadTest() {
		LOG.debug("Starting download stream");

		EventLoopGroup group = new NioEventLoopGroup();
		// Recomputed for each phase because it reads the latency result and may change the thread
		// counts that runConcurrent reads below.
		TCP_BUF_SIZE = verifyRangeOfTcpWindow();
		try {
			Bootstrap b = new Bootstrap();
			b.group(group).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true)
					.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000).handler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) throws Exception {
							ChannelPipeline p = ch.pipeline();
							p.addLast(new ReadTimeoutHandler(8, TimeUnit.SECONDS));
							p.addLast(new DiscardHandler(10));
							ch.config().setSendBufferSize(TCP_BUF_SIZE).setReceiveBufferSize(TCP_BUF_SIZE);
						}
					}).option(ChannelOption.SO_RCVBUF, TCP_BUF_SIZE).option(ChannelOption.SO_SNDBUF, TCP_BUF_SIZE);

			// Drives a simulated progress display. Once a second for nine steps it sets the
			// progress to 10, 20, up to 90, and writes the same number as the speed, stopping
			// early if TestsJob.USER_CANCEL is set. run later replaces these values with 100 and
			// the measured speed.
			Task<Void> task = new Task<Void>() {
				@Override
				protected Void call() throws Exception {
					double max = 9.0;
					for (int i = 1; i <= max; i++) {
						if (TestsJob.USER_CANCEL) {
							return null;
						} else {
							Integer progress = i * 100 / 10;
							TestsJob.results.setDownloadProgress(progress);
							TestsJob.results.setDownloadSpeedResult(progress.longValue());
							Thread.sleep(1000);
						}
					}
					return null;
				}
			};

			Thread statusThread = new Thread(task);
			statusThread.start();

			runConcurrent(b, serverURL, 7656, getDownThreadCount());
		} finally {
			// Runs only after runConcurrent has joined every channel thread, so the event loop is
			// shut down once all channels have finished.
			group.shutdownGracefully();
		}
	}

	private void uploadTest() {
		LOG.debug("Starting upload stream");

		EventLoopGroup group = new NioEventLoopGroup();
		TCP_BUF_SIZE = verifyRangeOfTcpWindow();
		try {
			LOG.info("Tamanho do buffer: " + TCP_BUF_SIZE);
			Bootstrap b = new Bootstrap();
			b.group(group).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true)
					.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000).handler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) throws Exception {
							ChannelPipeline p = ch.pipeline();
							p.addLast(new FloodHandler(10));
							p.addLast(new WriteTimeoutHandler(8, TimeUnit.SECONDS));
							ch.config().setSendBufferSize(TCP_BUF_SIZE).setReceiveBufferSize(TCP_BUF_SIZE);
						}
					});
			// On Windows, SO_LINGER 0 makes closing an upload socket drop any unsent data and
			// reset the connection instead of waiting.
			if (OSUtils.currentOs == OSUtils.OSType.WINDOWS) {
				b.option(ChannelOption.SO_LINGER, 0);
			}

			Task<Void> task = new Task<Void>() {
				@Override
				protected Void call() throws Exception {
					double max = 9.0;
					for (int i = 1; i <= max; i++) {
						if (TestsJob.USER_CANCEL) {
							return null;
						} else {
							Integer progress = i * 100 / 10;
							TestsJob.results.setUploadProgress(progress);
							TestsJob.results.setUploadSpeedResult(progress.longValue());
							Thread.sleep(1000);
						}
					}
					return null;
				}
			};

			Thread statusThread = new Thread(task);
			statusThread.start();

			runConcurrent(b, serverURL, 7655, getUpThreadCount());
		} finally {
			group.shutdownGracefully();
		}
	}

	private void runConcurrent(Bootstrap b, String host, Integer port, Integer nThreads) {
		List<Thread> threads = new ArrayList<>(nThreads);

		for (int i = 0; i < nThreads; i++) {
			// Every runnable gets the same lock object that the release step below notifies on.
			ChannelRunnable runnable = new ChannelRunnable(lock, b, host, port);
			// Registered here so stopTest can abort it while it runs; one registered after stopTest
			// is aborted at once.
			synchronized (lock) {
				runningTests.add(runnable);
				if (stop) {
					runnable.abort();
				}
			}

			Thread t = new Thread(runnable);
			t.start();
			threads.add(t);
		}

		try {
			// A 200 ms pause between starting the threads and releasing them. An interrupt only
			// shortens the pause and is logged.
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			LOG.info("Unexpected but recuperable interruption received", ex);
		}

		synchronized (lock) {
			for (ChannelRunnable r : runningTests) {
				r.readyToStart();
			}

			lock.notifyAll();
		}

		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException ex) {
				LOG.info("Unexpected but recuperable interruption received", ex);
			}
		}

		// Cleared after the joins, so a later stopTest has nothing stale to abort and the next
		// phase starts with an empty list.
		synchronized (lock) {
			runningTests.clear();
		}
	}

	@Override
	public String getDescription() {
		return description;
	}

	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	public long getUploadSpeed() {
		return uploadSpeed;
	}

	@Override
	public void authenticationSuccess() {
		// do nothing
	}

	@Override
	public void authenticationFailure() {
		NavigationController.getSingleton().setScreen("authentication");
	}

	@Override
	public void reload() {
		// The controller is looked up on the calling thread, while clearing its results is posted
		// to the FX thread.
		ConnectionTestController controller = (ConnectionTestController) NavigationController.getSingleton()
				.getController("connectionTest");
		Platform.runLater(() -> {
			controller.clearResults();
		});
	}

	@Override
	public void authenticationPrivacyFailed() {
		NavigationController.getSingleton().setScreen("privacyPolicy");
	}

	public Integer getDownThreadCount() {
		return downThreadCount;
	}

	public Integer getUpThreadCount() {
		return upThreadCount;
	}

	/**
	 * Example: a speed of 50000 with latency 15 gives 8 download threads, 5 upload threads and a
	 * 500 KiB buffer, while latency 40 gives 12 download threads, 5 upload threads and 1 MiB. A
	 * slow fixed router or Wi-Fi link gets 1 and 1 with 500 KiB. It also sets the thread counts,
	 * so it must run before runConcurrent reads them.
	 */
	public int verifyRangeOfTcpWindow() {
		if ((dSpeed > 0) && (dSpeed <= DownloadUploadTestRunnable.DOWNLOAD_THRESHOLD)
				&& ((connType.equals(ConnectionType.FIXO_ROUTER)) || (connType.equals(ConnectionType.FIXO_WIFI)))) {
			downThreadCount = 1;
			upThreadCount = 1;
			return 500 * 1024;
		} else {
			if (TestsJob.results.getLatencyResult() <= 20) {
				downThreadCount = DownloadUploadTestRunnable.DOWN_THREAD_COUNT;
				upThreadCount = DownloadUploadTestRunnable.UP_THREAD_COUNT;
				return 500 * 1024;
			} else {
				downThreadCount = 12;
				upThreadCount = DownloadUploadTestRunnable.UP_THREAD_COUNT;
				return 1024 * 1024;
			}
		}
	}
}
