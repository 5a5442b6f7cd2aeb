/**
 * Runs the connector testing tool end to end. It starts logging and reads the configuration files.
 * Then it either reads the instructions and expected results file (test type "expecteds") or
 * checks the configurations. It connects, runs the initial checks except in "expecteds" mode, and
 * executes and reports the tests. Any failed stage returns early, exceptions are logged, and the
 * finish message is always logged.
 */
public class Certification {

    final static boolean OUTPUT_INFO = true;
    final static boolean DEBUGGING_INFO = false;
    
    final static String DELETE_JDNIKEY = "deleteDnIdKeyJNDIpoelkmngkjujnejkqyyejjsj2375h".toLowerCase();

    public static void main(String[] args) {
	try {
	    Loggin.init();
	    
	    Loggin.Log(Globals.indent() + "Starting Connector Testing Tool...");
	    Globals.incIndent();
	    
	    if (!Configurations.readFiles()) {
		return;
	    }
	    if (GeneralConfiguration.getTestType().equalsIgnoreCase("expecteds")) {
		InstructionsAndExpectedsFile.readFile();
	    } else {
		if (!Configurations.checking()) {
		    return;
		}
	    }
	    if (!Preprocessing.connect()) {
		return;
	    }
	    if (!(GeneralConfiguration.getTestType().equalsIgnoreCase("expecteds"))) {
		if (!Preprocessing.initialChecking()) {
		    return;
		}
	    }
	    Tester.execute();
	    Tester.report();
	} catch (Exception exc) {
	    Loggin.Log("");
	    Loggin.Log(Globals.indent() + "ERROR: Some error occurred while Connector Testing Tool execution");
	} finally {
	    Globals.decIndent();
	    Loggin.Log("");
	    Loggin.Log(Globals.indent() + "Connector Testing Tool finished its execution");
	}
    }
    
}
