public class RandomTesting extends FunctionalityTesting{
	
	/*
	 * Executes the Functionality Testing process
	 * 
	 * returns true if the process succeeded, false otherwise
	 * */
	boolean execute(){
		Loggin.Log("");
		Loggin.Log(Globals.indent()+"#####################################################################");
		Loggin.Log(Globals.indent()+"########## Starting Functionality Testing Process... #################");
		Loggin.Log(Globals.indent()+"#####################################################################");
		Loggin.Log("");
		
		Globals.incIndent();
		try{
			testName="Functionality";
			initialize();
			
			
			// The starting point counts as one entry. The percentage calculations and tester
			// divide by these totals.
			totalEntries=1;
			totalEntriesWhereAdding=1;
			//calculate number of entries
			initialEntryCounting(GeneralConfiguration.getStartingPoint());
			
			
			calculatePercentageDelete();
			calculatePercentageModif();
			
			
			maximum=calcMaximum(maxims);
			MAX_NUMBER_OF_CALLS_TO_SP=maximum;
			
			times[0]=System.currentTimeMillis();
			// The large depth marks the top-level call. After one decrement it is still above
			// 999999, which the restart check near the end depends on.
			success=tester(GeneralConfiguration.getStartingPoint(),999999999);

			endTime=System.currentTimeMillis();

			return success;
		}catch(Exception exc){
			Loggin.Log(Globals.indent()+"ERROR: Error while executing Random Testing Process");
			return false;
		}finally{
			endTime=System.currentTimeMillis();
			// Turns the stored start time into the elapsed time, whether or not the run succeeded.
			times[0]=System.currentTimeMillis()-times[0];
			Globals.decIndent();
			Loggin.Log("");
			Loggin.Log(Globals.indent()+"#####################################################################");
			Loggin.Log(Globals.indent()+"############ Functionality Testing Process ended... #################");
			Loggin.Log(Globals.indent()+"#####################################################################");
			Loggin.Log("");
		}
	}
	
	
	
	
	/**
	 * Index 4 holds deletions. For example, 50 deletions left over 200 entries gives 25%. Enough
	 * deletions for every entry gives 33%, and zero gives 0 or 1 at random.
	 */
	private void calculatePercentageDelete(){
		int te=totalEntries;
		int ted=maxims[4]-currents[4];
		
		if(ted>=te)
			percentageDeleteEntries=33;
		else
			percentageDeleteEntries=(ted*100/te);
		
		if(percentageDeleteEntries<=0)
			percentageDeleteEntries=Globals.randGen.nextInt(2);
	}

	/**
	 * Indices 0 to 2 are modification kinds, measured against entries times attribute definitions.
	 * For example, 20 left over 10 entries with 5 definitions gives 20*100/50+1 = 41%.
	 */
	private void calculatePercentageModif(){
		
		int te=totalEntries;
		int attrDefs=Globals.getNumbOfAtts();
		int total=te*attrDefs;
		int tm=(maxims[0]+maxims[1]+maxims[2]-(currents[0]+currents[1]+currents[2]));
		
		if(tm>=total)
			percentageModif=33;
		else
			percentageModif=((tm*100/total)+1);
		
		if(percentageModif<=0)
			percentageModif=Globals.randGen.nextInt(2);
	}

	
	/*
	 * Method of testing. It reads the entry taking as starting point to check the situation in the VDS,
	 * then it gets it local copy and constraint and start performing operations one
	 * of ADD, DELETE or MODIFY each point in time. Recursively it gets a child and
	 * do the same. Before finalize with this entry it finished with all its children
	 * 
	 * sp: starting point
	 * deep: the deep of the recursive method
	 * 
	 * return true if the testing process succeeded, false otherwise
	 * */
	protected boolean tester(String sp, int deep){
		while(true){
			// Running out of time ends every recursive level with success, not failure.
			if(timeCondition()==false)	return true;	//if the time is up because of execution all the recursive methods are canceled in this point
			
			Loggin.Log("");
			Loggin.Log(Globals.indent()+"Testing... taking as starting point: \""+sp+"\"");
			
			
			EntrySet modified=initUnderSp(sp,true);
			
			
			if(modified==null)	return true;	//something is wrong, don't continue the execution
			
			//a test with 1 modification and 3 addition. the scenario has to be:
			// 2mods 2adds, 1mod 2adds 1del, 1mod 1add 2del, 3del 
			//1 Mod, 1 <ADD,DEL>... 1Mod 3add... 1Mod 1add 2del... 3del
			
			deep--;
			
			/*
			 * to know X, the new deep to use when adding, continue or deleting entries
			 * */
			int NEW_DEEPNESS;
			//entries that contain local copy info needed to add them at the last moment
			Entry[] entForCase=new Entry[5];
			//atts for testing within modify
			MyAttribute[] attForCase=new MyAttribute[5];
			EntrySet newEnts=new EntrySet();
			NEW_DEEPNESS=3;

			int[] numbOfOpers=calcNumbOfOps(modified.getNumbOfEntries());
			boolean[] allowed={true,true,true,true,true};
			setAllowed(allowed,numbOfOpers,sp,modified,entForCase,attForCase);
			
			/*
			 * Reserve two thirds of the deletions until the children have been processed
			 * */
			int reservedDels=(numbOfOpers[4]*2/3);
			int repeatOper;
			numbOfOpers[4]=numbOfOpers[4]-reservedDels;

			while(allFalse(allowed)==false && localCondition(numbOfOpers)){
				
				repeatOper=repeatOpers((boolean[])allowed.clone(),numbOfOpers);
				
				for(int i=0;allFalse(allowed)==false && localCondition(numbOfOpers) && i<repeatOper;i++){
					setAllowed(allowed,numbOfOpers,sp,modified,entForCase,attForCase);
					
					if(launchOper((boolean[])allowed.clone(),numbOfOpers,modified,sp,null,null,newEnts,
							false,entForCase,attForCase)==false){
						return false;
					}
					
					setAllowed(allowed,numbOfOpers,sp,modified,entForCase,attForCase);
				}
				
				//Only one addition shall be performed to force modification + addition.
				setAllowed(allowed,numbOfOpers,sp,modified,entForCase,attForCase);
				//only one because if we want 2 or more modifications too, it is necessary to add 2 or more entries, otherwise scenarios like 2mod-1add-1del...*cond->cond
				if(launchOper((boolean[])allowed.clone(),numbOfOpers,modified,sp,null,null,newEnts,
						false,entForCase,attForCase)==false){
					return false;
				}
				setAllowed(allowed,numbOfOpers,sp,modified,entForCase,attForCase);
			}
			
			
			//if I want to permute the moment when I access to the children to add or delete entries with Random Testing
			int newDeepness=(Globals.randGen.nextInt(50)<100? -999:Globals.randGen.nextInt(3));
			newDeepness=(Globals.randGen.nextInt(50)<100?newDeepness:Globals.randGen.nextInt(999999));
			
			if(deep>0 && Globals.randGen.nextInt(100)<20){
				if(tester(sp,newDeepness)==false)	return false;			//Access to himself
			}
			
			int locNumbOfEntsWhereAdding=countNumbEntsWhereAdding(modified);
			// For example, 5 entries out of 50 places to add give 10 plus 1 or 2, so 11 to 12%. A
			// child is skipped when the draw exceeds this.
			int percentCalls=locNumbOfEntsWhereAdding*100/this.totalEntriesWhereAdding+Globals.randGen.nextInt(2)+1;
			
			for(modified.startIterator();deep>0 && condition() && modified.hasNext();){
				Entry ent=modified.next();
				
				if(Globals.randGen.nextInt(100)>percentCalls)	//the purpose is to cut the calls if the size increase
					continue;
					
				// Entries added during this run are explored at most 2 levels deep.
				newDeepness=(newEnts.containsEntry(ent)? Math.min(2,deep): deep);
				if(tester(ent.getDn(),newDeepness)==false)	return false;			//go deep on!!!
			}
			
			newDeepness=(Globals.randGen.nextInt(50)<100? -999:Globals.randGen.nextInt(3));
			newDeepness=(Globals.randGen.nextInt(50)<100?newDeepness:Globals.randGen.nextInt(999999));
			
			if(deep>0 && condition() && Globals.randGen.nextInt(100)<100){
				if(tester(sp,newDeepness)==false)	return false;			//access to himself again!!!!!!
			}
			
			numbOfOpers[4]=numbOfOpers[4]+reservedDels;
			setAllowed(allowed,numbOfOpers,sp,modified,entForCase,attForCase);

			while(allFalse(allowed)==false && localCondition(numbOfOpers)){
				
				setAllowed(allowed,numbOfOpers,sp,modified,entForCase,attForCase);
			
				if(launchOper((boolean[])allowed.clone(),numbOfOpers,modified,sp,null,null,newEnts,
						false,entForCase,attForCase)==false){
					return false;
				}
				
				setAllowed(allowed,numbOfOpers,sp,modified,entForCase,attForCase);
			}
			
			//At the top-level call, start again while any operation is still possible
			if(deep>999999 && condition() && sp.equalsIgnoreCase(GeneralConfiguration.getStartingPoint())){
				allowed=new boolean[]{true,true,true,true,true};
				setAllowed(allowed,new int[]{1,1,1,1,1},sp,modified,entForCase,attForCase);
				if(allFalse(allowed)==true)	break;
				else						deep=999999999;
			}else
				break;
		}
		
		
		return true;
	}
	
}
