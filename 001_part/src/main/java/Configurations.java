/*
 * Loads and validates the test-case configuration, reporting failure by logging and returning
 * false instead of throwing. readFiles reads the general settings, stops if the allowed time is
 * zero, and reseeds the random source from the configured seed. Unless the test type is
 * "expecteds", it then reads the regular expression, entry and attribute files. checking runs
 * three consistency checks over the maps held in Globals, stopping at the first failure, and reads
 * the instructions file for the "instructions" test type. Both methods raise the Globals indent on
 * entry and lower it in a finally block.
 */
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 This class is responsible for the access to all the test cases parameters.
*/
public class
Configurations {

 static boolean
 readFiles () {
  Loggin.Log (Globals.indent() + "Starting reading configuration files...");
  try {
    // The indent is raised inside the try so that the finally block lowers it on every exit,
    // including the early return for a zero time limit.
    Globals.incIndent();
    /* All general parameters. */
    GeneralConfiguration.readFile();
    if (GeneralConfiguration.getTime() == 0L) {
     Loggin.Log (Globals.indent()+"WARNING: The whole process will be stopped since the maximum allowed time is zero");
     return false;
    }
    Globals.resetRandom(GeneralConfiguration.getSeed());
    // The comparison ignores case, so "Expecteds" also skips the three remaining files and leaves
    // only the general settings loaded.
    if (!GeneralConfiguration.getTestType().equalsIgnoreCase("expecteds")) {
     /* This section contains the definition of all regular expressions (including the ones from the RDN) */
     RegularExpressionFile.readFile();
     /* This section contains the definitions of all entry definitions. */
     EntryConfiguration.readFile();
     /* This section contains aspects of all attribute definitions. */
     AttributeConfiguration.readFile();
    }
    return true;
  }
  catch (Exception exc) {
   Loggin.Log (Globals.indent()+"ERROR: Some error was found while reading configuration files");
   return false;
  }
  finally {
   Globals.decIndent();
   Loggin.Log (Globals.indent()+"Configuration files reading finished");
  }
 }

 /**
  * The checks run in a fixed order and short-circuit, so a spec-parsing failure means the later
  * checks never run; any exception thrown by them or by the instructions reader becomes false.
  */
 static boolean
 checking () {
  Loggin.Log (Globals.indent()+"Starting configuration checking...");
  try {
    Globals.incIndent();
    /* Parsing of all legal DNs. */
    if (!legalDNSpecsParsing()) return false;
    /* Checking that all attributes of the entry definitions have an associated attribute definition. */
    if (!attVsEntChecking()) return false;
    /* Checking that the properties of every attribute of every entry definition are consistent. */
    if (!attByEntCollisions()) return false;
    /* This section contains the description of all instructions to be tested. */
    if (GeneralConfiguration.getTestType().equalsIgnoreCase("instructions")) InstructionsFile.readFile();
    return true;
  }
  catch (Exception exc) {
   Loggin.Log (Globals.indent()+"ERROR: Some error was found while configuration checking");
   return false;
  }
  finally {
   Globals.decIndent();
   Loggin.Log (Globals.indent()+"Configuration checking finished");
  }
 }

 /**
  * The key joins the attribute name, a fixed separator string and the entry id, so attribute "cn"
  * in entry "e1" is found under "cn" + separator + "e1". The same key is built in
  * legalDNSpecsParsing.
  */
 private static boolean
 attVsEntChecking () {
  MyHashMap entDefs = Globals.getEntDefByID();
  for (Iterator it = entDefs.keySet().iterator(); it.hasNext();) {
   String eId = (String) it.next();
   EntryDefinition eDef = (EntryDefinition) entDefs.get(eId);
   MyHashMap attList = eDef.getAttrList();
   for (Iterator itA = attList.keySet().iterator(); itA.hasNext();) {
    String attName = (String) itA.next();
    String identif = attName + "9nxs465vfhtgy75gjhsdj845yjhsfdh7nfd3hb" + eId;
    Object attDef = Globals.getAttDefByAtt_Separ_Ent().get(identif);
    if (attDef == null) {
      Loggin.Log (Globals.indent()+"ERROR: The attribute: \"" + attName + "\" of the entry "
                  + "definition which ID is: \"" + eId + "\" has not any associated attribute definition");
      return false;
    }
   }
  }
  return true;
 }

 private static boolean
 attByEntCollisions () {
  MyHashMap entDefs = Globals.getEntDefByID();
  for (Iterator it = entDefs.keySet().iterator(); it.hasNext();) {
   String eId = (String) it.next();
   EntryDefinition eDef = (EntryDefinition) entDefs.get(eId);
   MyHashMap attList = eDef.getAttrList();
   for (Iterator itA = attList.keySet().iterator(); itA.hasNext();) {
    String attName = (String) itA.next();
    // Neither lookup is null-tested, so an attribute or entry absent from the properties map
    // throws, and checking reports that as its general error.
    MyHashMap propsByEnt = (MyHashMap) Globals.getPropsByAtt().get(attName);
    MyHashMap props = (MyHashMap) propsByEnt.get(eId);
    // First rule: at least one property listed in MUST_AT_LEAST_ONE_PROP must be present with
    // value "yes" in any case; absent properties are skipped.
    boolean okMust = false;
    for (Iterator itM = Globals.getMUST_AT_LEAST_ONE_PROP().keySet().iterator(); itM.hasNext();) {
     String idM = (String) itM.next();
     if (!props.containsKey(idM)) continue;
     String yesNo = (String) props.get(idM);
     if (yesNo.equalsIgnoreCase("yes")) {
      okMust = true;
      break;
     }
    }
    if (!okMust) {
      Loggin.Log (Globals.indent()+"ERROR: The attribute: \"" + attName + "\" of the entry: " +
                  "\"" + eId + "\" has no mandatory property");
      return false;
    }
    // Second rule: every property set to "yes" that has a constraint map is checked against each
    // constraint. Example: P is "yes" with constraints {Q: yes, R: no} and props {P: yes, R: yes}.
    // Q being absent would fail with expected "yes", and R being "yes" would fail with expected
    // "no"; whichever one is visited first is reported.
    for (Iterator itP = Globals.getPROPERTIES_CONSTRAINTS().keySet().iterator(); itP.hasNext();) {
     String pId = (String) itP.next();
     if (!props.containsKey(pId)) continue;
     String val = (String) props.get(pId);
     if (!val.equalsIgnoreCase("yes")) continue;
     MyHashMap constraints = (MyHashMap) Globals.getPROPERTIES_CONSTRAINTS().get(pId);
     for (Iterator itC = constraints.keySet().iterator(); itC.hasNext();) {
      String propConstrId = (String) itC.next();
      String yesNo = (String) constraints.get(propConstrId);
      boolean correct = true;
      String expectedValue = null;
      if (yesNo.equalsIgnoreCase("yes")) {
       // A required "yes" fails when the property is absent, but any value other than "no" passes.
       if (!props.containsKey(propConstrId)) {
        expectedValue = "yes";
        correct = false;
       }
       else {
        String realPropValue = (String) props.get(propConstrId);
        if (realPropValue.equalsIgnoreCase("no")) {
         expectedValue = "yes";
         correct = false;
        }
       }
      }
      else {
       // For a required "no", an absent property passes, and the exact, case-sensitive match on
       // "yes" means only lowercase "yes" fails.
       if (props.containsKey(propConstrId)) {
        String realPropValue = (String) props.get(propConstrId);
        if (realPropValue.equals("yes")) {
         expectedValue = "no";
         correct = false;
        }
       }
      }
      if (!correct) {
      Loggin.Log (Globals.indent()+"ERROR: Incompatibility between the properties of the attribute: " +
                 "\"" + attName + "\" of the entry: \"" + eId + "\"");
      Loggin.Log (Globals.indent()+"    The property: \"" + pId + "\" has value \"yes\" and the property: " +
                 "\"" + propConstrId + "\" should have value \"" + expectedValue + "\"");
      return false;
      }
     }
    }
   }
  }
  return true;
 }

 /**
  * Each legal DN spec is keyed by an RDN id. Its value is either a sequence of bracketed attribute
  * names, which become linked attributes, or a constant naming a regular expression. The method
  * fills the L_DN_RE and L_DN_ATTS slots of each spec vector.
  */
 private static boolean
 legalDNSpecsParsing () {
  MyHashMap all = Globals.getLegalDNSpecs();
  for (Iterator it = all.keySet().iterator(); it.hasNext();) {
   String rDnId = (String) it.next();
   Vector v = (Vector) all.get(rDnId);
   String val = (String) v.elementAt(EntryDefinition.L_DN_VAL);
   EntryDefinition eDef = (EntryDefinition) Globals.getEntDefByRDNID().get(rDnId);
   Vector reVect = new Vector();
   Vector attrVect = new Vector();
   if (val.contains("<")) {
    /* 0: not yet known, 1: automatic mandatory attributes, 2: virtual attribute */
    int typeLinked = 0;
    // Splitting "<cn><sn>" on '>' yields "<cn" and "<sn". cleanBrackets turns these into names
    // that must be keys of the entry's attribute list.
    StringTokenizer st = new StringTokenizer(val, ">", false);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      token = GenericMethods.cleanBrackets(token, '<', '>');
      MyHashMap attList = eDef.getAttrList();
      if (attList == null || !attList.containsKey(token)) {
       Loggin.Log (Globals.indent()+"ERROR: The attribute: \"" + token + "\" " +
                  "has no definition in the entry with RDN: \"" + eDef.getRDN() + "\"");
       return false;
      }
      String entId = eDef.getId();
      String attName = token;
      String identif = attName + "9nxs465vfhtgy75gjhsdj845yjhsfdh7nfd3hb" + entId;
      AttributeDefinition attDef = (AttributeDefinition) Globals.getAttDefByAtt_Separ_Ent().get(identif);
      try {
       int currTypeLinked = 0;
       // A virtual token gives kind 2, automaticMust gives 1, and anything else gives 0. A zero
       // kind never fixes typeLinked: a plain token followed by a virtual one is accepted, but a
       // plain token after the kind is set to 2 fails because 2 != 0.
       if (Globals.hasPropertyByEntDefId(entId, attName, "virtual")) {
        if (typeLinked == 2) {
         Loggin.Log (Globals.indent()+"ERROR: Only one virtual attribute is allowed by entry");
         return false;
        }
        currTypeLinked = 2;
       }
       else
        if (Globals.hasPropertyByEntDefId(entId, attName, "automaticMust"))
         currTypeLinked = 1;
       if (typeLinked == 0)
        typeLinked = currTypeLinked;
       else
         if (typeLinked != currTypeLinked) {
          Loggin.Log (Globals.indent()+"ERROR: " +
                     "Not allowed to mix virtual attributes with mandatory attributes for the linked attributes");
          return false;
        }
      }
      catch (Exception exc) {
       // Exceptions from the property lookups are reported as an internal error rather than a
       // configuration error.
       Error.internalUnexpected();
       return false;
      }
      // reVect and attrVect grow in token order, so index i of each refers to the same linked
      // attribute.
      reVect.add(attDef.getLegals());
      attrVect.add(attName);
      // Each linked attribute is marked with linked=yes for this entry through Globals.addProps.
      MyHashMap props = new MyHashMap();
      props.put("linked", "yes");
      MyHashMap propsList = new MyHashMap();
      propsList.put(attName, props);
      Globals.addProps(entId, propsList);
    }
    eDef.setLinkedAttrs(attrVect);
   }
   else { // No linked attributes
    if (Globals.getRegExpDefs().containsKey(val)) {
      // The message prints element 5 of the spec vector, not val. A constant must not equal a
      // regular expression definition name, yet must still resolve through getRegExpFromId.
      Loggin.Log (Globals.indent()+"ERROR: Illegal constant used in the RDN: \"" + ((String) v.elementAt(5)) + "\". It is the same as a regular expression definition");
      return false;
    }
    RegularExpression re = RegularExpression.getRegExpFromId (val);
    if (re == null) {
      Loggin.Log (Globals.indent()+"ERROR: Illegal constant used in the RDN: \"" + ((String) v.elementAt(5)) + "\"");
      return false;
    }
    reVect.add(re);
   }
   // Both slots are written for every spec; a constant RDN gets a one-element reVect and an empty
   // attribute vector.
   v.setElementAt (reVect, EntryDefinition.L_DN_RE);
   v.setElementAt (attrVect, EntryDefinition.L_DN_ATTS);
  }
  return true;
 }
}
