package torvatia.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/admin-server once for the whole test JVM on 127.0.0.1:80 (the name
 * admin.server.example points there through -Djdk.net.hosts.file), serving a data folder that
 * each test writes.
 */
final class StandInServer {
	private static final String DATA_PROPERTY = "standin.data";
	private static final String PID_PROPERTY = "standin.pid";

	private StandInServer() {
	}

	/** The data folder; starts the stand-in when this JVM has none yet. */
	static synchronized Path data() throws Exception {
		if (System.getProperty(DATA_PROPERTY) == null) {
			Path dir = Files.createTempDirectory("admin-data");
			Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"stubs/admin-server/AdminServer.java", dir.toString(), "80")
					.redirectErrorStream(true).redirectOutput(new File("target/admin-server.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			long end = System.currentTimeMillis() + 60_000;
			while (!accepts()) {
				assertTrue("stand-in server did not start", server.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
			System.setProperty(PID_PROPERTY, String.valueOf(server.pid()));
			System.setProperty(DATA_PROPERTY, dir.toString());
		}
		return Paths.get(System.getProperty(DATA_PROPERTY));
	}

	static Path write(String name, String text) throws Exception {
		Path file = data().resolve(name);
		Files.createDirectories(file.getParent());
		return Files.write(file, text.getBytes(UTF_8));
	}

	/** Serves a copy of one of the sample pictures in stubs/admin-server/data/pics under the name. */
	static void picture(String name, String sample) throws Exception {
		Files.copy(Paths.get("stubs/admin-server/data/pics", sample), write(name, ""), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Stops (true) or continues (false) the server process: stopped, it accepts but never answers. */
	static void stop(boolean stopped) throws Exception {
		data();
		new ProcessBuilder("kill", stopped ? "-STOP" : "-CONT", System.getProperty(PID_PROPERTY)).start().waitFor();
	}

	/** Stops the server now; the returned thread continues it after the given time. */
	static Thread pause(long millis) throws Exception {
		stop(true);
		Thread resume = new Thread(() -> {
			try {
				Thread.sleep(millis);
				stop(false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		resume.start();
		return resume;
	}

	private static boolean accepts() {
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper, its clock included, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
