/*
 * Assembles the connection Token sent to the test server. It first learns the client's external IP
 * by starting a RemoteIPClient against the assigned test server and blocking until its listener
 * reports an address or about three seconds pass. The listener callback and the waiting task share
 * the remoteIp field and IP_LOCK, and the address found is stored in Settings. That stored value
 * is then read back into the token along with the ISP id, the terminal ID and the connection type.
 * The default gateway's MAC address is found by running netstat to find the gateway IP and then
 * arp, and by parsing their text output.
 */
package com.jalretro.umeter.token;

import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.network.remoteip.RemoteIPClient;
import com.jalretro.umeter.network.remoteip.RemoteIPListener;
import com.jalretro.umeter.scheduler.TestServerChooser;
import com.jalretro.umeter.utils.ConfigUtils;
import com.jalretro.umeter.utils.SettingsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.model.connection.Token;

public class TokenBuilder {

	private static final Logger logger = LoggerFactory
			.getLogger(TokenBuilder.class.getName());
	
	/**
	 * Single-thread executor used only to run the wait for the remote IP; it is shut down at the
	 * end of retrieveOwnExternalIpAddress.
	 */
	private final ExecutorService executor;
	/**
	 * Written by the listener callback and read by the waiting task; null means no address has
	 * arrived yet.
	 */
	private String remoteIp;
	private final Object IP_LOCK = new Object();

	public TokenBuilder() {
		this.executor = Executors.newSingleThreadExecutor();
		this.remoteIp = null;
	}

	/**
	 * The IP lookup must come first, because the token's last argument reads the remote IP that
	 * retrieveOwnExternalIpAddress stores in Settings.
	 */
	public Token build(boolean call_ip_info) throws Exception {

		// Get remote IP test server

		logger.info("REMOTE HOST ON BUILD TOKEN = "+TestServerChooser.assignedTestServer);
		Path p= ConfigUtils.getConfigurationPath();
		logger.info("PATH = "+p.toString());

		// The return value is not used; the address reaches the token through
		// Settings.setRemoteIP.
		retrieveOwnExternalIpAddress(TestServerChooser.assignedTestServer);

		if (call_ip_info)
			TestServerChooser.webserviceChooseDb();


		// Get IspID
		String ripeName;
		// A null anywhere along the chain, such as no auto-detect response or no ISP id, yields a
		// null ISP id instead of failing the build.
		try {
			ripeName = Settings.getSingleton().getAutoDetectIspResponse().getIspId().toString();
		} catch (NullPointerException e) {
			ripeName = null;
		}

		// Get TerminalID, falling back to the configuration file
		Settings settings = Settings.getSingleton();
		
		// When the in-memory settings have no terminal ID, the saved settings file is read. Only
		// the terminal ID is taken from that copy, while the connection type and remote IP still
		// come from the singleton.
		if(settings.getTerminalID()==null){
			settings = SettingsManager.readSettings(p);
		}
		logger.info("BUILD TOKEN with terminalID= "+settings.getTerminalID()+" and conntype = "+Settings.getSingleton().getConnectionType());

		return new Token(ripeName, retrieveMACAddressOfDefaultGateway(), null,
				null, null,settings.getTerminalID(), Settings.getSingleton().getConnectionTypeObj(),Settings.getSingleton().getRemoteIP());

	}

	/**
	 * Returns null if no address arrives in time, and that null is also stored in Settings.
	 */
	private String retrieveOwnExternalIpAddress(String remoteHost) throws Exception {

		RemoteIPReceivedListener listener = new RemoteIPReceivedListener();

		logger.info("IP CLIENTE REMOTE HoST = "+remoteHost);

		RemoteIPClient client = new RemoteIPClient(remoteHost, listener);
		client.start();

		String result = executor.submit(new Callable<String>() {

			@Override
			public String call() throws Exception {
				// Checking remoteIp and waiting under the lock the listener takes to notify means
				// the notify cannot fall between the check and the wait. The count runs from 0 to
				// 6, giving at most six 500 ms waits, about 3 seconds in all; notifyAll ends a
				// wait early.
				synchronized (IP_LOCK) {
					int count = 0;
					while (remoteIp == null && count <= 5) {
						count++;
						IP_LOCK.wait(500);
					}

					return remoteIp;
				}
			}
		}).get();
		
		client.stop();
		executor.shutdown();

		logger.info("Token has external IP address {}", result);
		Settings.getSingleton().setRemoteIP(result);
		return result;
	}

	/**
	 * Supports only Windows and macOS by matching on the os.name property; other systems, or no
	 * gateway IP, give null.
	 */
	private String retrieveMACAddressOfDefaultGateway() {
		// Get MAC Address of default gateway
		String result = null;
		String osName = System.getProperty("os.name", "").toLowerCase();
		String ipAddress = null;

		// Retrieve IP address of our network's default gateway
		if ((ipAddress = retrieveIPAddressOfDefaultGateway()) == null) {
			return null;
		}

		Process p = null;
		try {
			if (osName.contains("windows")) {
				p = Runtime.getRuntime().exec(
						new String[] { "arp", "-a", ipAddress }, null);
			} else if (osName.contains("mac")) {
				p = Runtime.getRuntime().exec(new String[] { "arp", ipAddress },
						null);
			} else {
				logger.info("OS '{}' not supported!", osName);
				return null;
			}

			if (p != null) {
				BufferedReader output = new BufferedReader(
						new InputStreamReader(p.getInputStream()));
				String currentLine;

				if (osName.contains("mac")) {

					if ((currentLine = output.readLine()) != null) {
						logger.trace("The output of the arp command was {}",
								currentLine);
						if (!currentLine.contains(":")) {
							logger.error(
									"The arp command returned '{}', does not appear to have a MAC Address",
									currentLine);
							return null;
						}

						String[] parts = currentLine.split(" ");

						if (parts.length >= 4) {
							result = currentLine.split(" ")[3];
							String[] macTokens = result.split(":");
							logger.trace("The mac address has {} tokens",
									macTokens.length);
							StringBuilder sb = new StringBuilder();
							// Pads single-digit groups with a leading zero, so "0:1a:2b:3:4c:5d"
							// becomes "00:1a:2b:03:4c:5d". The last group is handled after the
							// loop so that no trailing colon is added.
							for (int i = 0; i < macTokens.length - 1; i++) {
								if (macTokens[i].length() == 1)
									sb.append("0");
								sb.append(macTokens[i]).append(":");
							}
							if (macTokens[macTokens.length - 1].length() == 1)
								sb.append("0");
							sb.append(macTokens[macTokens.length - 1]);
							result = sb.toString();
							logger.trace("The MAC Address is {}", result);
						} else {
							logger.error(
									"Could not retrieve the MAC Address on a MAC OS, output: {}",
									currentLine);
						}
					} else {
						logger.error("The arp command did not return anything on a MAC OS!");
					}
				} else if (osName.contains("windows")) {

					// On Windows, the line after one containing "physical address" is scanned for
					// the first token holding a dash, which is then converted to colon form, e.g.
					// "aa-bb-cc-dd-ee-ff" to "aa:bb:cc:dd:ee:ff". The loop reads to the end of the
					// output, so a later match overwrites an earlier one.
					while ((currentLine = output.readLine()) != null) {

						if (currentLine.toLowerCase().contains(
								"physical address")) {
							if ((currentLine = output.readLine()) != null) {
								StringTokenizer st = new StringTokenizer(
										currentLine.toLowerCase());
								String tmp = null;
								while (st.hasMoreTokens()) {
									if ((tmp = st.nextToken()).contains("-")) {
										result = tmp.replace("-", ":");
										break;
									}
								}
							}
						}
					}

				}
			} else {
				logger.error("Could not execute the arp command on a {}",
						osName);
			}

		} catch (IOException e) {
			logger.error(
					"IOException while trying to retrieve the Default Gateway's MAC Address",
					e);
		} catch (Exception e) {
			logger.error(
					"General Exception while trying to retrieve the Default Gateway's MAC Address",
					e);
		} finally {
			// The child process is destroyed whether parsing succeeded or threw.
			if (p != null) {
				p.destroy();
			}
		}
		return result;
	}

	private String retrieveIPAddressOfDefaultGateway() {

		String result = null;

		Process p = null;
		try {

			p = Runtime.getRuntime().exec(new String[] { "netstat", "-rn" },
					null);

			if (p != null) {
				BufferedReader output = new BufferedReader(
						new InputStreamReader(p.getInputStream()));

				String currentLine;

				// get default gateway

				while ((currentLine = output.readLine()) != null) {
					currentLine = currentLine.toLowerCase();

					if (currentLine.contains("default")) {
						StringTokenizer st = new StringTokenizer(currentLine);
						if (st.hasMoreTokens()) {
							st.nextToken();
							if (st.hasMoreTokens()) {
								result = st.nextToken();
								logger.trace(
										"Found the Default Gateway's IP Address, probably on a Mac OS, IP: {}",
										result);
							} else {
								logger.trace(
										"Could not find the token that corresponds to the Default Gateway's IP Address, currentLine: {}",
										currentLine);
							}
						} else {
							logger.trace(
									"Could not find the token 'default', currentLine: {}",
									currentLine);
						}
						break;

					} else if (currentLine.contains("0.0.0.0")) {
						StringTokenizer st = new StringTokenizer(currentLine);
						if (st.hasMoreTokens()) {
							st.nextToken();
							if (st.hasMoreTokens()) {
								// The second token is kept only if no third token follows.
								result = st.nextToken();
								if (st.hasMoreTokens()) {
									result = st.nextToken();
									logger.trace(
													"Found the Default Gateway's IP Address, probably on a Windows OS, IP: {}",
													result);
								} else {
									logger.trace(
													"Could not find the token that corresponds to the Default Gateway's IP Address, currentLine: {}",
													currentLine);
								}
							} else {
								logger.trace(
										"Could not find the second token '0.0.0.0', currentLine: {}",
										currentLine);
							}
						} else {
							logger.trace(
									"Could not find the first token '0.0.0.0', currentLine: {}",
									currentLine);
						}
						break;
					}
				}

			}
		} catch (IOException e) {
			logger.error(
					"IOException while trying to retrieve the Default Gateway's IP Address",
					e);
		} catch (Exception e) {
			logger.error(
					"General exception while trying to retrieve the Default Gateway's IP Address",
					e);
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
		return result;
	}

	/**
	 * Runs on the RemoteIPClient side and hands the address to the task waiting in
	 * retrieveOwnExternalIpAddress.
	 */
	class RemoteIPReceivedListener implements RemoteIPListener {

		@Override
		public void handleRemoteIPReceived(String receivedRemoteIP) {
			/*
			 * Chop the first character (which is a '/') from the remote IP that
			 * came from the udpserver
			 */
			remoteIp = receivedRemoteIP.contains("/") ? receivedRemoteIP
					.substring(1, receivedRemoteIP.length()) : receivedRemoteIP;

			// notifyAll is called under IP_LOCK, as Object.notifyAll requires holding the monitor.
			synchronized (IP_LOCK) {
				IP_LOCK.notifyAll();
			}
			logger.info("Remote IP: {}", remoteIp);
		}

	}

}
