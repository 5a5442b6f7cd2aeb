import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.naming.directory.SearchControls;

public abstract class FunctionalityTesting extends Testing {

    protected final int MAX_NUMBER_MODIFICATIONS_PER_ATTRIBUTE = 4;
    protected int MAX_NUMBER_OF_CALLS_TO_SP = 64;

    protected TreeSet entriesWhereAdding = new TreeSet();
    protected int maximum;
    protected int callsToInitialSP = 0;

    static Class classMyAttribute;
    static Class classEntry;
    static Class classEntrySet;

    abstract protected boolean tester(String ssp, int ooperation);

    void writeReport() {
        writeHeader();

        Loggin.Log (Globals.indent() + testName + " " + (success ? "test was executed successfully" : "test stops when the next error was found: " + Globals.errorMessage));
        Loggin.Log("");
        if (success && timeExpired) {
            Loggin.Log(Globals.indent() + "Time for the execution expired before all the cases were done");
            Loggin.Log("");
        }
        boolean complete = allOperDone();
        if (success && !complete) {
            Loggin.Log(Globals.indent() + "Not all the desired operation could be done");
            Loggin.Log("");
        }

        Loggin.Log (Globals.indent() + currents[0] + " attribute MODIFICATIONS with ADD option were tried out of " + maxims[0]);
        Loggin.Log (Globals.indent() + currents[1] + " attribute MODIFICATIONS with DELETE optionwere tried out of " + maxims[1]);
        Loggin.Log (Globals.indent() + currents[2] + " attribute MODIFICATIONS with REPLACE optionwere tried out of " + maxims[2]);
        Loggin.Log (Globals.indent() + currents[3] + " entry ADDITIONS were tried out of " + maxims[3]);
        Loggin.Log (Globals.indent() + currents[4] + " entry DELETIONS were tried out of " + maxims[4]);
        Loggin.Log("");
        writeNumbOfTC();
        Loggin.Log("");
        Globals.ldapm.writeReport();
        Loggin.Log("");
        Loggin.Log (Globals.indent() + "Execution time: " + GenericMethods.expressProperlyTime(endTime - startTime));
    }
    /**
     * Recursive procedure to calculate how many entries are there inside the subtree of the SP passed.
     * The name of that SP is saved in "entriesWhereAdding".
     * The variable for the result is "int totalEntries".
     * The calculation is done using a one-level search on each SP.
     * @param sp represents the root of the subtree that we are examining in this moment.
     */
    protected void initialEntryCounting(
        String sp ) {

        // A null result ends the recursion for this branch, and sp is then not counted. Only
        // direct children are added to totalEntries, so the starting sp itself is not included.
        MVDSearchResults entries = Globals.ldapm.search(sp, SearchControls.ONELEVEL_SCOPE, Globals.attr, Globals.urlfilter, Globals.szLimit, Globals.tmLimit, false);
        if (entries == null)
            return;
        // The TreeSet stores a repeated sp once, but the counter below is still incremented each
        // time.
        entriesWhereAdding.add(sp);
        totalEntriesWhereAdding++;
        totalEntries += entries.size();
        for (int i = 0; i < entries.size(); i++) {
            MVDSearchResultEntry sre = (MVDSearchResultEntry)entries.elementAt(i);
            initialEntryCounting(sre.getDn());
        }
    }
    /**
     * These functions are to know if for the rdnId passes as parameter there is a test case in the given set of test cases.
     */
    private boolean hasTestCase(String rDnId, String attName, MyHashMap testCasesSet) {
        for (Iterator it = testCasesSet.keySet().iterator(); it.hasNext(); ) {
            String testCaseId = (String) it.next();
            if (Globals.hasTestCaseByRdnId(rDnId, attName, testCaseId))
                return true;
        }
        return false;
    }

    protected boolean hasModifyAddTestCase(String rDnId, String attName) {
        return hasTestCase(rDnId, attName, Globals.MODIFY_ADD_TEST_CASES);
    }
    protected boolean hasModifyDelTestCase(String rDnId, String attName) {
        return hasTestCase(rDnId, attName, Globals.MODIFY_DEL_TEST_CASES);
    }
    /**
     * This function is to know if for the rdnId passes as parameter there is a test case for performing n REPLACE operation.
     */
    protected boolean hasModifyRepTestCase(String rDnId, String attName) {
        return hasTestCase(rDnId, attName, Globals.MODIFY_REP_TEST_CASES);
    }
    /**
     * ADD test cases are checked first, then DELETE, then REPLACE, and the first match returns.
     */
    protected boolean hasModifyTestCase(String rDnId, String attName) {
        if (hasModifyAddTestCase(rDnId, attName))
            return true;
        if (hasModifyDelTestCase(rDnId, attName))
            return true;
        if (hasModifyRepTestCase(rDnId, attName))
            return true;
        return false;
    }
    /**
     * This function says if it is still possible to add entries to the Set "modified" with a fair success probability that a new test case would be
     * applied after that.
     */
    protected boolean possibleToAdd(String sp, EntrySet modified, Entry entForCase[], MyAttribute attForCase[]) {
        if (!addsCondition())
            return false;
        //I create other entry to calculate the rdnId that the entry sp should have.
        Entry ent = TestCase.createEntry(new Entry(sp, new Vector()).getRdnId(), sp, modified);
        if (ent == null)
            return false;
        // The attribute is picked at random, so repeated calls can give different answers.
        if (!existsSomeTestCase(3, ent, ent.pickUpAttRandomly(), entForCase, attForCase))
            return false;
        return true;

    }
    /**
     * This function says if it is still possible to modify attributes inside the passed Set of entries "modified"
     * with a fair success probability that a new test case would be applied after that.
     */
    protected boolean possibleToModify(int opt, EntrySet modified, Entry entForCase[], MyAttribute attForCase[]) {
        int current = currents[opt];
        int maxim = maxims[opt];
        if (current >= maxim)
            return false;

        for (modified.startIterator(); modified.hasNext(); ) {
            Entry ent = modified.next();
            for (int i = 0; i < ent.getNumbOfAttrs(); i++) {
                MyAttribute att = ent.getAttributeAt(i);
                if (existsSomeTestCase(opt, ent, att, entForCase, attForCase))
                    return true;
            }
        }
        return false;
    }
    /**
     * This function says if it is still possible to delete entries from the Set "modified" with a fair success probability that a new test case would be
     * applied after that or not.
     */
    protected boolean possibleToDelete(EntrySet modified, Entry entForCase[], MyAttribute attForCase[]) {
        for (modified.startIterator(); modified.hasNext(); ) {
            Entry ent = modified.next();
            // Each entry is tested with one randomly picked attribute only.
            if (existsSomeTestCase(4, ent, ent.pickUpAttRandomly(), entForCase, attForCase))
                return true;
        }
        return false;
    }
    protected boolean existsSomeTestCase(int group, Entry currEnt, MyAttribute currAtt, Entry entForCase[], MyAttribute attForCase[]) {
        for (Iterator it = Globals.TEST_CASES_GROUPS[group].keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            Class tcClass = (Class) Globals.TEST_CASES_GROUPS[group].get(key);
            TestCase tc = null;
            try {
                Class[] paramTypes = new Class[3];
                // Class objects are looked up once and cached in the static fields. A missing
                // class is rethrown as NoClassDefFoundError.
                paramTypes[0] = classMyAttribute == null ? classMyAttribute = Class.forName("MyAttribute") : classMyAttribute;
                paramTypes[1] = classEntry == null ? classEntry = Class.forName("Entry") : classEntry;
                paramTypes[2] = classEntrySet == null ? classEntrySet = Class.forName("EntrySet") : classEntrySet;
                Constructor constructor = tcClass.getConstructor(paramTypes);
                // The test case is built with three null arguments only to read its id and
                // properties. Its constructor must accept nulls.
                tc = (TestCase) constructor.newInstance(new Object[3]);

            } catch (ClassNotFoundException e1) {
                throw new NoClassDefFoundError(e1.getMessage());
            } catch (Exception e1) {
                ;
            }
            String tcId = tc.getTestCaseId();
            if (!Globals.hasTestCaseByRdnId(currEnt.getRdnId(), currAtt.getName(), tcId))
                continue;
            //Now it is necessary to check for all the properties of the test cases
            boolean hasProp = true;
            MyHashMap propsSet = tc.getProps();
            // A "yes" property must be present for the entry and attribute, and a "no" property
            // must be absent. Other values are ignored, and the first mismatch stops the check.
            for (Iterator itProp = propsSet.keySet().iterator(); itProp.hasNext(); ) {
                String propId = (String) itProp.next();
                String yesNo = (String) propsSet.get(propId);
                try {
                    if (yesNo.equalsIgnoreCase("yes") && !Globals.hasPropertyByRdnId(currEnt.getRdnId(), currAtt.getName(), propId))
                        hasProp = false;
                    else if (yesNo.equalsIgnoreCase("no") && Globals.hasPropertyByRdnId(currEnt.getRdnId(), currAtt.getName(), propId))
                        hasProp = false;
                    else
                        continue;
                    break;
                } catch (Exception e) {
                    // A failed property lookup leaves hasProp unchanged and checking goes on with
                    // the next property.
                    ;
                }
            }
            if (!hasProp) continue;
            // The slot index equals the group: 0 to 2 are ADD, DELETE and REPLACE modifications, 3
            // is entry addition and 4 is entry deletion.
            entForCase[group] = currEnt;
            attForCase[group] = currAtt;
            return true;
        }
        return false;
    }
    /*
        * Random way to decide when is necessary to repeat an operation and with which frequency.
        */
    protected int repeatOpers(boolean allow [], int numbOfOpers []) {
        // There is an 80 percent chance of no repeat. Otherwise one of the five operations is
        // drawn, and a repeat happens only if it is allowed and has a positive count.
        if (Globals.randGen.nextInt(100) < 80)
            return 0;
        int oper = Globals.randGen.nextInt(5);
        if (!allow[oper] || numbOfOpers[oper] == 0)
            return 0;
        // Side effect: the caller's allow array is rewritten so that only the drawn operation
        // stays enabled.
        for (int i = 0; i < allow.length; i++)
            allow[i] = (i == oper);
        // The result ranges from 0 to numbOfOpers[oper]-1 and is divided by a random 1 to 4. For
        // example, a count of 9 can yield at most 8/1=8, or 8/4=2.
        return (Globals.randGen.nextInt(numbOfOpers[oper]) / (Globals.randGen.nextInt(4) + 1));
    }
    /**
     * This is the other less restrictive condition
     */
    protected boolean localCondition(int numbOfOpers []) {
        // This requires the general condition plus at least one positive count among the five
        // operations.
        if (!condition())
            return false;
        for (int i = 0; i < 5; i++)
            if (numbOfOpers[i] > 0)
                return true;
        return false;
    }

    /**
     * This method suggest a number of operations of each class, but it is the caller which assume the responsibility of use or not these numbers.
     * "localNumbOfEnts" is the number of entries that are inside the current branch, and these entries are where random attributes will be chosen for
     * modifications and where there is a chance to delete, as regards addition of entries, "localNumbOfEnts" is also helpful to increase ponderation
     * quantity of entries that are inside the current branch of the tree.
     */
    int [] calcNumbOfOps(int localNumbOfEnts) {
        int res[] = new int[5];
        // Each share is scaled by this branch's part of all counted entries, then cut by a random
        // divisor of 1 to 16, and 0 or 1 is added. For example, maxims[0]=200, localNumbOfEnts=30
        // and totalEntries=120 give 30*100/120=25 percent and 200*25/100=50; a divisor of 5 gives
        // 10, so the result is 10 or 11.
        int attsToModAdd = maxims[0] * (localNumbOfEnts * 100 / totalEntries) / 100 / (Globals.randGen.nextInt(16) + 1) + Globals.randGen.nextInt(2);
        int attsToModDel = maxims[1] * (localNumbOfEnts * 100 / totalEntries) / 100 / (Globals.randGen.nextInt(16) + 1) + Globals.randGen.nextInt(2);
        int attsToModRep = maxims[2] * (localNumbOfEnts * 100 / totalEntries) / 100 / (Globals.randGen.nextInt(16) + 1) + Globals.randGen.nextInt(2);
        // Entry additions are not weighted by branch size. maxims[3] is split evenly over the
        // subtrees counted in initialEntryCounting, so 40 over 8 gives 5 before the random
        // divisor.
        int entsToAdd = maxims[3] / totalEntriesWhereAdding / (Globals.randGen.nextInt(16) + 1) + Globals.randGen.nextInt(2);
        int entsToDel = maxims[4] * (localNumbOfEnts * 100 / totalEntries) / 100 / (Globals.randGen.nextInt(16) + 1) + Globals.randGen.nextInt(2);
        // Each suggestion is clamped to the remaining budget, so applying it cannot push a current
        // count past its maximum.
        if (attsToModAdd > maxims[0] - currents[0])
            attsToModAdd = maxims[0] - currents[0];
        if (attsToModDel > maxims[1] - currents[1])
            attsToModDel = maxims[1] - currents[1];
        if (attsToModRep > maxims[2] - currents[2])
            attsToModRep = maxims[2] - currents[2];
        if (entsToAdd > maxims[3] - currents[3])
            entsToAdd = maxims[3] - currents[3];
        if (entsToDel > maxims[4] - currents[4])
            entsToDel = maxims[4] - currents[4];
        res[0] = attsToModAdd;
        res[1] = attsToModDel;
        res[2] = attsToModRep;
        res[3] = entsToAdd;
        res[4] = entsToDel;
        return res;
    }
    /**
     * The basic information for order the calling for test cases, it is the Map of the test cases, no if there is a test case indicated by Map, that
     * doesn't necessarily mean that there is one applicable. NumbOfOpers is only filled up to give more information to overloaded process.
     */
    protected void setAllowed(boolean allowed[], int numbOfOps []) {
        // This method only clears flags and never sets them, so callers must start with the flags
        // they want enabled.
        for (int i = 0; i < 5; i++)
            if (numbOfOps[i] <= 0)
                allowed[i] = false;
        allowed[0] &= modifsAddCondition();
        allowed[1] &= modifsDelCondition();
        allowed[2] &= modifsRepCondition();
        allowed[3] &= addsCondition();
        allowed[4] &= delsCondition();
    }
    /**
     * To say if there is someone to apply the test cases of classes modified, added and deleted maybe a random decision, some processes could
     * overload this function to convert a random success probability in constant success probability,
     * for example, in the case of the tests of filtrating functionality, where it is not necessary to distinguish which attribute is chosen for
     * a test case, with at least one of them matching, is enough.
     */
    protected void setAllowed(boolean allowed[], int numbOfOpers [], String sp, EntrySet modified, Entry entForCase[], MyAttribute attForCase[]) {
        // All slots are cleared first, so a choice left from an earlier call cannot survive a
        // check that now fails.
        for (int i = 0; i < entForCase.length; i++) {
            entForCase[i] = null;
            attForCase[i] = null;
        }
        setAllowed(allowed, numbOfOpers);
        // The count is zeroed together with the flag, so localCondition and later steps see this
        // operation as unavailable.
        if (numbOfOpers[3] == 0 || currents[3] >= maxims[3] || !possibleToAdd(sp, modified, entForCase, attForCase)) {
            numbOfOpers[3] = 0;
            setAllowed(allowed, false, new int []{3});
        }
        for (int modOpts[] = {0, 1, 2}, i = 0; i < modOpts.length; i++) {
            int opt = modOpts[i];
            if (numbOfOpers[opt] == 0 || currents[opt] >= maxims[opt] || !possibleToModify(opt, modified, entForCase, attForCase)) {
                numbOfOpers[opt] = 0;
                setAllowed(allowed, false, new int []{opt});
            }
        }
        if (numbOfOpers[4] == 0 || currents[4] >= maxims[4] || !possibleToDelete(modified, entForCase, attForCase)) {
            numbOfOpers[4] = 0;
            setAllowed(allowed, false, new int []{4});
        }
    }
    protected int calcMaximum(int arrInt[]) {
        // An empty array returns this starting value, and elements below it never win.
        int res = -999999999;
        for (int i = 0; i < arrInt.length; i++)
            res = Math.max(res, arrInt[i]);
        return res;
    }
}
