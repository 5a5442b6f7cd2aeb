/**
 * Runs one exhaustive test pass inside logged start and end banners, with the log indent raised
 * for the whole run. It initializes first, sets both entry counters to 1, then counts entries from
 * the configured starting point. Next it fixes the delete and modification percentages at 100,
 * computes the maximum from maxims and calls tester. The start time is saved in times[0] and
 * becomes the elapsed time in finally.
 */
public class ExhaustiveTesting extends FunctionalityTesting{
  
  //#######################################################
  //############## Overridded methods #################
  //#######################################################
  
  boolean execute(){
    Loggin.Log(Globals.indent() + "\n#####################################################################");
    Loggin.Log(Globals.indent() + "############ Starting exhaustive tester process... ##################");
    Loggin.Log(Globals.indent() + "#####################################################################\n");
    Globals.incIndent();
    try{
      this.initialize();
      totalEntries = 1;
      totalEntriesWhereAdding = 1;
      this.initialEntryCounting(GeneralConfiguration.getStartingPoint());
      // Both percentages are fixed at 100 here rather than taken from configuration.
      this.percentageDeleteEntries = 100;
      this.percentageModif = 100;
      this.maximum = this.calcMaximum(maxims);
      // we initialize the times array
      this.times[0] = System.currentTimeMillis();
      // Whatever tester returns becomes the result of execute.
      boolean res = this.tester(GeneralConfiguration.getStartingPoint(), 999999999);
      return res;
    }catch(Exception exc){
      return false;
    }finally{
      // elapsed time of the whole process
      this.times[0] = System.currentTimeMillis() - this.times[0];
      // This decIndent balances the incIndent before the try, so the closing banner logs at the
      // outer indent.
      Globals.decIndent();
      Loggin.Log(Globals.indent() + "\n#####################################################################");
      Loggin.Log(Globals.indent() + "############### Exhaustive tester process ended... ##################");
      Loggin.Log(Globals.indent() + "#####################################################################\n");
    }
  }

  protected boolean tester(String sp, int deepness){return true;};

  private boolean launchRepetitions(int[] markAsFalse, int[] numbOfOpers, String sp, EntrySet modified, EntrySet newEnts){return true;};
  private boolean launchDelsAndAdds(boolean deleteAll, boolean addALot, int[] numbOfOpers, String sp, EntrySet modified, EntrySet newEnts){return true;};
  private boolean launchModifs(int[] numbOfOpers, String sp, EntrySet modified, EntrySet newEnts){return true;};
}
