public class Definition {

 static final int NEUTRAL_TC = 0;
 static final int HAS_TC = 1;
 static final int HASNT_TC = -1;
 static final String EXTENDS = "extends";
 static final String ID = "ID";

 /** Used to indicate which test cases must be generated (<b>yes</b>) and
     which ones must be avoided (<b>no</b>). */
 protected MyHashMap testCases = null;
 /** Used to set the values of all supported properties for this attribute or entry. */
 protected MyHashMap properties = null;

 MyHashMap
 getTestCases() { return testCases; }

 MyHashMap
 getProperties() { return properties; }

 /**
  * NEUTRAL_TC when the test case is not listed, HAS_TC for "yes" in any letter case, HASNT_TC for
  * any other value.
  */
 int
 hasTestCase (String testCaseId) {
  if (!testCases.containsKey(testCaseId))
   return Definition.NEUTRAL_TC;
  String yesNo = (String) testCases.get(testCaseId);
  if (yesNo.equalsIgnoreCase("yes"))
   return Definition.HAS_TC;
  else
   return Definition.HASNT_TC;
 }
}
