/*
 * Records the outcome of one JUnit test class run while echoing progress to a print stream. JUnit
 * calls the listener hooks as the run proceeds. Each started test adds a "class: method" name to
 * the tested list, each failure or assumption failure adds one to the failed list, and the end of
 * the run stores the elapsed time and the success flag. The caller reads the counts and lists
 * through the getters once the run has finished.
 */
package pobj.ci;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

import pobj.ci.writer.Colors;
import pobj.ci.writer.HTMLwriter;

public class JUnitListener extends RunListener {

	private PrintStream log;

	private String className = "<unknown>";
	private List<String> tested = new ArrayList<String>();
	private List<String> failed = new ArrayList<String>();
	/**
	 * Stays -1 until testRunFinished stores the time reported by JUnit.
	 */
	private long runtime = -1;
	private boolean hasRun = false, success = false;

	public JUnitListener (PrintStream log, HTMLwriter html, String className) {
		this.log = log;
		this.className = className;
	}

	public String getClassName ( ) { return className; }
	public List<String> getTested () { return tested; }
	public List<String> getFailed () { return failed; }
	public int getNbTested() { return tested.size(); }
	public int getNbFailed() { return failed.size(); }
	public long getRunTime() { return runtime; }
	public boolean hasRun() { return hasRun; }
	public boolean wasSuccessful() { return success; }


	void colorTitle ( ) { log.print(Colors.BG_BLUE+Colors.LIGHT_CYAN+Colors.BOLD); }
	void colorComment ( ) { log.print(Colors.LIGHT_BLUE); }
	void colorCommand ( ) { log.print(Colors.LIGHT_GRAY); }
	void colorCommandHead ( ) { log.print(Colors.DARK_GRAY); }
	void colorError ( ) { log.print(Colors.LIGHT_RED); }
	void colorErrorHead ( ) { log.print(Colors.RED); }
	void colorFail ( ) { log.print(Colors.BG_RED + Colors.LIGHT_YELLOW+Colors.BOLD); }
	void colorSuccess ( ) { log.print(Colors.BG_GREEN + Colors.BLACK+Colors.BOLD); }
	void colorReset ( ) { log.print(Colors.RESET); }

	/**
	 * Prefixes the method name with the class given at construction, e.g. "p.FooTest: testBar", so
	 * names from several classes stay distinct when they are merged into one list.
	 */
	private String makeName(Description desc) {
		return className + ": " + desc.getMethodName();
	}

	/////////////////////////////////////////////////////////////////////
	// The listener interface
	public void testRunStarted(Description desc) {
		hasRun = true;
		colorComment(); log.println("Exécution de la classe de test : "+className); colorReset();
		log.println();
	}
	
	public void testStarted ( Description desc ) {
		tested.add (makeName(desc)); 
		colorComment(); log.println("Execution de la méthode de test : "+desc.getMethodName()); colorReset();
	}

	public void testFinished(Description desc) {
		log.println();
	}
	
	/**
	 * Assumption failures go into the same failed list as ordinary failures, so they also count in
	 * getNbFailed.
	 */
	public void testAssumptionFailure(Failure failure) {
		failed.add (makeName(failure.getDescription()));
		log.print(failure.getTrace());  // détail (pile, etc)
		colorError(); log.println("=> échec de la méthode : " +failure.getMessage()); colorReset();
	}

	public void testFailure(Failure failure) {
		failed.add (makeName(failure.getDescription()));
		log.print(failure.getTrace());  // détail (pile, etc)
		colorError(); log.println("=> échec de la méthode : " +failure.getMessage()); colorReset();
	}
	
	/**
	 * Success comes from JUnit's own result, not from the failed list kept here.
	 */
	public void testRunFinished(Result result) { 
		runtime = result.getRunTime();
		success = result.wasSuccessful();
	}
}
