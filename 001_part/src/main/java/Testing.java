import com.sap.idm.vds.MVDSearchResults;

import java.util.Iterator;
import java.util.Vector;

/** Parametrizes commun behaviour of different testing classes. */
public abstract class Testing {
// Attributes ----------------------------------------------------
  /** The time from which the testing finish.*/
  protected long maxTime;
  /** The time since the starts of the testing. */
  protected long startTime;
  /** The time since the execution of the testing ends. */
  protected long endTime;
  /** Indicates whether the program has finished since it has reached the
    timeout time. */
  protected boolean timeExpired;
  /** The time elapsed until the last execution of a set of test cases.*/
  protected long[] times = new long[1];
  /** In this array the number of executed tests of each kind are stored.*/
  protected int[] currents = new int[5];
  /** Upper bounds for the number of executed tests of each kind, as it
      was specified in the configuration parameter file. */
  protected int[] maxims = new int[5];
  /** Total number of entries handled. I.e.: Entries that have been added,
    minus entries that have been removed. */
  protected int totalEntries = 0;
  /** Total number of entries (we consider only the ones where
    a modifyAdd of the attribute to test can be successful) handled.
    I.e.: Similar to "totalEntries", but only considering the entries
    where can be executed a modifyAdd without being previously a delete. */
  protected int totalEntriesWhereAdding = 0;
  /** Percentage of entries to be removed. */
  protected int percentageDeleteEntries = 0;
  /** Percentage of modifications. */
  protected int percentageModif = 0;
  /** Stores whether the program has finished succesfully. */
  protected boolean success;
  /** The name of the test (e.g. "Performance", "Consistency", etc..). */
  protected String testName;

// Methods -------------------------------------------------------

  /** Launches the whole process */
  abstract boolean execute();

  /** Writes the final report */
  abstract void writeReport();


// help methods
  /** Write a header in the log file */
  protected void writeHeader(){
    Loggin.Log("");
    Loggin.Log(Globals.indent()+"############ Final Report for "+
    testName+" Testing ############");
    Loggin.Log("");
  }

  /** Write info about number of execute test cases in the log file */
  protected void writeNumbOfTC() {
    MyHashMap nOfExecTC = TestCase.getNumbOfExecTC();
    for ( Iterator it = nOfExecTC.keySet().iterator(); it.hasNext(); ) {
      String tcId = (String)it.next();
      int n = ((Integer)nOfExecTC.get(tcId)).intValue();
      // Keys are expected to start with "testcase_"; "testcase_a_legal_dn" is logged as
      // "A_LEGAL_DN".
      tcId = tcId.substring("testcase_".length()).toUpperCase();
      Loggin.Log(Globals.indent()+"Executed "+n+" \""+tcId+"\" test cases");
    }
  }

  /** Resets some parameters involved in the contdition of a loop. They valued
    from the loaded configuration. */
  protected void reset() {
    // maxTime must still hold the configured seconds here, so setConfParams has to run first. A
    // negative value becomes a deadline Integer.MAX_VALUE seconds away, computed as a long.
    if (maxTime >= 0) {
      maxTime = System.currentTimeMillis() + (1000 * maxTime);
    }
    else {
      maxTime = System.currentTimeMillis() + (1000L * Integer.MAX_VALUE);
    }

    startTime = System.currentTimeMillis();

    timeExpired = false;

    for (int i=0; i<times.length; i++) {
      times[0] = 0;
    }

    for (int i=0; i<currents.length; i++) {
      currents[i]=0;
    }
  }

  /** Set several parameters from the configuration loaded */
  protected void setConfParams() {
    // The index order is the operation code used throughout: 0 modify-add, 1 modify-delete, 2
    // modify-replace, 3 add, 4 delete.
    maxims[3] = GeneralConfiguration.getAdditions();
    maxims[4] = GeneralConfiguration.getDeletions();
    maxims[0] = GeneralConfiguration.getModificationsAdd();
    maxims[1] = GeneralConfiguration.getModificationsDel();
    maxims[2] = GeneralConfiguration.getModificationsRep();
    maxTime = GeneralConfiguration.getTime();
  }

  /** Set initial parameters */
  protected void initialize() {
    // reset turns the configured seconds into an absolute deadline, so it must follow
    // setConfParams.
    setConfParams();
    reset();
  }

  /** @return true if, in three successive attempts, both a one-level and a
            base search on the starting point fail (return null). */
  protected boolean isServerDown() {
    MVDSearchResults sr;
    // This runs up to three rounds of a one-level (scope 1) and a base (scope 0) search. The first
    // non-null result means the server answers.
    for (int k = 0; k < 3; k++) {
      sr = Globals.ldapm.search(GeneralConfiguration.getStartingPoint(),
                                1,
                                Globals.attr, Globals.urlfilter,
                                Globals.szLimit, Globals.tmLimit, true);
      if (sr != null) {
        return false;
      }
      sr = Globals.ldapm.search(GeneralConfiguration.getStartingPoint(),
                                0,
                                Globals.attr, Globals.urlfilter,
                                Globals.szLimit, Globals.tmLimit, true);
      if (sr != null) {
        return false;
      }
    }
    return true;
  }

  /** Checks whether the time condition it is fulfilled. */
  protected boolean timeCondition() {
    if (maxTime < 0) {
      return true;
    }
    if (System.currentTimeMillis() < maxTime) {
      return true;
    }
    // timeExpired is set as a side effect, which lets callers tell a timeout from running out of
    // operations.
    timeExpired = true;
    return false;
  }

  /** @param dn The DN of a entry to be read.
    @return The Entry itself including its attributes lists if such entry
            exists; otherwise null.
  */
  protected Entry existsEntry(String dn) {
    return existsEntryInSystem(dn);
  }

  /** @param dn The DN of a entry to be read.
    @return The Entry itself including its attributes lists if such entry
            exists; otherwise null.
  */
  static Entry existsEntryInSystem(String dn) {
	MVDSearchResults base_sr = Globals.ldapm.search(dn, 0, Globals.attr, Globals.urlfilter, Globals.szLimit, Globals.tmLimit, false);
    // A failed search and an empty result both mean the entry does not exist.
    if (base_sr == null || base_sr.size() == 0) {
      return null;
    }

    Entry res = new Entry(dn, new Vector());
    res.setAttributes(base_sr);

    return res;
  }

  /** @param sp Starting point where initial one-level search is made
    @param fillAtts Have to fill information about attributes too
    @return The set of entries (contains also info about their attr if
            "fillAtts") found under the starting point "sp". Null if the
            search fails. */
  protected EntrySet initUnderSp(String sp, boolean fillAtts) {
    MVDSearchResults sr = Globals.ldapm.search(sp, 1,
                                               Globals.attr,
                                               Globals.urlfilter, Globals.szLimit, Globals.tmLimit, true);

    if (sr == null) {
      return null;
    }

    Loggin.Log(Globals.indent()+
               "Number of entries found under this starting point: "+ sr.size());

    EntrySet modified = new EntrySet();
    modified.setEntries(sr);

    if (fillAtts) {
      Loggin.Log(Globals.indent()+
                 "Making base search for each one of the entries found under this starting point");
      for (modified.startIterator(); modified.hasNext(); ) {
        Entry e = modified.next();
        // Each entry found gets its own base search to load its attributes.
        MVDSearchResults base_sr = Globals.ldapm.search(e.getDn(), 0, Globals.attr, Globals.urlfilter, Globals.szLimit, Globals.tmLimit, true);
        e.setAttributes(base_sr);
      }
      return modified;
    }
    else {
      return modified;
    }
  }

  /** Just allows or disallows the operations passed in a array/list (arranged as the
    allowed array). */
  protected void setAllowed(boolean[] allowed, boolean newVals, int[] indexes) {

    for (int i = 0; i < indexes.length; i++)
      allowed[indexes[i]] = newVals;
  }
  /** Sums all ints of an array */
  protected int sumList(int[] list) {
    int res = 0;
    for (int i = 0; i < list.length; i++)
      res += list[i];
    return res;
  }

/** Creates from a list of indexes a default list of candidates, keeping only the
  indexes whose element in "forCase" is not null */
  int[] createDefCands(int[] cands, Object[] forCase) {
    Vector provCands = new Vector();
    for(int i=0; i<cands.length; i++) {
      // The order of cands is kept and duplicates are not removed. Each cands value must be a
      // valid index of forCase.
      if (forCase[cands[i]]!=null) {
        provCands.add(new Integer(cands[i]));
      }
    }
    int[] defCands = new int[provCands.size()];
    for (int i = 0; i < provCands.size(); i++) {
      defCands[i] = ((Integer)provCands.elementAt(i)).intValue();
    }
    return defCands;
  }

  /** Launches a randomly chosen test case. An entry and an attribute are chosen
    (preselected or random) and, for each allowed operation, the test cases applicable
    to them are collected, each weighted by its priority and by the share of pending
    operations of its kind. Finally one test case is selected randomly according to these
    weights and launched, and the counters ("currents", "numbOfOpers") are updated.
    Operations for which no proper parameters are found are marked as non allowed
    ("allowed").
    @param allowed Specifies whether a kind of operation can be launched
    @param numbOfOpers Number of pending operations of each kind
    @param modified List of all whole changed instances, including their attributes.
    @param sp The starting point
    @param preSelectedEnt If want to produce the operation within a precise entry
    @param preSelectedAtt If want to produce the operation within a precise attribute
    @param newEnts Register here any added or remove entry
    @param justExecute If no verification has to be made
    @param entForCase Entries to be used for each kind of operation, if any
    @param attForCase Attributes to be used for each kind of operation, if any
    @return True if no test case was launched or it was just executed; otherwise the
            result of the test
  */
  protected boolean launchOper(boolean[] allowed, int[] numbOfOpers, EntrySet modified, String sp, Entry preSelectedEnt, MyAttribute preSelectedAtt, EntrySet newEnts, boolean justExecute, Entry[] entForCase, MyAttribute[] attForCase) {

    // About 15% of calls use the per-kind entries and attributes from entForCase and attForCase
    // instead of the random picks. When this is true, both arrays are read at indexes 0 to 4.
    boolean addForCase = (Globals.randGen.nextInt(100) < 15)&&(entForCase!=null);

// Use preselected values if possible.
    Entry ent = preSelectedEnt;
    if (ent==null) {
      ent = modified.pickUpEntRandomly();
      int[] defCands = null;
      if (ent==null) {
        if (entForCase!=null && addForCase) {
          // Index 1 stays 0, so the candidates are {4,0,1,2}. With no entry to work on, every kind
          // except adding (3) is disallowed. With addForCase, only the kinds whose entForCase
          // element is non-null are disallowed.
          int[] fixedCands = new int[4];
          fixedCands[0] = 4;
          fixedCands[2] = 1;
          fixedCands[3] = 2;
          int[] cands = fixedCands;

          defCands = createDefCands(cands, entForCase);
        }
        else {
          int[] fixedCands = new int[4];
          fixedCands[0] = 4;
          fixedCands[2] = 1;
          fixedCands[3] = 2;
          defCands = fixedCands;
        }
        setAllowed(allowed, false, defCands);
      }
    }

    MyAttribute att = preSelectedAtt;
    if (att==null && ent!=null) {
      // pick the attribute within ent
      att = ent.pickUpAttRandomly();
      if (att==null) {
        int[] defCands = null;
        if (attForCase!=null && addForCase) {
          // Index 0 stays 0, so the candidates are {0,1,2}. An entry without an attribute to pick
          // disallows the three modification kinds.
          int[] fixedCands = new int[3];
          fixedCands[1] = 1;
          fixedCands[2] = 2;
          int[] cands = fixedCands;
          defCands = createDefCands(cands, entForCase);
        }
        else {
          int[] fixedCands = new int[3];
          fixedCands[1] = 1;
          fixedCands[2] = 2;
          defCands = fixedCands;
        }
        setAllowed(allowed, false, defCands);
      }
    }

    Entry entToAdd = null;
    if (allowed[3]) {
      // The Entry built on sp only supplies its RDN id. When createEntry returns null, adding is
      // disallowed in the caller's allowed array, which also affects later calls that share it.
      entToAdd = TestCase.createEntry((new Entry(sp, new Vector())).getRdnId(), sp, modified);
    }
    if (allowed[3] && entToAdd == null) {
      setAllowed(allowed, false, new int[] {3});

    }
    MyAttribute attForEntToAdd = null;
    if (entToAdd != null) {
      attForEntToAdd = entToAdd.pickUpAttRandomly();
    }

    // initial candidates for each type of test case
    Entry[] entList = new Entry[5];
    entList[0] = addForCase?entForCase[0]:ent;
    entList[1] = addForCase?entForCase[1]:ent;
    entList[2] = addForCase?entForCase[2]:ent;
    entList[3] = addForCase?entForCase[3]:entToAdd;
    entList[4] = addForCase?entForCase[4]:ent;
    MyAttribute[] attList = new MyAttribute[5];
    attList[0] = addForCase?attForCase[0]:att;
    attList[1] = addForCase?attForCase[1]:att;
    attList[2] = addForCase?attForCase[2]:att;
    attList[3] = addForCase?attForCase[3]:attForEntToAdd;
    attList[4] = addForCase?attForCase[4]:att;

    // check available test case codes
    int totNumbOfOpers = sumList(numbOfOpers);
    int[] sums = new int[Globals.NUMB_OF_TEST_CASES];
    int[] operCodes = new int[Globals.NUMB_OF_TEST_CASES];
    int nTC = 0;
    // tCList, sums and operCodes hold the qualifying test cases of all five kinds together, so the
    // groups in TEST_CASES_GROUPS must not hold more than NUMB_OF_TEST_CASES test cases in total.
    TestCase[] tCList = new TestCase[Globals.NUMB_OF_TEST_CASES];
    for (int i = 0; i < 5; i++) {
      if (allowed[i]) {
        Entry currEnt = entList[i];
        if (currEnt!=null) {
          MyAttribute currAtt = attList[i];
          int percentOper =
              Math.max(0, ((numbOfOpers[i]*100)/Math.max(1, totNumbOfOpers))+1);
          for (Iterator it = Globals.TEST_CASES_GROUPS[i].keySet().iterator();
               it.hasNext(); ) {
            String key = (String)it.next();
            Class tcClass = (Class) Globals.TEST_CASES_GROUPS[i].get(key);
            TestCase tc = null;
            try {
              // The instance is built with null parameters only to read its id, properties and
              // priority. Its real attribute, entry and set are given by setParams once it
              // qualifies.
              tc = (TestCase)tcClass.getConstructor(new Class[] {MyAttribute.class, Entry.class, EntrySet.class}).newInstance(new Object[] {null, null, null});
            }
            catch (Exception ex) {
            }
            String tcId = tc.getTestCaseId();

            // Test cases not registered for this entry's RDN id and attribute name are skipped.
            if (!Globals.hasTestCaseByRdnId(currEnt.getRdnId(), (currAtt==null)?null:currAtt.getName(), tcId)) {
              continue;
            }
            boolean hasProp = true;
            MyHashMap propsSet = tc.getProps();
            for (Iterator itProp = propsSet.keySet().iterator();
                itProp.hasNext(); ) {
              String propId = (String)itProp.next();
              String yesNo = (String)propsSet.get(propId);
              try {
                // "yes" requires the property, "no" forbids it, and any other value is ignored. If
                // the check throws, for example when currAtt is null, the property is not held
                // against the test case.
                if (yesNo.equalsIgnoreCase("yes")) {
                  if (!Globals.hasPropertyByRdnId(currEnt.getRdnId(),
                                                  currAtt.getName(), propId)) {
                    hasProp = false;
                    break;
                  }
                }
                else if (yesNo.equalsIgnoreCase("no")) {
                  if (Globals.hasPropertyByRdnId(currEnt.getRdnId(),
                                                 currAtt.getName(), propId)) {
                    hasProp = false;
                    break;
                  }
                }
              }
              catch (Exception ex1) {
              }
            }
            if (hasProp) {
              tc.setParams(currAtt, currEnt, modified);
              tCList[nTC] = tc;
              operCodes[nTC] = i;
              // The weight is at least 1 even for a priority of 0 or below, so every qualifying
              // test case can still be picked.
              int x = Math.max(1, (tc.getPriority() * percentOper)+1);
              sums[nTC] = (nTC==0)? x : sums[nTC-1]+x;
              nTC++;
            }
          }
        }
      }
    }
    // launch the selected test CASE
    if (nTC == 0) {
      return true;
    }
    // sums is cumulative and pickedVal is below its last value, so the loop below always stops by
    // index nTC-1. With weights 3, 5 and 2, sums is {3,8,10}; a pickedVal of 3 still picks index
    // 0, and only 9 reaches index 2.
    int pickedVal = Globals.randGen.nextInt(sums[nTC-1]);
    int pickedTC = 0;
    while (sums[pickedTC] < pickedVal) {
      pickedTC++;
    }
    // The counters move before the test runs, so a failing test case still counts as executed.
    currents[operCodes[pickedTC]]++;
    numbOfOpers[operCodes[pickedTC]]--;
    TestCase tc = tCList[pickedTC];
    Loggin.Log("");
    Loggin.Log(Globals.indent()+"Launching test case: "+
               tc.getTestCaseId()+" -> "+
               tc.writePreData());
    // In this mode totalEntries, totalEntriesWhereAdding and newEnts are not updated.
    if (justExecute) {
      tc.justExecute();
      return true;
    }
    boolean res = tc.test();
    if (!res) {
	  Loggin.Log(Globals.indent()+"ERROR: Test case failed");
    }
    // Update the counters of total numb of entries within tree
    if (operCodes[pickedTC] == 3
        && tc.getTestCaseId().equalsIgnoreCase("A_LEGAL_DN") ) {
      // An added entry counts toward totalEntriesWhereAdding only if createEntry can still create
      // one with its DN against modified.
      if (TestCase.createEntry((new Entry(entList[3].getDn(), new Vector())).getRdnId(), entList[3].getDn(), modified)!=null) {
        totalEntriesWhereAdding++;
      }
      totalEntries++;
      newEnts.addEntry(entList[3]);
    }
    else if (operCodes[pickedTC] == 4
        && tc.getTestCaseId().equalsIgnoreCase("D_EXISTING_ENTRY")
        && !modified.containsEntry(entList[4])) {
      // Deletions are counted only for entries not in modified. Both totals are then kept at 1 or
      // more.
      if (TestCase.createEntry((new Entry(entList[4].getDn(), new Vector())).getRdnId(), entList[4].getDn(), modified)!=null) {
        totalEntriesWhereAdding--;
      }
      totalEntries--;
      newEnts.removeEntry(entList[4]);
      totalEntries = Math.max(1, totalEntries);
      totalEntriesWhereAdding = Math.max(1, totalEntriesWhereAdding);
    }
    return res;
  }

// Condition Checkings --------------------------------------------
  /** Checks whether aren't already generated the maximum numer of added instances;
    false, otherwise */
  protected boolean addsCondition() {
    if (currents[3] < maxims[3]) {
      return true;
    }
    return false;
  }
  /** Checks whether aren't already generated the maximum numer of deleted instances;
    false, otherwise */
  protected boolean delsCondition() {
    if (currents[4] < maxims[4]) {
      return true;
    }
    return false;
  }
  /** Checks whether aren't already generated the maximum numer of values added within modification;
    false, otherwise */
  protected boolean modifsAddCondition() {
    if (currents[0] < maxims[0]) {
      return true;
    }
    return false;
  }
  /** Checks whether aren't already generated the maximum numer of values deleted within modification;
    false, otherwise */
  protected boolean modifsDelCondition() {
    if (currents[1] < maxims[1]) {
      return true;
    }
    return false;
  }
  /** Checks whether aren't already generated the maximum numer of values replaced within modification;
    false, otherwise */
  protected boolean modifsRepCondition() {
    if (currents[2] < maxims[2]) {
      return true;
    }
    return false;
  }
  /** Checks whether aren't already generated the maximum total numer of values replaced, added or deleted within modification;
    false, otherwise */
  protected boolean modifsCondition() {
    if (modifsAddCondition() || modifsDelCondition() || modifsRepCondition()) {
      return true;
    }
    return false;
  }
  /** Checks whether aren't already generated the required mixed numer of values replaced, added, deleted within modification and instances added, removed;
    false, otherwise */
  protected boolean condition() {
    // The time limit stops the loop before the counters are looked at. allOperDone, by contrast,
    // ignores time.
    if (!timeCondition()) {
      return false;
    }
    if (addsCondition() || delsCondition() || modifsCondition()) {
      return true;
    }
    return false;
  }
  /** Checks whether already generated the required mixed numer of values replaced, added, deleted within modification and instances added or removed;
    false, otherwise */
  protected boolean allOperDone() {
    if (addsCondition() || delsCondition() || modifsCondition()) {
      return false;
    }
    return true;
  }

  /** Checks whether all the values of the array passed are false (true for
    a null array).
   */
  protected boolean allFalse(boolean[] arr){
    if (arr==null) {
      return true;
    }
    for (int i=0; i<arr.length; i++) {
      if (arr[i]) {
        return false;
      }
    }
    return true;
  }

  /** Counts how many of the entries within the entry set passed would
    allow to add other entry having its same DN */
  protected int countNumbEntsWhereAdding(EntrySet entSet) {
    int res = 0;
    EntrySet emptySet = new EntrySet();
    for (entSet.startIterator(); entSet.hasNext(); ) {
      Entry ent = entSet.next();
      // An empty set is passed so the count depends only on each DN, not on which entries were
      // modified.
      if (TestCase.createEntry((new Entry(ent.getDn(), new Vector())).getRdnId(), ent.getDn(), emptySet)!=null) {
        res++;
      }
    }
    return res;
  }

  /** Formats a boolean array as "{t,f,...}" */
  protected static String bl(boolean[] l) {
    String res = "{";
    for (int i = 0; i < l.length; i++) {
      // A comma goes before every element but the first; {true,false} gives "{t,f}" and an empty
      // array gives "{}".
      if (res.length() > 1) {
        res += ",";
      }
      res += (l[i])?"t":"f";
    }
    return res + "}";
  }

  /** Formats an int array as "{1,2,...}" */
  protected static String il(int[] l) {
    String res = "{";
    for (int i = 0; i < l.length; i++) {
      if (res.length() > 1) {
        res += ",";
      }
      res += ""+l[i];
    }
    return res + "}";
  }
}
