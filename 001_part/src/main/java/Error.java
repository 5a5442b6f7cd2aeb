/**
 * Builds the error texts reported when data expected by the test (the CTT side) differs from what
 * the connector returned. Each method prefixes its lines with the current Globals.indent(), stores
 * the text in the shared Globals.errorMessage and logs it through Loggin. Callers can later read
 * the stored message. The one-argument internalUnexpected works differently: it logs only a
 * warning and stores a separate error text.
 */
public class Error{

  static void numberOfEntries(EntrySet esCTT, EntrySet esSystem){
    // The message is built line by line, joined with "\n", and every line gets the indent so it
    // nests under the caller's log block.
    String msg = Globals.indent() + "ERROR: The total number of expected entries is not the same as the one returned by the connector\n";
    msg += Globals.indent() + "--Number of expected entries: " + esCTT.getNumbOfEntries() + "\n";
    msg += Globals.indent() + "--Number of entries given by the connector: " + esSystem.getNumbOfEntries();
    // Assigning replaces any earlier message, so Globals.errorMessage holds only the most recent
    // error.
    Globals.errorMessage = msg;
    Loggin.Log(Globals.errorMessage);
  }
  
  static void diffEntries(Entry entCTT, Entry entSystem){
    // Automatic attributes and attributes with no definition are excluded from the comparison, and
    // the message tells the reader so.
    String msg = Globals.indent() + "ERROR: The next two entries were expected to be equal but they are not " +
                 "(automatic attributes and attributes with no definition must not be taken into account):\n";
    msg += Globals.indent() + "Expected one: DN:\"" + entCTT.getDn() + "\" Attributes: " + entCTT.printAttributes() + "\n";
    msg += Globals.indent() + "Connector's one: DN:\"" + entSystem.getDn() + "\" Attributes: " + entSystem.printAttributes();
    Globals.errorMessage = msg;
    Loggin.Log(Globals.errorMessage);
  }

  static void diffAttributes(MyAttribute attCTT, MyAttribute attSystem){
    String msg = Globals.indent() + "ERROR: The next two attributes were expected to be equal but they are not:\n";
    msg += Globals.indent() + "Expected one: Name:\"" + attCTT.getName() + "\" value: " + attCTT.getValues() + "\n";
    msg += Globals.indent() + "Connector's one: Name:\"" + attSystem.getName() + "\" value: " + attSystem.getValues();
    Globals.errorMessage = msg;
    Loggin.Log(Globals.errorMessage);
  }
  
  static void entryNOTFound(String dn, boolean notFound){
    // The flag picks the wording: entryNOTFound("cn=a", true) gives "expected to be found", while
    // false inserts " not" and gives "expected to not be found".
    String msg = Globals.indent() + "ERROR: The entry with DN: \"" + dn + "\" was expected to" + (notFound ? "" : " not") + " be found";
    Globals.errorMessage = msg;
    Loggin.Log(Globals.errorMessage);    
  }
  
  static void missedMandAttribute(String dn, String attName){
    Globals.errorMessage = Globals.indent() + "ERROR: The entry with DN: \"" + dn + "\" has not the mandatory" +
                           " attribute \"" + attName + "\""; 
    Loggin.Log(Globals.errorMessage);
  }
  
  static void illegalAttValue(String dn, String attName, String val){
    Globals.errorMessage = Globals.indent() + "ERROR: The value \"" + val + "\" of the attribute: \"" + attName + "\"" +
                           " of the entry with DN: \"" + dn + "\" is illegal according to the specifications of the" +
                           " configuration files"; 
    Loggin.Log(Globals.errorMessage);
  }

  static void internalUnexpected(){
    Globals.errorMessage = Globals.indent() + "ERROR: Internal unexpected error";
    Loggin.Log(Globals.errorMessage);
  }
  
  // the warning is logged, while the error message is only stored
  static void internalUnexpected(String dn){
    Loggin.Log(Globals.indent() + "WARNING: Some internal error occurred. The process will be stopped in order to avoid errors in chain");
    // Unlike the other messages, this stored text has no indent prefix.
    Globals.errorMessage = "ERROR: Error from VDS or entry: \"" + dn + "\" not found while modifying";
  }
}
