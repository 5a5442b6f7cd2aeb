/*
 * Reads the instructions file into a static list, parsing each trimmed line as an Instruction with
 * error logging on. A line that does not parse aborts the whole read. A line that parses but whose
 * DN lies outside the configured starting point is dropped with a warning. The list is both
 * returned and kept for getInsts, and it is set to null on failure.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class InstructionsFile extends FileParsingMethods{
	static Vector insts = null;
	static Vector getInsts(){
		return insts;
	}
	
	private static String INSTRUCTION_FILE = ".\\instr\\Instructions.instr";
	
	static Vector readFile() throws Exception{
		Loggin.Log(Globals.indent()+"Reading instructions file...");	
		Globals.incIndent();
		
		try {
			File file=new File(InstructionsFile.INSTRUCTION_FILE);
			if (!file.exists() || file.isDirectory()){
				Loggin.Log(Globals.indent()+"ERROR: The instruction file "+InstructionsFile.INSTRUCTION_FILE +" does not exist");
				throw new Exception();
			}
			
			RandomAccessFile raf = new RandomAccessFile(InstructionsFile.INSTRUCTION_FILE, "rw");
			nLine = 0;
			insts = new Vector();
			
			String line = null;
			
			while ((line = readLine(raf, 0)) != null) {
					line = GenericMethods.cleanTrailingAndLeadingSpaces(line);
					// Unlike the mixed script, this file may hold only instructions, so no second
					// parser is tried.
					Instruction inst = Instruction.makeInstruction(line, nLine, true);
					if (inst == null){
						inst = null;
						throw new Exception();
					}

					// A plain suffix test: with starting point "dc=example,dc=com",
					// "cn=u,dc=example,dc=com" is kept and "cn=u,dc=other" is skipped.
					if (!inst.getDn().endsWith(GeneralConfiguration.getStartingPoint())){
						Loggin.Log(Globals.indent()+"WARNING: The instruction: \""+line+"\" in line: "+nLine+" will be discarded since its DN does not match with the " +
								"initial starting point held into the general configuration file");
						continue;
					}
					
					insts.add(inst);
			}
			
			raf.close();
			
			Loggin.Log(Globals.indent()+"Instruction file read successfully");
		}
		catch (Exception exc) {
			Loggin.Log(Globals.indent()+"ERROR: Error while reading instructions file");
			insts = null;
			throw new Exception();
		}
		finally{
			Globals.decIndent();
			Loggin.Log(Globals.indent()+"Instructions file reading finished");
		}
		
		return insts;
	}
}
