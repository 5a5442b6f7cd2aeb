/**
 * Picks a Testing strategy from the configured test type and runs it inside indented logging.
 * report later writes that strategy's report through the shared static field, so it depends on
 * execute having set it.
 */
public class Tester

{
	
	static final String FUNCTIONALITY = "functionality";
	static final String EXHAUSTIVE = "exhaustive";
	static final String PERFORMANCE = "performance";
	static final String INSTRUCTIONS = "instructions";
	static final String MEMORY = "memory";
	static final String EXPECTEDS = "expecteds";
	
	private static Testing testing = null;
    
	static boolean execute()
	{
		Loggin.Log(Globals.indent() + "Starting testing process...");
		Globals.incIndent();
		
		try
        {
        		String testType = GeneralConfiguration.getTestType();
        		// Matching ignores case; exhaustive, memory or any other type runs nothing and
        		// returns success.
        		if (testType.equalsIgnoreCase(FUNCTIONALITY))
                testing = new RandomTesting();
        		else if (testType.equalsIgnoreCase(PERFORMANCE))
        			testing = new PerformanceTesting();
        		else if (testType.equalsIgnoreCase(INSTRUCTIONS))
        			testing = new InstructionsTesting();
        		else if (testType.equalsIgnoreCase(EXPECTEDS))
    				testing = new InstructionsAndExpectedsTesting();
        		else
        			return true;
        		return testing.execute();
        }
        catch(Exception exc)
        {
            // Any exception thrown by the configuration or the strategy becomes a false result.
            return false;
        }
		finally
		{
	    	// Runs on every exit, including the early return, so the indent stays balanced.
	    	Globals.decIndent();
	    	Loggin.Log("");
	    	Loggin.Log(Globals.indent() + "Testing process finished");
		}
	}
	
	static void report()
	{
		testing.writeReport();
	}
}
