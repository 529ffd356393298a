/*
 * Runs a fixture class through JUnitCore with a JUnitListener attached, then checks the counts and
 * names it collected. Each name is the prefix given to the constructor, then a colon and the
 * method name.
 */
package pobj.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;

public class JUnitListenerTest {

	/**
	 * Three tests, one for each outcome: a pass, an assertion failure and an assumption failure.
	 */
	public static class Mixed {
		@Test public void ok() { }
		@Test public void ko() { assertEquals(1, 2); }
		@Test public void assumed() { Assume.assumeTrue(false); }
	}

	@Test
	public void collectsTestedAndFailedMethods() {
		// The listener prints into a buffer that is never read, so only its collected results
		// matter.
		JUnitListener l = new JUnitListener(new PrintStream(new ByteArrayOutputStream()), null, "X");
		JUnitCore core = new JUnitCore();
		core.addListener(l);
		core.run(Mixed.class);
		assertEquals(3, l.getNbTested());
		assertTrue(l.getTested().containsAll(Arrays.asList("X: ok", "X: ko", "X: assumed")));
		// an assumption failure counts as failed, although JUnit does not report it so
		assertEquals(2, l.getNbFailed());
		assertTrue(l.getFailed().containsAll(Arrays.asList("X: ko", "X: assumed")));
		assertFalse(l.wasSuccessful());
		assertTrue(l.getRunTime() >= 0);
	}
}
