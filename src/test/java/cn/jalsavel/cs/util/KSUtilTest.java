/*
 * Checks that, with os.name set to a Mac name, KSUtil.getProperty returns the JVM's own user.dir;
 * os.name is restored in finally.
 */
package cn.jalsavel.cs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The lookup of TEMP that the downloads rest on. */
class KSUtilTest {

	@Test
	void onASystemWithoutAnEnvironmentCommandThePropertyIsTheJvmOne() throws Exception {
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Mac OS X");
		try {
			assertEquals(System.getProperty("user.dir"), KSUtil.getProperty("user.dir"));
		} finally {
			System.setProperty("os.name", os);
		}
	}
}
