import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Vector;

class FileParsingMethods{
  
  //#######################################################
  //############### constants and statics #################
  //#######################################################
  
  // Character for commentaries in the files with configurations
  protected static final String COMMENTARY = "#";
  // Character for defining the identifiers of the legal arrays
  protected static final String DEFINITION_SEPARATOR = "@";
  final static String TEST_CASES_YES = "testCasesYes";
  final static String TEST_CASES_NO = "testCasesNo";
  
  // counter of line number. For displaying more detalied messages
  protected static int nLine = 0;
  
  static String readLine(RandomAccessFile raf, int toLowerOrUpper) throws IOException{
    String res;    
    // Counts the line about to be read; the loop adds one per skipped blank or comment line.
    // Starting at 0, a blank line, a comment and then data leave nLine at 3, the number of the
    // returned line.
    nLine++;
    // we save all the characters of the line
    while(true){
      res = raf.readLine();
      // End of file returns null even though nLine was already advanced; the parse methods report
      // null as a missing line.
      if(res == null)
        return null;
      res = GenericMethods.cleanTrailingAndLeadingSpaces(res);
      // Only lines whose first non-space character is '#' count as comments; a '#' later in the
      // line is kept.
      if(res.length() > 0 && !res.startsWith(COMMENTARY))// it is not a blank line or a commentary
        break;
      else
        // it is a blank line or a commentary
        nLine++;
    }
    // Zero keeps the case, a negative value lowercases and a positive one uppercases.
    if(toLowerOrUpper == 0)
      return res;
    else
      return toLowerOrUpper < 0 ? res.toLowerCase() : res.toUpperCase();
  }
  
  // method for converting string to integer
  static int makeInteger(String str, boolean acceptNegatives, String param, int nLine) throws Exception{
    // cleaning (if needed) will be done in calling methods
    int res = (new Integer(str)).intValue();
    // Zero always passes, even when negatives are refused.
    if(res < 0 && !acceptNegatives){
      Loggin.Log(Globals.indent() + "ERROR: Negative number not allowed for parameter: \"" + param + "\" in line " + nLine);
      throw new Exception();
    }
    return res;
  }

  // It adjusts a line to be in the way <ID = VALUE>. It also checks if the ID is the expected one. It is used for the
  // configuration files
  static String parseLine(String line, String identifier, String legalVals, int nLine) throws Exception{
    String id,val;
    if(line == null){
      Loggin.Log(Globals.indent() + "ERROR: There is some missing line(s). Error after line " + nLine);
      throw new Exception();
    }
    line = GenericMethods.cleanTrailingAndLeadingSpaces(line);// just in case
    // we take the identifier part 
    id = GenericMethods.cleanTrailingAndLeadingSpaces(line.substring(0, line.indexOf("=")));
    if(!id.equalsIgnoreCase(identifier)){
      Loggin.Log(Globals.indent() + "ERROR: Incorrect identifier in line " + nLine + ". The expected one is \"" + identifier+"\"");
      throw new Exception();
    }
    // we take the value part
    line = GenericMethods.cleanTrailingAndLeadingSpaces(line.substring(line.indexOf("=")+1, line.length()));
    val = line;
    // we check the correctness of the value part
    RegularExpression re = RegularExpression.getRegExpFromId(legalVals);
    // re can't be null
    if(re == null){
      Loggin.Log(Globals.indent() + "ERROR: Critical internal error. Please, restart again");
      throw new Exception();      
    }
    else if(!re.matches(val)){
      Loggin.Log(Globals.indent() + "ERROR: The value \"" + val + "\" of the identifier \"" + identifier + "\" in line " + nLine + " does not match with the set of legal values given by \"" + legalVals + "\"");
      throw new Exception();      
    }
    return val;
  }
  
  // It adjusts a line to be in the way <ID = VAL>.
  // If a legal value table (pairs id-legalValue) is given, the parameter identifier must be included in the table and
  // the syntactical correctness of the value will be checked against it.
  // If null is passed, any identifier is accepted and the value is checked against a pattern matching any sequence.
  // It is used for the configuration files
  static String[] parseLinePar(String line, MyHashMap idsLegalVals, int nLine) throws Exception{
    String id, val;
    if(line == null){
      Loggin.Log(Globals.indent() + "ERROR: There is some missing line(s). Error after line " + nLine);
      throw new Exception();
    }
    line = GenericMethods.cleanTrailingAndLeadingSpaces(line);// just in case
    if(line.length() == 0){
      Loggin.Log(Globals.indent() + "ERROR: Blank lines are not allowed. ");
      throw new Exception();
    }
    // we take the identifier part 
    id = GenericMethods.cleanTrailingAndLeadingSpaces(line.substring(0, line.indexOf("=")));
    if(idsLegalVals != null){
      if(!idsLegalVals.containsKey(id)){
        Loggin.Log(Globals.indent() + "ERROR: Incorrect identifier in line " + nLine + ". The identifier \"" + id + "\" is not a legal identifier");
        throw new Exception();
      }
    }
    // we take the value part
    line = GenericMethods.cleanTrailingAndLeadingSpaces(line.substring(line.indexOf("=")+1, line.length()));
    val = line;
    // we check the correctness of the value part
    String legalVals = "\\.*";// just in case
    if(idsLegalVals != null)
      legalVals = (String)idsLegalVals.get(id);
    RegularExpression re = RegularExpression.getRegExpFromId(legalVals);
    // re can't be null
    if(re == null){
      Loggin.Log(Globals.indent() + "ERROR: Critical internal error. Please, restart again");
      throw new Exception();      
    }
    else if(!re.matches(val)){
      Loggin.Log(Globals.indent() + "ERROR: The value \"" + val + "\" of the identifier \"" + id + "\" in line " + nLine + " does not match with the set of legal values given by \"" + legalVals + "\"");
      throw new Exception();      
    }
    return new String[]{id, val};
  }
  
  // This is for the Entries sets and for the entries itself. If it has some parse like:
  // {atr1:val1,..., atri:vali} all of those pairs (atr:val) will be parsed separately and will added separatedly to
  // the result. We must pass ID as "attributes" for example. The map in the third parameter
  // maps each special ID to its map of legal identifiers.
  // We also have the SPECIAL_VALUES that handles some special values (for the IDs and their values).
  static Vector parseParts(String id, String val, MyHashMap SPECIAL_PARSING, MyHashMap SPECIAL_VALUES)
      throws Exception{
    Vector res = new Vector();// Structure like the rest of returned values: Vector of couples [id, val]
    // we look if it has this atribute
    if(SPECIAL_PARSING.containsKey(id)){
      // the parts enclosed between the braces
      Vector vParts = GenericMethods.fromArrStringToVector(GenericMethods.collectStrings(val, '{', '}', ","));
      // SPECIAL_VALUES must hold a String[] for every id in SPECIAL_PARSING. Index 0 is the value
      // given to every part and index 1 is the label used in error messages.
      String[] values = (String[])SPECIAL_VALUES.get(id);
      // value given to each part
      String value = values[0];
      // string that defines the type of part
      String listType = values[1];
      // we will put each part separatedly
      MyHashMap parts = GenericMethods.fromVectorToMyHashMap(vParts, value);
      // the map of legal ids
      MyHashMap legalIds = (MyHashMap)SPECIAL_PARSING.get(id);
      Iterator it = parts.keySet().iterator();
      while(it.hasNext()){
        String key = (String)it.next();
        if(!legalIds.containsKey(key)){
          // This uses the static line counter, since no line number is passed in.
          Loggin.Log(Globals.indent() + "ERROR: The identifier \"" + key + "\" is not a legal " + listType + ". Line: " + nLine);
          throw new Exception();
        }
        res.add(new String[]{key, value});// The value is the fact of having the parameter(no the value itself, is a heading yes/no)
      }
      return res;
    }
    else{
      // Ids without special parsing pass through as one pair, so callers always get a Vector of
      // [id, value] arrays.
      res.add(new String[]{id, val});
      return res;
    }
  }
}
