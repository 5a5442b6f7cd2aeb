/*
 * Runs a timed performance test against a directory through Globals.ldapm. After initUnderSp
 * prepares entries under the configured starting point, execute runs eight phases in a fixed
 * order: entry additions, three kinds of searches, attribute ADD/DELETE/REPLACE modifications,
 * then entry deletions. Each phase starts only if the previous one returned true and timeCondition
 * still holds. The three eight-slot arrays times, currents and maxims hold elapsed time,
 * operations done and target count for each operation. Slots 0 to 4 are driven through launchOper
 * by perfLaunchOpers, and slots 5 to 7 by the recursive search helpers below; writeReport reads
 * all eight afterwards.
 */
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;


public class PerformanceTesting extends Testing {
	
	
	/**
	 * Every path returns true, so callers must read the outcome from success. An exception is
	 * swallowed and only ends the remaining phases.
	 */
	boolean execute(){

		Loggin.Log("");
		Loggin.Log(Globals.indent() + "#####################################################################");
		Loggin.Log(Globals.indent() + "############ Starting Performance Testing Process... ################");
		Loggin.Log(Globals.indent() + "#####################################################################");
		Loggin.Log("");
		
		Globals.incIndent();

		try{
		
			testName = "Performance";
			
			String sp = GeneralConfiguration.getStartingPoint();
			
			Loggin.Log(Globals.indent() + "Making search from the initial starting point: \"" + sp + "\"");

			// A null result skips every phase and leaves success as it was before this call.
			EntrySet modified = initUnderSp(sp, true);
			
			// Runs after initUnderSp, so the counters and targets are reset only once the set-up
			// under the starting point is done.
			initialize();

			if (modified != null){
			
				// Cleared before the phases start, so an exception thrown inside any phase leaves
				// the run marked as failed.
				success = false;

				boolean result = true;

				Loggin.Log("");
				
				// The chain stops at the first phase that returns false. A phase skipped because
				// time ran out keeps its currents slot at zero and is reported as zero out of its
				// target.
				if (result && timeCondition()) result = perfAddEnts(sp, modified);

				if (result && timeCondition()) result = perfSearchBase(sp);

				if (result && timeCondition()) result = perfSearchOneLevel(sp);

				if (result && timeCondition()) result = perfSearchOneLevelSP(sp);

				if (result && timeCondition()) result = perfModAddAtts(sp, modified);

				if (result && timeCondition()) result = perfModDelAtts(sp, modified);

				if (result && timeCondition()) result = perfModRepAtts(sp, modified);
				
				if (result && timeCondition()) result = perfDelEnts(sp, modified);
				
				success = result;
			}
		}
		catch(Exception exc){
		}
		finally{

			// Set in finally so that the total time in the report also covers failed or aborted
			// runs.
			endTime = System.currentTimeMillis();

			Globals.decIndent();	
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "#####################################################################");
			Loggin.Log(Globals.indent() + "############### Performance Testing Process ended... ################");
			Loggin.Log(Globals.indent() + "#####################################################################");
			Loggin.Log("");
		}
		
		return true;
	}

	void writeReport(){
	
		writeHeader();
		
		if (!success)
			Loggin.Log(Globals.indent() + "Performance testing process was aborted because some error occurred during the process");		
		else
			if (timeExpired)
				Loggin.Log(Globals.indent() + "Performance testing process finished before finishing all the desired operations because the maximum allowed time for the process was reached");
			else	
				Loggin.Log(Globals.indent() + "Performance testing process finished successfully");
	
		// Walks the eight operation slots in the same index order as Globals.OPER_ID. A target of
		// zero means the operation was not requested, so no time is shown for it.
		for (int i = 0; i < 8; i++){
		
			Loggin.Log("");
			
			if (maxims[i] == 0)
				Loggin.Log(Globals.indent() + "0 " + Globals.OPER_ID[i] + " were done as it was asked");
			else{
			
				Loggin.Log(Globals.indent() + currents[i] + " " + Globals.OPER_ID[i] + " out of " + maxims[i]);
				
				Loggin.Log(Globals.indent() + "Consumed time: " + GenericMethods.expressProperlyTime(times[i]));

				if (currents[i] > 0){
					// Integer division truncates; for example, 1000 ms over 3 operations gives an
					// average of 333 ms.
					long avgTime = times[i] / currents[i];
					Loggin.Log(Globals.indent() + "Average time by operation: " + GenericMethods.expressProperlyTime(avgTime));
				}
				else
					Loggin.Log(Globals.indent() + "No average time since zero operations were done");
			}
		}

		Loggin.Log("");
		
		writeNumbOfTC();
		
		Loggin.Log("");

		Globals.ldapm.writeReport();
		
		Loggin.Log("");
		
		Loggin.Log(Globals.indent() + "Total consumed time by Performance Testing Process: " + GenericMethods.expressProperlyTime(endTime - startTime));
	}


	protected void initialize(){

		// Replaces the arrays, so counts from an earlier run are discarded. The search targets in
		// slots 5 to 7 are filled here, before super.initialize runs.
		times = new long[8];
		currents = new int[8];
		maxims = new int[8];
		
		maxims[5] = GeneralConfiguration.getBaseSearches();
		maxims[6] = GeneralConfiguration.getOneLevelSearches();
		maxims[7] = GeneralConfiguration.getOneLevelSearchesFromSP();
		
		super.initialize();
	}


	/**
	 * Repeats rounds of the recursive base search until the target is met, a round fails, or a
	 * round adds no new searches. While the rounds run, times[5] holds a start stamp that is
	 * turned into an elapsed time on exit.
	 */
	private boolean perfSearchBase(String sp){

		try{
			
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "Launching base search operations");
			
			Globals.incIndent();

			times[5] = System.currentTimeMillis();
			
			boolean res = true;

			int currs;

			// If timeCondition fails, perfSearchBase(sp, true) returns without searching. That
			// round then shows no progress and ends in the warning path below.
			do
			{
				// Reaching the target ends the phase as a success. A failed round ends it as a
				// failure, with the elapsed time recorded either way.
				if (!res || !searchBaseCondition()){
				
					times[5] = System.currentTimeMillis() - times[5];
					
					if (!res){ 
						Loggin.Log(Globals.indent() + "Some problem occurred while executing base search operations");
						return res;
					}
									
					Loggin.Log(Globals.indent() + "Base search operation process finished successfully");
					return res;
				}
				
				currs = currents[5];
				
				// Passing true makes each round base-search the starting point itself once before
				// walking its children.
				res = perfSearchBase(sp, true);
			}
			while(currs != currents[5]);
			
			// No progress was made in the last round
			times[5] = System.currentTimeMillis() - times[5];
			
			// Stopping for lack of progress is not treated as a failure: the method falls through
			// and returns true, so later phases still run.
			Loggin.Log(Globals.indent() + "WARNING: Aborting execution of the test for operation " + Globals.OPER_ID[5] + ". It seems there is no chance to execute this operation anymore with the current state");
		}
		catch(Exception exc){
		
			Loggin.Log(Globals.indent() + "Some problem occurred while executing base search operations");
			return false;
		}
		finally{
		
			Globals.decIndent();	
			Loggin.Log(Globals.indent() + "Base search operation process finished");
			Loggin.Log("");
		}

		return true;
	}

	/**
	 * Same round structure as the base-search phase, applied to slot 6.
	 */
	private boolean perfSearchOneLevel(String sp){

		try{
			
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "Launching one level search operations");
			
			Globals.incIndent();

			times[6] = System.currentTimeMillis();
			
			boolean res = true;

			int currs;

			do
			{
				if (!res || !searchOneLevelCondition()){
				
					times[6] = System.currentTimeMillis() - times[6];
					
					if (!res){ 
						Loggin.Log(Globals.indent() + "Some problem occurred while executing one level search operations");
						return res;
					}
									
					Loggin.Log(Globals.indent() + "One level search operation process finished successfully");
					return res;
				}
				
				currs = currents[6];
				
				// The null argument only selects the recursive overload.
				res = perfSearchOneLevel(sp, null);
			}
			while(currs != currents[6]);
			
			// No progress was made in the last round
			times[6] = System.currentTimeMillis() - times[6];
			
			Loggin.Log(Globals.indent() + "WARNING: Aborting execution of the test for operation " + Globals.OPER_ID[6] + ". It seems there is no chance to execute this operation anymore with the current state");
		}
		catch(Exception exc){
		
			Loggin.Log(Globals.indent() + "Some problem occurred while executing one level search operations");
			return false;
		}
		finally{
		
			Globals.decIndent();	
			Loggin.Log(Globals.indent() + "One level search operation process finished");
			Loggin.Log("");
		}

		return true;
	}

	/**
	 * Same round structure, applied to slot 7, which only ever searches the starting point itself.
	 */
	private boolean perfSearchOneLevelSP(String sp){

		try{
			
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "Launching one level search from starting point operations");
			
			Globals.incIndent();

			times[7] = System.currentTimeMillis();
			
			boolean res = true;

			int currs;

			do
			{
				if (!res || !searchOneLevelSPCondition()){
				
					times[7] = System.currentTimeMillis() - times[7];
					
					if (!res){ 
						Loggin.Log(Globals.indent() + "Some problem occurred while executing one level search from starting point operations");
						return res;
					}
									
					Loggin.Log(Globals.indent() + "One level search from starting point operation process finished successfully");
					return res;
				}
				
				currs = currents[7];
				
				res = perfSearchOneLevelSP(sp, null);
			}
			while(currs != currents[7]);
			
			// No progress was made in the last round
			times[7] = System.currentTimeMillis() - times[7];
			
			Loggin.Log(Globals.indent() + "WARNING: Aborting execution of the test for operation " + Globals.OPER_ID[7] + ". It seems there is no chance to execute this operation anymore with the current state");
		}
		catch(Exception exc){
		
			Loggin.Log(Globals.indent() + "Some problem occurred while executing one level search from starting point operations");
			return false;
		}
		finally{
		
			Globals.decIndent();	
			Loggin.Log(Globals.indent() + "One level search from starting point operation process finished");
			Loggin.Log("");
		}

		return true;
	}

	/**
	 * Entry additions use operation slot 3. Although the method declares Exception, every
	 * exception is caught here and turned into false.
	 */
	private boolean perfAddEnts(String sp, EntrySet modified) throws Exception{

		try{
			
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "Launching entry addition operations");
			
			Globals.incIndent();
			
			boolean res = perfLaunchOpers(3, sp, modified);

			if (!res) 
				Loggin.Log(Globals.indent() + "Some problem occurred while executing entry addition operations");
			else				
				Loggin.Log(Globals.indent() + "Entry addition operation process finished successfully");
			
			return res;
		
		}
		catch(Exception exc){
		
			Loggin.Log(Globals.indent() + "Some problem occurred while executing entry addition operations");
			return false;
		}
		finally{
		
			Globals.decIndent();	
			Loggin.Log(Globals.indent() + "Entry addition operation process finished");
			Loggin.Log("");
		}
	}
	
	/**
	 * Attribute ADD modifications use operation slot 0.
	 */
	private boolean perfModAddAtts(String sp, EntrySet modified){

		try{
			
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "Launching attribute modification ADD operations");
			
			Globals.incIndent();
			
			boolean res = perfLaunchOpers(0, sp, modified);

			if (!res) 
				Loggin.Log(Globals.indent() + "Some problem occurred while executing attribute modification ADD operations");
			else				
				Loggin.Log(Globals.indent() + "Attribute modification ADD operation process finished successfully");
			
			return res;
		
		}
		catch(Exception exc){
		
			Loggin.Log(Globals.indent() + "Some problem occurred while executing attribute modification ADD operations");
			return false;
		}
		finally{
		
			Globals.decIndent();	
			Loggin.Log(Globals.indent() + "Attribute modification ADD operation process finished");
			Loggin.Log("");
		}
	}
	
	/**
	 * Attribute DELETE modifications use operation slot 1.
	 */
	private boolean perfModDelAtts(String sp, EntrySet modified){

		try{
			
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "Launching attribute modification DELETE operations");
			
			Globals.incIndent();
			
			boolean res = perfLaunchOpers(1, sp, modified);

			if (!res) 
				Loggin.Log(Globals.indent() + "Some problem occurred while executing attribute modification DELETE operations");
			else				
				Loggin.Log(Globals.indent() + "Attribute modification DELETE operation process finished successfully");
			
			return res;
		
		}
		catch(Exception exc){
		
			Loggin.Log(Globals.indent() + "Some problem occurred while executing attribute modification DELETE operations");
			return false;
		}
		finally{
		
			Globals.decIndent();	
			Loggin.Log(Globals.indent() + "Attribute modification DELETE operation process finished");
			Loggin.Log("");
		}
	}
	
	/**
	 * Attribute REPLACE modifications use operation slot 2.
	 */
	private boolean perfModRepAtts(String sp, EntrySet modified){

		try{
			
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "Launching attribute modification REPLACE operations");
			
			Globals.incIndent();
			
			boolean res = perfLaunchOpers(2, sp, modified);

			if (!res) 
				Loggin.Log(Globals.indent() + "Some problem occurred while executing attribute modification REPLACE operations");
			else				
				Loggin.Log(Globals.indent() + "Attribute modification REPLACE operation process finished successfully");
			
			return res;
		
		}
		catch(Exception exc){
		
			Loggin.Log(Globals.indent() + "Some problem occurred while executing attribute modification REPLACE operations");
			return false;
		}
		finally{
		
			Globals.decIndent();	
			Loggin.Log(Globals.indent() + "Attribute modification REPLACE operation process finished");
			Loggin.Log("");
		}
	}
	
	/**
	 * Entry deletions use operation slot 4.
	 */
	private boolean perfDelEnts(String sp, EntrySet modified){

		try{
			
			Loggin.Log("");
			Loggin.Log(Globals.indent() + "Launching entry deletion operations");
			
			Globals.incIndent();
			
			boolean res = perfLaunchOpers(4, sp, modified);

			if (!res) 
				Loggin.Log(Globals.indent() + "Some problem occurred while executing entry deletion operations");
			else				
				Loggin.Log(Globals.indent() + "Entry deletion operation process finished successfully");
			
			return res;
		
		}
		catch(Exception exc){
		
			Loggin.Log(Globals.indent() + "Some problem occurred while executing entry deletion operations");
			return false;
		}
		finally{
		
			Globals.decIndent();	
			Loggin.Log(Globals.indent() + "Entry deletion operation process finished");
			Loggin.Log("");
		}
	}
	
	/**
	 * Calls launchOper repeatedly with only slot oper enabled, until that slot reaches its target,
	 * a call fails, or time runs out. Returns the last call's result, or true when it stops for
	 * lack of progress.
	 */
	private boolean perfLaunchOpers(
																					int oper, 
																					
																					String sp,
																					EntrySet modified){

		boolean[] allow = new boolean[5];
		
		int[] nOfOpers = new int[5];
		
		for (int i = 0; i < allow.length; i++){
		
			// Exactly one flag is true, so launchOper is only permitted the operation under test.
			allow[i] = (i == oper);
			
			// Only the tested slot carries a target; the other slots are given zero.
			nOfOpers[i] = (i == oper ? maxims[i] : 0);
		}
		
		times[oper] = System.currentTimeMillis();
		
		boolean res = true;
		
		int count = 0;
		
		while(	
				res && timeCondition()	&&	currents[oper] < maxims[oper]){
			
			int currs = currents[oper];
			
			// A fresh copy of allow is passed on each call, so any change the callee makes to its
			// argument does not reach the next round.
			res = launchOper(allow.clone(), nOfOpers, modified, sp, null, null, null, true,
					null, null);
			
			if (currs == currents[oper]){
			
				// Aborts after more than 333 consecutive calls that leave currents[oper]
				// unchanged. For example, if the count stays at 7 for 334 calls in a row, the
				// phase stops with a warning but still returns true. Any progress resets the
				// counter.
				if (++count > 333){
					
					times[oper] = System.currentTimeMillis() - times[oper];
				
					Loggin.Log(Globals.indent() + "WARNING: Aborting execution of the test for operation " + Globals.OPER_ID[oper] + ". It seems there is no chance to execute this operation anymore with the current state");
					return true;
				}
			}
			else
				count = 0;
		}
		
		times[oper] = System.currentTimeMillis() - times[oper];
		
		return res;
	}
	
	
	/**
	 * False as soon as the count reaches the target, including immediately when the target is
	 * zero.
	 */
	private boolean searchBaseCondition(){

		if (currents[5] < maxims[5]) return true;
		return false;
	}

	private boolean searchOneLevelCondition(){

		if (currents[6] < maxims[6]) return true;
		return false;
	}
	
	private boolean searchOneLevelSPCondition(){

		if (currents[7] < maxims[7]) return true;
		return false;
	}
	
	/**
	 * Walks the tree depth-first. Each node gets an uncounted one-level search to find its
	 * children, then each child gets a counted base search and is descended into. When first is
	 * true, the node sp itself also gets a counted base search. Returns true when stopped by the
	 * target or by time; only a false from deeper recursion is passed up.
	 */
	private boolean perfSearchBase(
													   String sp,
													   
													   boolean first){
		
		if (!timeCondition()) return true;
		
		// At this point times[5] holds the phase's start stamp. Adding this one-level search time
		// to it moves the start forward, so the final subtraction leaves the child lookups out of
		// the base-search time. For example, a start at 1000, 40 ms of lookups and an end at 1500
		// give 460 ms.
		long oneLevelTime = System.currentTimeMillis();
		
		// Scope 1: one level, scope 0: base
		MVDSearchResults sr = Globals.ldapm.search(
					  	  							sp,
					  	  							
					  	  							1,
					  	  							
					  	  							Globals.attr,
					  	  							
					  	  							Globals.urlfilter,
					  	  							
					  	  							Globals.szLimit,
					  	  							
					  	  							Globals.tmLimit,
					  	  							
					  	  							false);
		
		oneLevelTime = System.currentTimeMillis() - oneLevelTime;
		
		times[5] += oneLevelTime;
		
		if (first){
		
			Globals.ldapm.search(
			  	  						sp,
			  	  							
			  	  						0,
			  	  							
			  	  						Globals.attr,
			  	  							
			  	  						Globals.urlfilter,
			  	  							
			  	  						Globals.szLimit,
			  	  							
			  	  						Globals.tmLimit,
			  	  							
			  	  						true);
		
			currents[5]++;
		
			// Checked right after counting, so the target is never exceeded by the walk below.
			if (!searchBaseCondition()) return true;
		}
		
		// A null result is treated as a node without children, not as an error.
		if (sr == null) return true;
		
		for (int i = 0; 
			 searchBaseCondition() && timeCondition() && i < sr.size(); 
			 i++){
			
			MVDSearchResultEntry me = (MVDSearchResultEntry) sr.elementAt(i);
			
			Loggin.Log(Globals.indent() + "Making base search from starting point: " + me.getDn());
				
			Globals.ldapm.search(
			  	  					me.getDn(),
			  	  							
			  	  					0,
			  	  							
			  	  					Globals.attr,
			  	  							
			  	  					Globals.urlfilter,
			  	  							
			  	  					Globals.szLimit,
			  	  							
			  	  					Globals.tmLimit,
			  	  							
			  	  					true);
				
			currents[5]++;
		
			if (!searchBaseCondition()) return true;

			// Recursion depth follows the depth of the tree below the starting point.
			if (!perfSearchBase(me.getDn(), false)) return false;
		}
		
		return true;
	}
	
	/**
	 * Depth-first one-level searches. A node is counted only when its search returns a non-null
	 * result, and each returned entry is then searched the same way until the target or the time
	 * limit is reached.
	 */
	private boolean perfSearchOneLevel(
													   				String sp,
													   				
													   				Object nothing){
	
		if (!timeCondition()) return true;

		Loggin.Log(Globals.indent() + "Making one level search from starting point: " + sp);
		
		MVDSearchResults sr = Globals.ldapm.search(
					  	  							sp,
					  	  							
					  	  							1,
					  	  							
					  	  							Globals.attr,
					  	  							
					  	  							Globals.urlfilter,
					  	  							
					  	  							Globals.szLimit,
					  	  							
					  	  							Globals.tmLimit,
					  	  							
					  	  							false);
		
		// A null result neither counts nor recurses, so a leaf that returns null adds nothing to
		// currents[6].
		if (sr == null) return true;
		
		currents[6]++;
		
		for (int i = 0; 
			 searchOneLevelCondition() && timeCondition() && i < sr.size(); 
			 i++){
			
			MVDSearchResultEntry me = (MVDSearchResultEntry) sr.elementAt(i);

			if (!perfSearchOneLevel(me.getDn(), nothing)) return false;
		}
		
		return true;
	}
	
	/**
	 * Repeats the same one-level search of sp, counting each call whatever it returns, until the
	 * target is met or time runs out.
	 */
	private boolean perfSearchOneLevelSP(
													   				String sp,
													   				
													   				Object nothing){
	
		while(searchOneLevelSPCondition() && timeCondition()){
		
			Loggin.Log(Globals.indent() + "Making one level search from starting point: " + sp);
		
			Globals.ldapm.search(
					  	  				sp,
					  	  							
					  	  				1,
					  	  							
					  	  				Globals.attr,
					  	  							
					  	  				Globals.urlfilter,
					  	  							
					  	  				Globals.szLimit,
					  	  							
					  	  				Globals.tmLimit,
					  	  							
					  	  				false);
		
			currents[7]++;
		}
		
		return true;
	}
}
