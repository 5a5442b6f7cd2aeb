/*
 * Replays the script that InstructionsAndExpectedsFile loaded, in file order, through
 * TestCase_EXPECTED. Each instruction is executed, and each expected result is compared with
 * checkEquality. The first mismatch ends the run with false, which leaves success false. The
 * inherited fields success, endTime and times[0] are set here and read by writeReport, so
 * writeReport must run after execute.
 */
import java.util.Vector;

public class InstructionsAndExpectedsTesting extends Testing{
	boolean execute(){
		Loggin.Log("");
		Loggin.Log(Globals.indent()+"#####################################################################");
		Loggin.Log(Globals.indent()+"### Starting Instructions And Expecteds Results Testing Process... ##");
		Loggin.Log(Globals.indent()+"#####################################################################");
		Loggin.Log("");
		
		Globals.incIndent();
		
		try{
			testName = "Instructions And Expected Results";
			
			// If the file was never read, or its read failed, this is null and the size call in
			// the loop throws; the catch turns that into a false result.
			Vector instsAndExpects = InstructionsAndExpectedsFile.getInstsAndExpects();
			
			success = false;
			
			this.initialize();
								
			// timeCondition is checked before each element, so a run that hits the time limit
			// stops without error and still sets success to true.
			for (int i=0; this.timeCondition() && (i<instsAndExpects.size()); i++){
				//We stop once the desired testing time range has expired
				Object obj = instsAndExpects.elementAt(i);
				
				if (obj instanceof Instruction){
					Instruction inst = (Instruction)obj;
				
					Loggin.Log("");
					Loggin.Log(Globals.indent()+"Executing instruction: "+inst.getOriginal()+". In line: "+inst.getNLine());
				
					TestCase_EXPECTED tc = new TestCase_EXPECTED(null,null,null,inst, null);
				
					tc.executeCase();
				}
				else{
					// The list holds only Instruction or Expected objects, so anything else would
					// fail this cast and end in the catch.
					Expected expect = (Expected)obj;
					
					Loggin.Log("");
					Loggin.Log(Globals.indent()+"Executing instruction: "+expect.getOriginal()+". In line: "+expect.getNLine());

					//Check the expected result; abort the process on mismatch
					TestCase_EXPECTED tc = new TestCase_EXPECTED(null,null,null,null, expect);
					
					// Returning here skips the success assignment below, but the finally block
					// still records the times.
					if (!tc.checkEquality())
						return false;
				}
			}

			endTime = System.currentTimeMillis();
			success = true;
		}
		catch (Exception exc){
			Loggin.Log(Globals.indent()+"ERROR: Error while executing Instructions And Expecteds Testing Process");
			
			return false;
		}
		finally{
			endTime = System.currentTimeMillis();
			// Replaces times[0] with the current time minus its stored value, on every path out of
			// the try.
			times[0] = System.currentTimeMillis() - times[0];
			
			Globals.decIndent();
			
			Loggin.Log("");
			Loggin.Log(Globals.indent()+"#####################################################################");
			Loggin.Log(Globals.indent()+"##### Instructions And Expecteds Results Testing Process ended... ###");
			Loggin.Log(Globals.indent()+"#####################################################################");
			Loggin.Log("");
		}
				
		return true;
	}

	void writeReport(){
		this.writeHeader();
		
		// Three outcomes: an aborted run, a run cut short by the time limit, or a full successful
		// run.
		if (!success) 
			Loggin.Log(Globals.indent()+"Instructions testing process was aborted because some error occurred during the process. ERROR: "+Globals.errorMessage);
		else
			if (timeExpired)
				Loggin.Log(Globals.indent()+"Instructions testing process finished before finishing all the desired operations because the maximum allowed time for the process was reached");
			else
				Loggin.Log(Globals.indent()+"Instructions testing process finished successfully");
			
		
		Loggin.Log("");
		//Total num of successful operations
		this.writeNumbOfTC();
		Loggin.Log("");
		Globals.ldapm.writeReport();
						
		Loggin.Log("");
		Loggin.Log(Globals.indent()+"Execution time: "+GenericMethods.expressProperlyTime(endTime - startTime));
	}
}
