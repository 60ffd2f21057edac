/*
 * Runs stubs/server/server.py with python3 as a child process on HOST, port 80, and sends its
 * stdout and stderr to target/server.log. start() returns at once if this JVM already launched the
 * process or something already answers on the port. Otherwise it launches the process, registers a
 * shutdown hook that destroys it, and polls listening() until the port answers. smsCode() reads
 * that same log back.
 */
package com.obvatia.app;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Starts the replacement server (stubs/server) as its own process, once per JVM, and reads its console. */
public final class TestServer {
	private static final File LOG = new File("target/server.log");
	/** The loopback address the server listens on (the hosts file given to the JVM points there). */
	private static final String HOST = System.getProperty("server.host", "127.0.0.1");
	private static Process process;

	private TestServer() {
	}

	public static synchronized void start() throws Exception {
		if (process != null || listening()) {
			return;
		}
		process = new ProcessBuilder("/usr/bin/python3", "stubs/server/server.py", "--host", HOST)
				.redirectErrorStream(true).redirectOutput(LOG).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// The loop polls at most 100 times, with a 100 ms sleep and a connect of up to 200 ms
		// each, so roughly 10 to 30 s pass before the failure that carries the log's text.
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
		if (!listening()) {
			throw new IllegalStateException("server did not start: " + new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(HOST, 80), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The last SMS code the server "sent" to this phone (its console line "SMS <phone> <purpose> <code>"). */
	public static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
		// The scan runs from the last line back, so the latest code for the phone wins. The code
		// is the last word of the line, however many words come between.
		for (int i = lines.size() - 1; i >= 0; i--) {
			String[] w = lines.get(i).trim().split("\\s+");
			if (w.length >= 4 && w[0].equals("SMS") && w[1].equals(phone)) {
				return w[w.length - 1];
			}
		}
		throw new IllegalStateException("no SMS code for " + phone);
	}
}
