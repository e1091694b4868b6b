/*
 * Swaps System.out for an in-memory buffer around GetJavaExtDirs.main, restores it in finally, and
 * expects exactly the java.ext.dirs property followed by a line separator.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class GetJavaExtDirsTest {

	@Test
	public void printsTheProperty() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			GetJavaExtDirs.main(new String[0]);
		} finally {
			System.setOut(out);
		}

		assertEquals(System.getProperty("java.ext.dirs") + System.lineSeparator(), buffer.toString());
	}
}
