/*
 * Launches pobj.ci.Runner in a child java process that uses this JVM's classpath and the fixtures
 * source path. The helper captures the merged output as UTF-8 text and records the exit status for
 * the assertions. The tests check the report lines and status for failing and passing runs and for
 * a run with no classes. They also check that ANSI escapes appear only with -c, and that a compile
 * slowed by an annotation processor ends in a timeout message.
 */
package pobj.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Starts the runner as its users do, in a JVM of its own, on the fixtures of src/test/resources.
 */
public class RunnerTest {

	/**
	 * Exit status of the latest run call. It is set only once the child process has ended.
	 */
	private int status;

	/**
	 * The caller's arguments come after the fixed -sp and -cp options, so a test's own -cp follows
	 * the default one on the command line.
	 */
	private String run(String... args) throws Exception {
		String cp = System.getProperty("java.class.path");
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dfile.encoding=UTF-8", "-cp", cp, "pobj.ci.Runner",
				"-sp", "src/test/resources/fixtures", "-cp", cp));
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout leaves a single stream to drain. Reading it fully before
		// waitFor keeps the child from stalling on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, which stops the loop.
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		status = p.waitFor();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void reportsEachKindOfFailure() throws Exception {
		// Five classes with one kind of outcome each. One is named by source path rather than
		// class name.
		String out = run("calc.CalcTest", "calc/FailingTest.java", "broken.BrokenTest",
				"moved.MovedTest", "calc.InitTest");
		assertEquals(1, status);
		assertTrue(out.contains(" - calc.FailingTest: fails\n"));
		assertFalse(out.contains(" - calc.FailingTest: passes\n"));
		assertTrue(out.contains(" - calc.FailingTest (test en échec)\n"));
		assertTrue(out.contains(" - broken.BrokenTest (erreur de compilation)\n"));
		assertTrue(out.contains(" - moved.MovedTest (erreur de chargement)\n"));
		assertTrue(out.contains(" - calc.InitTest (erreur de lancement)\n"));
		assertFalse(out.contains("calc.CalcTest ("));
		assertTrue(out.contains("Tests exécutés    : 3\nTests en échec    : 1\n"));
		assertTrue(out.contains("Classes testées  : 5\nClasses en échec : 4\n"));
		// one class in five passed: 70 * 1 / 5 green cells, the rest red
		assertTrue(out.contains("[--------------"
				+ "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@]  1/4\n"));
		assertTrue(out.contains("====> ÉCHEC <===="));
		assertFalse(out.contains("\u001B["));
	}

	@Test
	public void passingClassInColor() throws Exception {
		String out = run("-c", "calc.CalcTest");
		assertEquals(out, 0, status);
		assertTrue(out.contains("SUCCÈS"));
		assertTrue(out.contains("\u001B["));
	}

	/**
	 * The 30-second limit makes this test fail if the runner hangs instead of timing out its own
	 * compile.
	 */
	@Test(timeout = 30000)
	public void hungCompilerTimesOut() throws Exception {
		// javac finds the processor on the classpath and runs it on every class it compiles
		File dir = Files.createTempDirectory("slow").toFile();
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
				"src/test/resources/fixtures/slow/SlowProcessor.java");
		// This service file is how javac discovers the processor class in the temporary directory.
		File services = new File(dir, "META-INF/services/javax.annotation.processing.Processor");
		services.getParentFile().mkdirs();
		Files.write(services.toPath(), "slow.SlowProcessor\n".getBytes(StandardCharsets.UTF_8));
		String out = run("-cp", dir + File.pathSeparator + System.getProperty("java.class.path"),
				"calc.CalcTest");
		assertEquals(out, 1, status);
		assertTrue(out.contains(" => échec de la compilation de calc.CalcTest par timeout"));
	}

	@Test
	public void noClassNoOutput() throws Exception {
		// With no class arguments the runner prints nothing and exits with status 0.
		assertEquals("", run());
		assertEquals(0, status);
	}
}
