/*
 * Runs the updater end to end, one scenario per test, and judges it from outside. setUp copies the
 * app folder, starts a local HTTP server that answers from the site map, and works out where the
 * centred window should be. Each test fills site, calls start() with the updater's words, and then
 * checks files under app and temp, the captured output, the exit of the child process, and screen
 * pixels read through Robot. The stall flag and the release latch are shared with the server
 * threads to hold a download partway through. tearDown must count down release before it kills the
 * child.
 */
package cn.jalsavel.cs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the updater, run as the client starts it: the start class in a child JVM, in a copy of
 * src/main/app, with TEMP set, against an HTTP server on 127.0.0.1, clicked with java.awt.Robot in the
 * same display. Positions are offsets in the 440x296 window; colours are those of the placeholder images.
 */
class UpdaterTest {

	/**
	 * These are 24-bit RGB values with no alpha byte, matching what pixel() returns after its
	 * mask.
	 */
	static final int BORDER = 0x231815, TITLE = 0x2b6cb0, EDGE = 0x1e4e8c, BACK = 0xeef5fc;
	static final int DOWNLOAD = 0x3c9a5f, SUCCESS = 0x28a745, ERROR = 0xdc3545;

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards; app, tmp and out.log all
	 * live inside it.
	 */
	@TempDir
	Path dir;
	Path app, temp;
	HttpServer server;
	/**
	 * This maps a request path to its response body, and any path not in the map gets a 404, so a
	 * test makes a download fail by leaving its key out.
	 */
	final Map<String, byte[]> site = new HashMap<>();
	/**
	 * It is counted down only in tearDown, so a stalled response keeps its remaining bytes until
	 * the test ends or 60 seconds pass.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	/**
	 * When true, each response sends one byte and then waits, which keeps the updater in its
	 * downloading state.
	 */
	boolean stall;
	Process process;
	Robot robot;
	/**
	 * This is the screen position of the window's top-left corner, which every pixel and click
	 * offset is added to; the drag test moves it.
	 */
	int x0, y0;

	@BeforeEach
	void setUp() throws Exception {
		app = dir.resolve("app");
		// Files.walk lists a directory before its contents, and copying a directory makes an empty
		// one, so each folder exists before its files arrive.
		try (Stream<Path> files = Files.walk(Path.of("src/main/app"))) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// The root relativizes to an empty path, and resolving that gives app itself, so
				// the first copy creates the app folder.
				Files.copy(f, app.resolve(Path.of("src/main/app").relativize(f).toString()));
			}
		}
		// The client program from stubs goes in as OnlineCS, the name later passed as the client's
		// program word.
		Files.copy(Path.of("stubs/OnlineCS"), app.resolve("OnlineCS"), StandardCopyOption.COPY_ATTRIBUTES);
		// The child's TEMP points here, so the tests can inspect the files it downloads.
		temp = Files.createDirectory(dir.resolve("tmp"));
		// Port 0 lets the system pick a free port, and url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a stalled handler block without holding up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			byte[] body = site.get(ex.getRequestURI().getPath());
			try (OutputStream out = ex.getResponseBody()) {
				if (body == null) {
					// A length of -1 sends the 404 with no body.
					ex.sendResponseHeaders(404, -1);
					return;
				}
				// The full length is declared even when stalled, so the client sees an unfinished
				// body rather than an end.
				ex.sendResponseHeaders(200, body.length);
				if (stall) {
					out.write(body, 0, 1);
					out.flush();
					// The handler waits at most 60 seconds and then sends the rest anyway.
					release.await(60, TimeUnit.SECONDS);
					out.write(body, 1, body.length - 1);
				} else {
					out.write(body);
				}
			} catch (IOException | InterruptedException e) {
				// the updater hung up
			}
		});
		server.start();
		robot = new Robot();
		// Each Robot event is followed by a 20 ms pause so the window can react before the next
		// one.
		robot.setAutoDelay(20);
		// This parks the pointer at the screen corner, away from the centred window, so it does
		// not cover sampled pixels.
		robot.mouseMove(0, 0);
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().getBounds();
		// For example, on a 1920x1080 screen x0 = (1920-440)/2 = 740 and y0 = (1080-296)/2 = 392.
		x0 = (screen.width - 440) / 2;
		y0 = (screen.height - 296) / 2;
	}

	@AfterEach
	void tearDown() throws Exception {
		// Releasing first lets any handler blocked in await return before the child is killed and
		// the server stops.
		release.countDown();
		if (process != null) {
			// Waiting for the child to end means it is gone before the temporary directory is
			// removed.
			process.destroyForcibly().waitFor();
		}
		server.stop(0);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * The archive holds a top-level file, an explicit directory entry and a nested file, so
	 * unpacking must handle all three.
	 */
	static byte[] zip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("readme.txt"));
			zip.write("hello".getBytes());
			zip.putNextEntry(new ZipEntry("sub/"));
			zip.putNextEntry(new ZipEntry("sub/deep.txt"));
			zip.write("deep".getBytes());
		}
		return bytes.toByteArray();
	}

	void start(String... args) throws IOException {
		// The child runs on the test JVM's own java binary and class path, so it starts the same
		// compiled Main.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(List.of(args));
		// The working directory is the app copy, which is what FileUtil.getAppPath reads through
		// user.dir; stderr is merged into out.log.
		ProcessBuilder pb = new ProcessBuilder(command).directory(app.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.log").toFile());
		pb.environment().put("TEMP", temp.toString());
		// Each call replaces process, so a test that starts the updater twice relies on the first
		// run having ended.
		process = pb.start();
	}

	String output() throws IOException {
		return Files.readString(dir.resolve("out.log"), StandardCharsets.UTF_8);
	}

	static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		// It polls every 100 ms for up to 30 s, and fail throws, which ends the loop.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
		}
	}

	void assertEnded() throws Exception {
		// waitFor returns false on timeout, and the message then carries the child's log.
		assertTrue(process.waitFor(30, TimeUnit.SECONDS), "the updater did not end: " + output());
	}

	/** colour at an offset in the window */
	int pixel(int x, int y) {
		// Masking drops the alpha byte so the value can be compared with the 24-bit constants.
		return robot.getPixelColor(x0 + x, y0 + y).getRGB() & 0xffffff;
	}

	void click(int x, int y) {
		robot.mouseMove(x0 + x, y0 + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** a button's image, with or without focus */
	boolean button(int x, int y) {
		int colour = pixel(x, y);
		// Two shades are accepted, one for the button without focus and one with focus.
		return colour == 0xc8d8e8 || colour == 0xb8c8d8;
	}

	void waitForIcon(int colour) throws InterruptedException {
		// The point (39, 58) lies in the title icon, for example DOWNLOAD while stalled and
		// SUCCESS after unpacking.
		waitUntil("the title icon " + Integer.toHexString(colour), () -> pixel(39, 58) == colour);
	}

	@Test
	void startOpensCentredDownloadingWindowAndCancelEnds() throws Exception {
		stall = true;
		site.put("/update.zip", zip());
		start(url("/update.zip"), url("/setup.exe"), "false");
		waitForIcon(DOWNLOAD);
		// Border at columns 0 and 439 but not at -1 or 440 shows the window is exactly 440 wide
		// and centred.
		assertEquals(BORDER, pixel(0, 150));
		assertNotEquals(BORDER, pixel(-1, 150));
		assertEquals(BORDER, pixel(439, 150));
		assertNotEquals(BORDER, pixel(440, 150));
		assertEquals(TITLE, pixel(220, 0));
		assertEquals(EDGE, pixel(220, 295));
		assertNotEquals(EDGE, pixel(220, 296));
		// Clicking here during a stalled download must end the updater.
		click(395, 273);
		assertEnded();
	}

	@Test
	void missingConfigOrLanguagePackEndsWithMessage() throws Exception {
		Files.delete(app.resolve("config/updateLanguage_zh_CN.ini"));
		start(url("/update.zip"), url("/setup.exe"), "false");
		assertEnded();
		assertTrue(output().contains("严重错误！缺少语言包文件"), output());
		// The folder has to be empty before Files.delete can remove it.
		for (File f : app.resolve("config").toFile().listFiles()) {
			f.delete();
		}
		Files.delete(app.resolve("config"));
		Files.delete(app.resolve("base.ini"));
		start(url("/update.zip"), url("/setup.exe"), "false");
		assertEnded();
		assertTrue(output().contains("严重错误！找不到配置文件"), output());
	}

	@Test
	void incrementalUpdateUnpacksIntoAppFolderThenNoEnds() throws Exception {
		byte[] zip = zip();
		site.put("/update.zip", zip);
		// The four extra words are the client program, pid, skin and blog host, in Main's order.
		start(url("/update.zip"), url("/setup.exe"), "false", "OnlineCS", "1234", "blue", "blog.example");
		waitForIcon(SUCCESS);
		// The archive is saved under TEMP as update.zip, byte for byte.
		assertArrayEquals(zip, Files.readAllBytes(temp.resolve("update.zip")));
		assertEquals("hello", Files.readString(app.resolve("readme.txt")));
		assertEquals("deep", Files.readString(app.resolve("sub/deep.txt")));
		assertTrue(button(280, 265), "Yes is not shown");
		// After success the updater stays open waiting for a choice.
		assertTrue(process.isAlive());
		click(395, 273);
		assertEnded();
		// No client-args.txt means the client program was never run.
		assertFalse(Files.exists(app.resolve("client-args.txt")));
	}

	@Test
	void yesStartsClientWithPidSkinAndBlogHost() throws Exception {
		site.put("/update.zip", zip());
		start(url("/update.zip"), url("/setup.exe"), "false", "OnlineCS", "1234", "blue", "blog.example");
		waitForIcon(SUCCESS);
		click(306, 273);
		assertEnded();
		Path args = app.resolve("client-args.txt");
		waitUntil("the client to start", () -> Files.exists(args));
		// The client receives pid, skin and blog host one per line, without the program word.
		waitUntil("the client's arguments", () -> read(args).equals("1234\nblue\nblog.example\n"));
		// fewer than the four client words: Yes starts OnlineCS.exe through the desktop, and the updater ends
		Files.delete(args);
		start(url("/update.zip"), url("/setup.exe"), "false", "OnlineCS", "1234");
		waitForIcon(SUCCESS);
		click(306, 273);
		assertEnded();
		// An exit value of 0 shows the updater ended normally after starting the client by that
		// other route.
		assertEquals(0, process.exitValue(), output());
		assertFalse(Files.exists(args));
	}

	/**
	 * It returns "" while the file is missing or half written, so waitUntil keeps polling instead
	 * of throwing.
	 */
	static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (IOException e) {
			return "";
		}
	}

	@Test
	void fullUpdateSavesInstallerInTempAndEnds() throws Exception {
		site.put("/update.zip", zip());
		site.put("/setup.exe", "installer".getBytes());
		start(url("/update.zip"), url("/setup.exe"), "true");
		assertEnded();
		assertEquals("installer", Files.readString(temp.resolve("setup.exe")));
		// With "true" the archive is never fetched.
		assertFalse(Files.exists(temp.resolve("update.zip")));
	}

	@Test
	void zipThatCannotBeDownloadedOrUnpackedFallsBackToInstaller() throws Exception {
		// With no /update.zip entry the first download gets a 404.
		site.put("/setup.exe", "installer".getBytes());
		start(url("/update.zip"), url("/setup.exe"), "false");
		assertEnded();
		assertEquals("installer", Files.readString(temp.resolve("setup.exe")));
		Files.delete(temp.resolve("setup.exe"));
		// Now the download succeeds but unpacking fails, and nothing may be left in app.
		site.put("/update.zip", "not a zip".getBytes());
		start(url("/update.zip"), url("/setup.exe"), "false");
		assertEnded();
		assertEquals("installer", Files.readString(temp.resolve("setup.exe")));
		assertFalse(Files.exists(app.resolve("readme.txt")));
	}

	@Test
	void whenInstallerFailsTooTheLinkOpensItAndEnds() throws Exception {
		// Neither address is served, so both downloads fail and the error state is shown.
		start(url("/update.zip"), url("/setup.exe"), "false");
		waitForIcon(ERROR);
		assertTrue(process.isAlive());
		click(120, 66);
		assertEnded();
	}

	@Test
	void withoutInstallerAddressTheErrorDialogEndsAfterOk() throws Exception {
		start(url("/update.zip"), "", "false");
		// the dialog's OK is centred under the window's middle
		int[] ok = new int[1];
		waitUntil("the error dialog", () -> {
			// It scans down the centre column from row 40 to 249 for a button shade.
			for (ok[0] = 40; ok[0] < 250; ok[0]++) {
				if (button(220, ok[0])) {
					return true;
				}
			}
			return false;
		});
		assertTrue(process.isAlive());
		// Clicking 5 px below the button's top edge lands inside it.
		click(220, ok[0] + 5);
		assertEnded();
	}

	@Test
	void frameDragsMinimisesRestoresAndCloses() throws Exception {
		stall = true;
		site.put("/update.zip", zip());
		start(url("/update.zip"), url("/setup.exe"), "false");
		waitForIcon(DOWNLOAD);
		robot.mouseMove(x0 + 100, y0 + 15);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++) {
			// Ten steps of 6 px drag by about 60 px in each direction; the exact shift is measured
			// afterwards.
			robot.mouseMove(x0 + 100 + 6 * i, y0 + 15 + 6 * i);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitUntil("the window to move", () -> pixel(0, 200) != BORDER);
		int dx = 1, dy = 1;
		// It scans right along row 200 for the moved left border.
		for (; pixel(dx, 200) != BORDER; dx++) {
			assertTrue(dx < 100, "left border not found");
		}
		// With dx known, it scans down the middle column for the title colour.
		for (; pixel(dx + 220, dy) != TITLE; dy++) {
			assertTrue(dy < 100, "title bar not found");
		}
		// The origin is shifted so later offsets refer to the moved window.
		x0 += dx;
		y0 += dy;
		assertEquals(BACK, pixel(220, 100));
		click(393, 10);
		// Once minimised the window's middle no longer shows BACK, but the bar keeps the title
		// colour.
		waitUntil("the window to shrink to a bar", () -> pixel(220, 100) != BACK);
		assertEquals(TITLE, pixel(60, 2));
		click(113, 10);
		waitUntil("the window to be restored", () -> pixel(220, 100) == BACK);
		click(421, 10);
		assertEnded();
	}
}
