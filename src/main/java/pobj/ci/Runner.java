/*
 * Command-line test driver that compiles each named test class with javac into a fresh temporary
 * directory, loads the compiled class from there, runs it with JUnit, and prints a colored
 * summary. launch parses the options and class names and calls performTest for each class.
 * performTest chains compile and runClassName, and both update the shared method and class
 * counters and failure lists. printFinalSummary reads those totals after all classes have run, and
 * the process exits with status 1 when any class failed.
 */
package pobj.ci;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.runner.JUnitCore;

import pobj.ci.writer.Colors;
import pobj.ci.writer.HTMLwriter;

public class Runner {

	/**
	 * Seconds given to javac before the process is treated as hung and destroyed; being static and
	 * package-visible, it applies to every compile.
	 */
	static int compileTimeout = 2; 

	private PrintStream log;
	private HTMLwriter html;

	private String classpath = null;
	private String sourcepath = ".";

	/**
	 * Totals accumulated across every class run by this instance and read by printFinalSummary;
	 * class failures include compile, load and launch errors, not only failing tests.
	 */
	private List<String> methodFailed = new ArrayList<String>();
	private List<String> classFailed = new ArrayList<String>();
	private int nbMethodTested;
	private int nbMethodFailed;
	private int nbClassTested; 
	private int nbClassFailed;

	/**
	 * Maps a class name to a relative path, e.g. "a.b.T" with ".java" gives "a/b/T.java" on a
	 * system using '/'.
	 */
	String getClassFile(String className, String ext) {
		// on remplace les séparateurs '.' du paquetage par des séparateurs
		// du système de fichiers, puis on ajoute l'extension
		String s = className.replace('.', File.separatorChar);
		return s + ext;
	}

	/**
	 * Inverse of getClassFile: "a/b/T.java" becomes "a.b.T"; a name without any '.' is only
	 * separator-converted.
	 */
	String getClassName(String filename) {
		// on enlève tout ce qui suit le '.' final, puis on remplace
		// les séparateurs du système de fichiers par des '.'
		int idx = filename.lastIndexOf('.');
		if (idx >= 0) filename = filename.substring(0, idx);
		return filename.replace(File.separatorChar,'.');
	}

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
	 *  Operations
	 */

	public boolean compile(File bin_path, String className) {
		colorComment(); log.println("Compilation de   : "+getClassFile(className, ".java")); colorComment();
		log.println("dir. source      : "+sourcepath); colorComment();
		log.println("dir. destination : "+bin_path); colorReset();
		log.println();

		List<String> args = new ArrayList<String>();
		args.add ("javac");
		args.add ("-d"); // target directory
		args.add (bin_path.toString());
		args.add ("-cp"); // classpath
		// The output directory comes first on the classpath; the user classpath, if one was given,
		// is appended with the platform path separator.
		args.add (bin_path.toString()+ (classpath==null ? "" : File.pathSeparator+classpath));
		args.add ("-sourcepath");
		args.add (sourcepath); 
		// The class to compile is passed as a file under the source path; other sources it
		// references are found through -sourcepath.
		args.add (sourcepath+File.separator+getClassFile(className, ".java"));

		ProcessBuilder compiler = new ProcessBuilder(args);

		// We print the command
		colorCommandHead(); log.println("------ commande -------"); colorCommand();
		for (String s: compiler.command())
			log.print(s+" ");
		log.println();
		colorCommandHead(); log.println("--- fin de commande ---"); colorReset();
		log.println();

		// We redirect error stream so 1 stream to read only
		compiler.redirectErrorStream(true);

		Process p;
		try {
			// The output goes to a file, so reading it never waits for a compiler that hangs.
			File out = new File(bin_path, "javac.log");
			compiler.redirectOutput(out);
			p = compiler.start();
			// waitFor returns after at most compileTimeout seconds whether or not javac has ended;
			// the log is read in either case, so partial output is shown even on timeout.
			p.waitFor(compileTimeout, TimeUnit.SECONDS);
			// We read the output of the command
			BufferedReader buf = new BufferedReader (new FileReader (out));
			String s = buf.readLine(); // 1st line
			if (s != null) { // There is something...
				colorErrorHead(); log.println("------ résultat -------");colorReset();
				do {
					colorError(); log.println(s); colorReset();
					s = buf.readLine(); // next line
				} while (s != null);
				colorErrorHead(); log.println("--- fin de résultat ---");colorReset();
				log.println();
			}
			buf.close();

			// exitValue is only queried once the process has ended, since it throws while the
			// process is still running.
			if (p.isAlive()) { // Timeout
				p.destroy();
				// Display error...
				colorFail(); 
				log.println(" => échec de la compilation de " +className + " par timeout "); colorReset();
				log.println();
				return false;
			} else {
				if (p.exitValue() == 0) // Success
					return true;
				// Display error...
				colorFail(); 
				log.println(" => échec de la compilation de " +className + " avec code de retour : "+p.exitValue()+" "); colorReset();
				log.println();
				return false; // Failure
			}

		} catch (Throwable e) {
			// Reached when javac cannot be started or its log cannot be read, among other errors;
			// the class is then reported as a compile failure.
			colorFail(); 
			log.println("' => échec de la compilation de "+className+" avec une exception : "+e.getMessage()+" "); colorReset(); 
			e.printStackTrace(log);
			log.println();
			return false;
		}

	}

	/**
	 * Draws a bar of width cells, green for passed tests and red for failed ones. For example,
	 * total 4, failed 1 and width 50 give 50*3/4 = 37 green cells and 13 red ones, followed by
	 * "3/1" (passed/failed). Returns at once when total is 0, which avoids a division by zero.
	 */
	public void printBar (int total, int failed, int width, boolean bright) {
		if (total == 0) return;
		int i;
		log.print("[");
		log.print(bright ? Colors.BG_LIGHT_GREEN+Colors.LIGHT_GREEN : Colors.BG_GREEN+Colors.GREEN);
		for (i=0; i < (width*(total-failed)/total); i++) log.print("-");
		log.print(bright ? Colors.BG_LIGHT_RED+Colors.LIGHT_RED : Colors.BG_RED+Colors.RED);
		for (; i < width; i++) log.print("@");
		colorReset();
		log.println("]  "+(total-failed)+"/"+failed);
	}

	public void printClassSummary (JUnitListener listener) {
		log.println("Tests exécutés    : "+listener.getNbTested());
		log.println("Tests en échec    : "+listener.getNbFailed());
		log.println("Temps d'exécution : "+listener.getRunTime()+"ms");
		log.println();
		printBar(listener.getNbTested(), listener.getNbFailed(), 50, false);
		log.println();
		if (listener.wasSuccessful()) {
			colorSuccess(); log.println("=> SUCCÈS DE "+listener.getClassName()+" "); colorReset();
		} else {
			colorFail(); log.println("=> ÉCHEC DE "+listener.getClassName()+" "); colorReset();			
		}
	}

	public void printFinalSummary ( ) {
		colorTitle(); log.println();
		log.println("         RÉSUMÉ         "); colorReset();
		log.println();
		if (nbMethodFailed > 0) {
			log.println("Méthodes de test ayant échoué :");
			for (String s : methodFailed) {
				log.println(" - "+s);
			}
			log.println();
		}
		log.println("Tests exécutés    : "+nbMethodTested);
		log.println("Tests en échec    : "+nbMethodFailed);
		printBar(nbMethodTested, nbMethodFailed, 70, false);
		log.println();
		if (nbClassFailed > 0) {
			log.println("Classes de test ayant échoué :");
			for (String s : classFailed) {
				log.println(" - "+s);
			}
			log.println();
		}
		log.println("Classes testées  : "+nbClassTested);
		log.println("Classes en échec : "+nbClassFailed);
		printBar(nbClassTested, nbClassFailed, 70, false);
		log.println();
		// The overall verdict depends only on failed classes; any failing method already marks its
		// class as failed.
		if (nbClassFailed == 0) {
			colorSuccess(); log.println("====> SUCCÈS <===="); colorReset();
		} else {
			colorFail(); log.println("====> ÉCHEC <==== "); colorReset();
		}
		log.println();
	}

	public void runClassName(File bin_path, String className) {
		JUnitListener listener = new JUnitListener(log, html, className);
		try {

			colorComment(); log.println("Chargement de "+className+" depuis le répertoire binaire " +bin_path); colorReset();
			log.println();
			// Loads only from the directory just compiled into, with the system class loader as
			// parent; forName with true also runs the class's static initializers.
			URLClassLoader loader = 
					new URLClassLoader(new URL [] { new URL ("file:"+bin_path+File.separator)});

			Class<?> cls = Class.forName (className, true, loader);
			JUnitCore runner = new JUnitCore();
			runner.addListener(listener);
			runner.run(cls);
			loader.close();
			printClassSummary(listener);
			// Counters and lists are updated only after the run returns; a load error skips them
			// and counts the class as failed instead.
			nbMethodTested += listener.getNbTested();
			nbMethodFailed += listener.getNbFailed();
			methodFailed.addAll(listener.getFailed());
			if (listener.getNbFailed() > 0) {
				nbClassFailed++;
				classFailed.add (className+" (test en échec)");
			}

		} catch (ClassNotFoundException | IOException e) {
			e.printStackTrace(log);
			colorFail(); 
			log.println(" => échec de chargement de " +className + "  : "+e.getMessage()+" "); colorReset();
			log.println();
			nbClassFailed++;
			classFailed.add (className+" (erreur de chargement)");
		}
	}

	public void performTest (String className) {
		// Counted before compiling, so classes that fail to compile or load still count as tested.
		nbClassTested++;
		colorTitle(); log.println();
		log.println(" TEST DE "+ className+"  "); colorReset();
		log.println();
		Path tmp_path = null;
		try {
			// Each class gets a new temporary directory, so no compiled output is shared between
			// tests; it is deleted once the class has run.
			tmp_path = Files.createTempDirectory("pobj-");
			if (!compile(tmp_path.toFile(), className)) {
				nbClassFailed++;
				classFailed.add (className+" (erreur de compilation)");
				// The return still goes through finally, so the temporary directory is removed.
				return;
			}
			runClassName (tmp_path.toFile(), className);
		} catch (Throwable e) {
			e.printStackTrace(log);
			colorFail(); 
			log.println(" => échec du lancement de " +className + " : "+e.getMessage()+" "); colorReset();
			log.println();
			nbClassFailed++;
			classFailed.add (className+" (erreur de lancement)");
		} finally {
			if (tmp_path != null) delete(tmp_path.toFile());
		}
		log.println();
	}

	/**
	 * Deletes depth-first: listFiles returns null for a plain file, which ends the recursion, and
	 * a directory's contents go before the directory itself because File.delete cannot remove a
	 * non-empty directory.
	 */
	void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) for (File f : files) delete(f);
		file.delete();
	}

	/////////////////////////////////////////////////////////////////////
	// Command line things
	public void launch (String [] args) {
		List<String> tests = new ArrayList<String> ();
		
		log = new PrintStream(new FileOutputStream(FileDescriptor.out));
		
		int i = 0; // position dans la liste d'arguments
		while (i < args.length) {
			// i has already moved past the current argument, so an option's value is at args[i];
			// an option given last without a value is ignored.
			switch (args[i++]) {
			case "-sp":
			case "-sourcepath":
				if (i < args.length) sourcepath = args[i++];
				break;
			case "-cp":
			case "-classpath":
				if (i < args.length) classpath = args[i++];
				break;
			case "-c":
			case "-color":
				Colors.enableANSIColors();
				break;
			default :
				// Any argument that is not an option is a test: a path ending in .java is turned
				// into a class name, and anything else is used as a class name as is.
				String s = args[i-1];
				if (s.endsWith(".java")) tests.add(getClassName(s));
				else tests.add(s);
			}
		}

		// si aucun test donné, on sort sans rien faire
		if (tests.isEmpty()) return;

		for (String test: tests) {
			performTest (test);
		}
		printFinalSummary();

		// A non-zero exit status reports any failed class to the calling shell; on success, launch
		// just returns.
		if (nbClassFailed > 0) System.exit(1);
	}

	public static void main(String... args) {
		new Runner().launch(args);
	}
}
