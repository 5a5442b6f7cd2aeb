import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/*
 This class writes the messages of the Connector Testing Tool, one per line: to the log file of the
 execution (".\log\ConnectorTestingTool.log", written anew by each execution) and, while
 Certification.OUTPUT_INFO is set, to the standard output too. The final report of the tests is the
 last part of this log.
*/
public class Loggin {

	private static String LOG_FILE = ".\\log\\ConnectorTestingTool.log";

	private static PrintWriter logFile = null;

	// Opens the log file. Until it is opened (or if it cannot be), the messages only go to the standard output
	static void init() throws Exception {
		File file = new File(LOG_FILE);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		logFile = new PrintWriter(new FileWriter(file, false));
	}

	static void Log(String msg) {
		if (Certification.OUTPUT_INFO)
			System.out.println(msg);
		if (logFile != null) {
			logFile.println(msg);
			logFile.flush();
		}
	}
}
