/*
 * Loads the mixed instructions-and-expected-results script into the shared static list that the
 * instructions-and-expecteds test later walks in order. Each line is trimmed and parsed, first as
 * an Instruction and then as an Expected, so the list keeps file order with both kinds
 * interleaved. Any unparseable line stops the whole read.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class InstructionsAndExpectedsFile extends FileParsingMethods{
	static Vector instsAndExpects = null;
	static Vector getInstsAndExpects(){
		return instsAndExpects;
	}
	
	private static String INSTRUCTION_FILE = ".\\instr\\InstructionsAndExpecteds.instr";
	
	static void readFile() throws Exception{
		Loggin.Log(Globals.indent()+"Reading instructions and expecteds file...");	
		Globals.incIndent();
		
		try {
			File file=new File(InstructionsAndExpectedsFile.INSTRUCTION_FILE);
			if (!file.exists() || file.isDirectory()){
				Loggin.Log(Globals.indent()+"ERROR: The instruction file "+InstructionsAndExpectedsFile.INSTRUCTION_FILE +" does not exist");
				throw new Exception();
			}
			
			RandomAccessFile raf = new RandomAccessFile(InstructionsAndExpectedsFile.INSTRUCTION_FILE, "rw");
			nLine = 0;
			instsAndExpects = new Vector();
			
			String line = null;
			
			// Parsing as an instruction runs with logging off, so lines meant as expected results
			// are not reported as bad instructions; a line is an error only when both parsers
			// return null.
			while ((line = readLine(raf, 0)) != null) {
					line = GenericMethods.cleanTrailingAndLeadingSpaces(line);
					Instruction inst = Instruction.makeInstruction(line, nLine, false);
					if (inst != null){
						instsAndExpects.add(inst);
					}
					else{
						Expected expect = Expected.makeExpected(line, nLine);
						if (expect == null){
							Loggin.Log(Globals.indent()+"ERROR: The instruction in line: "+line+" is illegal");
							throw new Exception();
						}
						
						instsAndExpects.add(expect);
					}
			}
			
			raf.close();
			
			Loggin.Log(Globals.indent()+"Instruction and expecteds file read successfully");
		}
		catch (Exception exc) {
			Loggin.Log(Globals.indent()+"ERROR: Error while reading instructions and expecteds file");
			// A failed read leaves the list null rather than half filled, and the exception is
			// rethrown so the caller sees the failure.
			InstructionsAndExpectedsFile.instsAndExpects = null;
			throw new Exception();
		}
		finally{
			Globals.decIndent();
			Loggin.Log(Globals.indent()+"Instructions and expecteds file reading finished");
		}
	}
}
