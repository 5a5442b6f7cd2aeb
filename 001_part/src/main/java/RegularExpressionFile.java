/*
 * Loads regular expression definitions from a fixed relative configuration path. readFile checks
 * that the path exists and is not a directory, resets the shared line counter, then readRegExps
 * passes each line's id and value to Globals.putRegExpDef. A definition rejected by putRegExpDef,
 * or any other failure, is logged and reaches the caller as a plain Exception. The indent level
 * raised at the start is lowered again in finally on every path.
 */
import java.io.File;
import java.io.RandomAccessFile;

public class RegularExpressionFile extends FileParsingMethods{
	
	private static String CONFIGURATION_FILE=".\\regex\\regex.conf";

	//reads the regular expressions configuration file
	private static void readRegExps(RandomAccessFile raf) throws Exception{
		MyHashMap currentParams=new MyHashMap();
		
		for(String line;(line=readLine(raf,0))!=null;){
			String idVal[]=parseLinePar(line,null,nLine);
			if(currentParams.containsKey(idVal[0])){
				Loggin.Log(Globals.indent()+"ERROR: Duplicate regular expression \""+idVal[0]+"\" in line: "+nLine);
				throw new Exception();
			}
			
			if(Globals.putRegExpDef(idVal[0],idVal[1])==false){
				throw new Exception();
			}
		}
	
	}

	//read the regular expression information from the configuration file
	static void readFile() throws Exception{
		Loggin.Log(Globals.indent()+"Reading regular expressions file...");
		Globals.incIndent();
		try{
			File file;
			RandomAccessFile raf;
		
			//Read the associations from the configuration file
			file = new File(CONFIGURATION_FILE);
			
			if(file.exists()==false || file.isDirectory()==true){
				Loggin.Log(Globals.indent()+"ERROR: The configuration file "+CONFIGURATION_FILE+" does not exist");
				throw new Exception();
			}
			
			raf= new RandomAccessFile(CONFIGURATION_FILE, "rw");
			// The line counter is shared state that appears in error messages and is passed to
			// parseLinePar, so it is reset before each read.
			nLine=0;
			readRegExps(raf);
			raf.close();
			
			Loggin.Log(Globals.indent()+"Regular expressions file read successfully");
		}catch(Exception exc){
			Loggin.Log(Globals.indent()+"ERROR: Error reading regular expressions file");
			throw new Exception();
		}finally{
			Globals.decIndent();
			Loggin.Log(Globals.indent()+"Regular expressions file reading finished");
		}
	}
}
