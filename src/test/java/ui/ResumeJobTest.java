package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import app.config.XmlConfig;

/**
 * A file whose extraction runs out of memory ends the build with
 * exit code 1 and the file saved; after LanneLor's "skip", the next start resumes the
 * build past that file.
 */
public class ResumeJobTest {

	/** The program's first start, in a JVM of small heap: it takes the trial and builds the index until it ends itself. */
	public static void main(final String[] args) throws Exception {
		// Runs in the child JVM started below with a 300 MB heap. The parent waits only 100 s,
		// less than this sleep, so the exit it sees must be the program's own.
		IndexJobsTest.startProgram("");
		Thread.sleep(120000);
	}

	@Test
	public void failedFileEndsTheBuildAndTheNextStartSkipsIt() throws Exception {
		IndexJobsTest.clean();
		for (final String name : new String[] { "a.txt", "b.txt", "c.txt", "d.txt" }) {
			IndexJobsTest.write(name, "apple " + name);
		}
		final File huge = new File(IndexJobsTest.docs, "huge.txt");
		try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
			file.write("apple ".getBytes());
			// 3L << 30 is 3 GiB. Only the first six bytes are written, so the file costs little to
			// make but far outgrows the child's heap when its text is extracted.
			file.setLength(3L << 30);
		}
		// Library path and dist.dir are passed on so the child JVM finds the same native libraries
		// and dist files as this one.
		final Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx300m", "-Djava.library.path="
				+ System.getProperty("java.library.path"), "-Ddist.dir=" + System.getProperty("dist.dir", "."), "-cp", System.getProperty("java.class.path"), ResumeJobTest.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("first-start.log")).start();
		assertTrue(first.waitFor(100, TimeUnit.SECONDS));
		assertEquals(1, first.exitValue());
		final XmlConfig config = new XmlConfig("config.xml");
		// After the failed build, the file is recorded with return value -1, skip flag 0 and
		// progress "0".
		assertEquals(Arrays.asList(huge.getCanonicalPath(), -1, 0, "0"), Arrays.asList(config.getInterruptedFileName(),
				config.getLasttimeReturnValue(), config.getInterruptedFileSkipFlag(), config.getProgress()));
		assertTrue(FileUtils.readFileToString(new File("unhandledFile.log"), "UTF-8").contains(huge.getCanonicalPath()));

		// Skip flag 1 is what the next start reads to pass over the recorded file. Afterwards a–d
		// are indexed once, progress is "100" and the name is empty.
		config.setInterruptedFileSkipFlag(1);
		config.saveToFile("config.xml");
		IndexJobsTest.startProgram(null);
		IndexJobsTest.await("resumed build", () -> MainUI.searchThread != null && !MainUI.searchThread.isAlive());
		assertEquals(IndexJobsTest.once("/a.txt", "/b.txt", "/c.txt", "/d.txt"), IndexJobsTest.indexed("Docs"));
		assertEquals(Arrays.asList("100", ""), Arrays.asList(new XmlConfig("config.xml").getProgress(),
				new XmlConfig("config.xml").getInterruptedFileName()));
	}
}
