/*
 * Parses a small regular-expression dialect into a tree of alternatives and repeated atoms. It
 * then uses that tree to generate random strings meant to match the expression or to break it,
 * while matching itself goes to a java.util.regex Pattern built from a textual translation of the
 * same source. compile must succeed first: it fills compilationResult, the instance-wide exists
 * table and pattern, and randomLegalString and the non-number paths of randomIllegalString throw
 * while compiled is false. compileString returns a Vector of alternatives, each a Vector of
 * ExpressionSet, followed by an Integer end index, and nested groups reuse that shape. Instances
 * built for INTEGER or DOUBLE bypass the tree and use number-specific generators and parsing.
 */
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;

/*
** This class compiles and handles legal regular expressions
*/

class RegularExpression {

   /*
   ** Constants
   */

   private final int NUMB_OF_ILLEGAL_TRIES = 10;
   /**
    * Every character set ranges over codes 0 to 255, and charSetOf and both exists tables are
    * indexed directly by char code.
    */
   private final int NUMB_OF_DIFF_CHARS = 256;
   /**
    * repetitions works with one less than this cap and restores it in about 2% of first draws.
    */
   private final int MAX_LEGAL_REPETITIONS = 8;

   /**
    * Source text of the last compile call, recorded even when that compile fails.
    */
   private String origRegExp = null;
   String getOrigRegExp() {
      return origRegExp;
   }

   /**
    * Expansion of each meta letter (d, w, s, a, their uppercase negations and the dot), indexed by
    * the letter's char code; every other entry stays null.
    */
   private String[] charSetOf = new String[NUMB_OF_DIFF_CHARS];
   private String metaLetter = "dwsaDWSA.";
   /**
    * Set only after compileString succeeds; guards the generators that walk compilationResult.
    */
   private boolean compiled = false;
   /**
    * The source rewritten by translate into java.util.regex syntax; pattern is compiled from it.
    */
   private String translated = null;
   private Pattern pattern = null;
   /**
    * Root of the parse tree: alternatives followed by an Integer end index, or an empty Vector for
    * an empty source.
    */
   private Vector compilationResult = null;
   /**
    * Union of every char code in any character set of the compiled expression, rebuilt on each
    * compile; addChars avoids these codes when padding illegal strings.
    */
   private boolean[] exists = new boolean[NUMB_OF_DIFF_CHARS];
   private boolean regExpInteger = false; // Patch for having the proper regexp for integer
   private boolean regExpDouble = false; // Patch for having the proper regexp for double

   /*
   ** Illegal values for integers and doubles
   */

   private static boolean initIllegalInteger = false;
   /**
    * Filled once by illegalInteger and then shared by every instance; its contents depend on the
    * generator of the first call.
    */
   private static String[] illegalIntegerValues = null;

   /**
    * Fixed pool of decimal texts handed out, uniformly, for DOUBLE instances by illegalDouble.
    */
   private static String[] illegalDoubleValues = {
      "1.7976931348623159E308", "1.7976931348623160E308", "1.7976931348623158E309", "1.7976931348623158E7897",
      "1.7986931348623157E308", ".7976931348623157E328", "2.7976931348623157E308", "127E3588",
      "9E-6324", ".01E-566", ".01E-2002", "4.9E-325",
      "1.7E-324", ".1E-324", "1.E-324", "11.E-325"
   };

   /*
   ** Static initializers
   */

   private static final String[] PREDEFINED_IDENTIFIERS = {
      "INTEGER", "DOUBLE", "BIG_INTEGER", "BIG_DOUBLE", "CHAR", "ALPHA",
      "NUMERIC", "TELEPHONE", "STRING", "ALPHANUMERIC"
   };
   /**
    * Returns the shared array itself rather than a copy.
    */
   static String[] getPREDEFINED_IDENTIFIERS() {
      return PREDEFINED_IDENTIFIERS;
   }
   /**
    * Matched to PREDEFINED_IDENTIFIERS by index. INTEGER and DOUBLE map to the empty expression
    * because their instances are driven by the number flags. In this dialect backslash-dot is the
    * any-character class, so CHAR accepts one arbitrary character, while bare dots, as in
    * BIG_DOUBLE, are literal.
    */
   private static final String[] PREDEFINED_REGEXP = {
      "", "", "-?[1-9][0-9]*|0", "(-?[1-9][0-9]*|0)(.|.[0-9]+)?",
      "\\.", "[a-zA-Z]*", "[0-9]*", "(\\(\\+[0-9]\\)|\\(00[0-9]+\\))(-[0-9]+)+",
      "[-a-zA-Z0-9.,\u00f8\u00e6\u00e5\\\\+?*|!'#\u00a3\\$\u00a4%&/()=\\{\\}~_:;\\^ ]*", "[a-zA-Z0-9]*"
   };

   /**
    * Guards the one-time copy of the two predefined arrays into identifiers.
    */
   private static boolean initIdentifier = false;
   /**
    * Maps a predefined name to its source expression; filled lazily by getRegExpFromId.
    */
   private static MyHashMap identifiers = new MyHashMap();
   /**
    * Built by calling getRegExpFromId during class initialization, which relies on initIdentifier,
    * identifiers and both predefined arrays being declared, and so initialized, above this field.
    * A null entry means that predefined expression failed to compile.
    */
   private static final MyHashMap PREDEFINED_REGULAR_EXPRESSIONS = new MyHashMap() {
      {
         put("INTEGER", getRegExpFromId("INTEGER"));
         put("DOUBLE", getRegExpFromId("DOUBLE"));
         put("BIG_INTEGER", getRegExpFromId("BIG_INTEGER"));
         put("BIG_DOUBLE", getRegExpFromId("BIG_DOUBLE"));
         put("CHAR", getRegExpFromId("CHAR"));
         put("ALPHA", getRegExpFromId("ALPHA"));
         put("NUMERIC", getRegExpFromId("NUMERIC"));
         put("TELEPHONE", getRegExpFromId("TELEPHONE"));
         put("STRING", getRegExpFromId("STRING"));
         put("ALPHANUMERIC", getRegExpFromId("ALPHANUMERIC"));
      }
   };
   /**
    * Returns the shared map itself, holding one compiled instance per predefined name.
    */
   static MyHashMap getPREDEFINED_REGULAR_EXPRESSIONS() {
      return PREDEFINED_REGULAR_EXPRESSIONS;
   }

   /*
   ** Creates a regular expression object
   */

   RegularExpression() {
      // Each instance builds its own meta-letter expansions before anything is compiled.
      initCharSetOf();
   }

   /*
   ** Illegal integer random generation
   */

   private static String illegalInteger(Random generator) {
      // The pool size is a multiple of six because each loop pass below writes six values.
      final int LEN_PRECALCULATED_VALUES = 120;
      // The pool is built on first use with whatever generator arrives, so later seeded calls draw
      // from that same table.
      if (!initIllegalInteger) {
         // x and y sit one step outside the int range, 2147483648 and -2147483649, computed in
         // long so they do not wrap.
         long x = (long)Integer.MAX_VALUE;
         x += 1L;
         long y = (long)Integer.MIN_VALUE;
         y -= 1L;
         illegalIntegerValues = new String[LEN_PRECALCULATED_VALUES];
         int len = LEN_PRECALCULATED_VALUES / 6;
         int j = 0;
         // Each pass stores both bounds, both bounds pushed 1 to 3 further out, and both pushed 1
         // up to Integer.MAX_VALUE further out, so every value fails the Integer parse in matches.
         for (int i1 = 0; i1 < len; i1++) {
            illegalIntegerValues[j++] = Long.toString(x);
            illegalIntegerValues[j++] = Long.toString(y);
            illegalIntegerValues[j++] = Long.toString(x + (long)(generator.nextInt(3)) + 1L);
            illegalIntegerValues[j++] = Long.toString(y - (long)(generator.nextInt(3)) - 1L);
            illegalIntegerValues[j++] = Long.toString(x + (long)(generator.nextInt(Integer.MAX_VALUE)) + 1L);
            illegalIntegerValues[j++] = Long.toString(y - (long)(generator.nextInt(Integer.MAX_VALUE)) - 1L);
         }
         initIllegalInteger = true;
      }
      // Picks uniformly among the 120 precomputed texts.
      return illegalIntegerValues[generator.nextInt(illegalIntegerValues.length)];
   }

   /*
   ** Illegal double random generation
   */

   private static String illegalDouble(Random generator) {
      // Unlike illegalInteger, nothing is cached or generated here.
      return (illegalDoubleValues[generator.nextInt(illegalDoubleValues.length)]);
   }

   /*
   ** Legal integer random generation
   */

   private static String legalInteger(Random generator) {
      // About one call in three returns a boundary value: x splits 0..99 into buckets of nine, and
      // 90..99 falls through to Integer.MIN_VALUE + 2.
      if (generator.nextInt(100) < 33) {
         int x = generator.nextInt(100);
         if (x < 9) {
            return (Integer.toString(0));
         }
         if (x < 18) {
            return (Integer.toString(1));
         }
         if (x < 27) {
            return (Integer.toString(2));
         }
         if (x < 36) {
            return (Integer.toString(-1));
         }
         if (x < 45) {
            return (Integer.toString(-2));
         }
         if (x < 54) {
            return (Integer.toString(Integer.MAX_VALUE));
         }
         if (x < 63) {
            return (Integer.toString(Integer.MAX_VALUE - 1));
         }
         if (x < 72) {
            return (Integer.toString(Integer.MAX_VALUE - 2));
         }
         if (x < 81) {
            return (Integer.toString(Integer.MIN_VALUE));
         }
         if (x < 90) {
            return (Integer.toString(Integer.MIN_VALUE + 1));
         }
         else {
            return (Integer.toString(Integer.MIN_VALUE + 2));
         }
      }
      else {
         // Otherwise a uniform value in [0, Integer.MAX_VALUE) or its negation with equal chance;
         // the negation cannot overflow because the draw is below the maximum.
         if (generator.nextInt(100) < 50) {
            return (Integer.toString(generator.nextInt(Integer.MAX_VALUE)));
         }
         else {
            return (Integer.toString(generator.nextInt(Integer.MAX_VALUE) * -1));
         }
      }
   }

   /*
   ** Legal double random generation
   */

   private static String legalDouble(Random generator) {
      // Same bucket scheme as legalInteger; several buckets repeat Double.MAX_VALUE or 1, so those
      // come out more often.
      if (generator.nextInt(100) < 33) {
         int x = generator.nextInt(100);
         if (x < 9) {
            return (Double.toString(0));
         }
         if (x < 18) {
            return (Double.toString(0.00000000001));
         }
         if (x < 27) {
            return (Double.toString(1));
         }
         if (x < 36) {
            return (Double.toString(-1));
         }
         if (x < 45) {
            return (Double.toString(-0.00000000001));
         }
         if (x < 54) {
            return (Double.toString(Double.MAX_VALUE));
         }
         if (x < 63) {
            return (Double.toString(Double.MAX_VALUE));
         }
         if (x < 72) {
            return (Double.toString(Double.MAX_VALUE));
         }
         if (x < 81) {
            return (Double.toString(Double.MIN_VALUE));
         }
         if (x < 90) {
            return (Double.toString(1));
         }
         else {
            return (Double.toString(0.000000000001));
         }
      }
      else {
         // Otherwise a uniform double in [0, 1) or its negation.
         if (generator.nextInt(100) < 50) {
            return (Double.toString(generator.nextDouble()));
         }
         else {
            return (Double.toString(generator.nextDouble() * -1));
         }
      }
   }

   /*
   ** Creates and compiles a regular expression given its id
   */

   static RegularExpression getRegExpFromId(String id) {
      // Each call builds a fresh instance. An id is looked up as a predefined name and otherwise
      // compiled as an expression in its own right; null is returned when compile fails.
      RegularExpression re = new RegularExpression();
      // The number flags match the id ignoring case, independently of whether the lookup below
      // finds it.
      if (id.equalsIgnoreCase("INTEGER")) {
         re.regExpInteger = true;
      }
      else if (id.equalsIgnoreCase("DOUBLE")) {
         re.regExpDouble = true;
      }
      // Filled lazily because this method can run from the PREDEFINED_REGULAR_EXPRESSIONS
      // initializer before any other code touches identifiers.
      if (!initIdentifier) {
         for (int i = 0; i < PREDEFINED_IDENTIFIERS.length; i++) {
            identifiers.put(PREDEFINED_IDENTIFIERS[i], PREDEFINED_REGEXP[i]);
         }
         initIdentifier = true;
      }
      String identifier = (String)identifiers.get(id);
      if (identifier != null) {
         id = identifier;
      }
      // For INTEGER and DOUBLE this compiles the empty expression, which succeeds with an empty
      // tree.
      if (re.compile(id) == true) {
         return re;
      }
      else {
         return null;
      }
   }

   /*
   ** Standard library substitutions
   */

   private boolean isDigit(char c) {
      // ASCII digits only.
      if (c < '0' || c > '9') {
         return false;
      }
      return true;
   }

   /**
    * ASCII letters only, unlike the Character methods used by createRange.
    */
   private boolean isLetter(char c) {
      if (c < 'A' || c > 'Z') {
         if (c < 'a' || c > 'z') {
            return false;
         }
      }
      return true;
   }

   private boolean isLetterOrDigit(char c) {
      if (!isLetter(c) && ! isDigit(c)) {
         return false;
      }
      return true;
   }

   /**
    * Character.isSpace accepts space, tab, newline, form feed and carriage return, so the s class
    * has five members.
    */
   private boolean isSpace(char c) {
      return Character.isSpace(c);
   }

   private boolean isNewLineChar(char c) {
      if (c != '\n' && c != '\r') {
         return false;
      }
      return true;
   }

   /*
   ** Useful methods
   */

   private void initCharSetOf() {
      // Each expansion must start as an empty string: appending a char to a null String would
      // prefix the text "null".
      for (int i = 0; i < metaLetter.length(); i++) {
         charSetOf[metaLetter.charAt(i)] = new String();
      }
      // Each code from 0 to 255 lands in exactly one of d or D, a or A, w or W, s or S, and always
      // in the dot set.
      for (char c = 0; c < (char)NUMB_OF_DIFF_CHARS; c++) {
         if (isDigit(c)) {
            charSetOf['d'] += c;
         }
         else {
            charSetOf['D'] += c;
         }
         if (isLetter(c)) {
            charSetOf['a'] += c;
         }
         else {
            charSetOf['A'] += c;
         }
         if (isLetterOrDigit(c)) {
            charSetOf['w'] += c;
         }
         else {
            charSetOf['W'] += c;
         }
         if (isSpace(c)) {
            charSetOf['s'] += c;
         }
         else {
            charSetOf['S'] += c;
         }
         charSetOf['.'] += c;
      }
   }

   /**
    * Characters that become literal when escaped, as in \( or \\.
    */
   private boolean isMetaSymbol(char c) {
      if (c != '[' && c != ']' && c != '(' && c != ')' && c != '*' &&
          c != '+' && c != '?' && c != '^' && c != '|' &&
          c != '{' && c != '}' && c != '$' && c != '\\') {
         return false;
      }
      return true;
   }

   /**
    * Letters that name a class when escaped, as in \d or \.
    */
   private boolean isMetaLetter(char c) {
      if (c != 'd' && c != 'w' && c != 's' && c != 'a' && c != '.' &&
          c != 'D' && c != 'W' && c != 'S' && c != 'A') {
         return false;
      }
      return true;
   }

   private boolean isQuantizer(char c) {
      if (c != '*' && c != '+' && c != '?') {
         return false;
      }
      return true;
   }

   /**
    * Returns the one-character literal for an escaped meta symbol, the class expansion for a meta
    * letter, or null for any other escape, which makes both parsers reject it.
    */
   private String slashBackCharSet(char c) {
      if (isMetaSymbol(c)) {
         return new String(new String() + c);
      }
      else if (isMetaLetter(c)) {
         return charSetOf[c];
      }
      else {
         return null;
      }
   }

   /**
    * Sets the flag for each character of charSet and leaves other flags unchanged.
    */
   private void merge(String charSet, boolean[] exists) {
      for (int i = 0; i < charSet.length(); i++) {
         exists[charSet.charAt(i)] = true;
      }
   }

   /**
    * Builds the inclusive run from c1 to c2; for example 'a','e' gives "abcde". Returns null when
    * c1 comes after c2 or when the ends are not both digits, both lowercase or both uppercase.
    */
   private String createRange(char c1, char c2) {
      if (c1 > c2) {
         return null;
      }
      String res = null;
      // The Character methods here accept Unicode letters and digits, not only ASCII.
      if (Character.isLetterOrDigit(c1) && Character.isLetterOrDigit(c2)) {
         if (Character.isDigit(c1) && !Character.isDigit(c2)) {
            return null;
         }
         if (Character.isLetter(c1) && !Character.isLetter(c2)) {
            return null;
         }
         if (Character.isDigit(c1) && Character.isDigit(c2) ||
             (Character.isLowerCase(c1) && Character.isLowerCase(c2)) ||
             (Character.isUpperCase(c1) && Character.isUpperCase(c2))) {
            res = new String();
            // c1 <= c2 already holds, so min and max keep the order.
            char c = (char)Math.min(c1, c2);
            char last = (char)Math.max(c1, c2);
            while (c <= last) {
               res += c;
               c++;
            }
         }
      }
      return res;
   }

   /**
    * Parses a bracket set whose body starts at from, just after '['. Returns the expansion string
    * and the Integer index of the closing ']', or null for an unterminated or malformed set. The
    * expansion lists, in code order, every code 0..255 that is in the set, or not in it when the
    * body starts with '^'.
    */
   private Vector literalSet(int from, String str) {
      if (from >= str.length()) {
         return null;
      }
      Vector res = new Vector();
      boolean close = false;
      // Only the first body character can negate; a later '^' is prohibited.
      boolean negation = (str.charAt(from) == '^');
      int i = from + (negation?1:0);
      if (i >= str.length()) {
         return null;
      }
      boolean[] exists = new boolean[NUMB_OF_DIFF_CHARS];
      for (int k = 0; k < NUMB_OF_DIFF_CHARS; k++) {
         exists[k] = false;
      }
      // A '-' right after the opening bracket or '^' is a literal hyphen.
      if (str.charAt(i) == '-') {
         i++;
         merge("-", exists);
      }
      while (i < str.length()) {
         char c = str.charAt(i);
         // A '&' at the end or followed by another '&' is rejected; java.util.regex reads &&
         // inside brackets as class intersection.
         if (c == '&') {
            if (i + 1 >= str.length() ||
                str.charAt(i + 1) == '&') {
               return null;
            }
         }
         if (c == ']') {
            close = true;
            break;
         }
         else {
            // An escape yields a class or one literal; a '-' after it is allowed only as the last
            // character before ']', and then the hyphen is literal.
            if (c == '\\') {
               if (i + 1 >= str.length()) {
                  return null;
               }
               i++;
               c = str.charAt(i);
               String charSet = slashBackCharSet(c);
               if (charSet == null) {
                  return null;
               }
               else {
                  if (i + 1 >= str.length()) {
                     return null;
                  }
                  if (str.charAt(i + 1) == '-') {
                     if (i + 2 >= str.length() ||
                         str.charAt(i + 2) != ']') {
                        return null;
                     }
                     else {
                        merge(charSet, exists);
                        merge("-", exists);
                        i += 2;
                        close = true;
                        break;
                     }
                  }
                  else {
                     merge(charSet, exists);
                  }
               }
            }
            else {
               // Unescaped {, }, ^ and $ are not allowed inside a set.
               if (isProhibitedChar(c)) {
                  return null;
               }
               else {
                  // A bare '-' must directly precede ']', as in [ab-].
                  if (c == '-') {
                     if (i + 1 >= str.length() ||
                         str.charAt(i + 1) != ']') {
                        return null;
                     }
                     merge("-", exists);
                     i++;
                     close = true;
                     break;
                  }
                  else {
                     if (i + 1 >= str.length()) {
                        return null;
                     }
                     // c followed by '-' is a range such as a-z unless ']' follows the hyphen;
                     // then both are literal, so [a-] holds 'a' and '-'. After a range, i sits on
                     // its end and the shared i++ moves past it.
                     if (str.charAt(i + 1) == '-') {
                        if (i + 2 >= str.length()) {
                           return null;
                        }
                        if (str.charAt(i + 2) == ']') {
                           merge(c + "-", exists);
                           i += 2;
                           close = true;
                           break;
                        }
                        else {
                           char c2 = str.charAt(i + 2);
                           String charSet = createRange(c, c2);
                           if (charSet == null) {
                              return null;
                           }
                           else {
                              merge(charSet, exists);
                           }
                           i += 2;
                        }
                     }
                     else {
                        merge(new String() + c, exists);
                     }
                  }
               }
            }
         }
         // Moves past the character just handled; the break paths skip this, so i stays on ']'.
         i++;
      }
      // Reaching the end of the source without ']' leaves the set unterminated.
      if (!close) {
         return null;
      }
      String resCharSet = new String();
      // Example: [^0-9] sets the ten digit flags, and XOR with negation keeps the other 246 codes.
      for (char c = 0; c < (char)NUMB_OF_DIFF_CHARS; c++) {
         if (exists[c] ^ negation) {
            resCharSet += c;
         }
      }
      res.add(resCharSet);
      res.add(new Integer(i));
      return res;
   }

   /**
    * The four characters rejected when unescaped, both in sets and in the main expression.
    */
   private boolean isProhibitedChar(char c) {
      if (c != '{' && c != '}' && c != '^' && c != '$') {
         return false;
      }
      else {
         return true;
      }
   }

   /*
   ** Methods
   */

   boolean compile(String str) {
      // The source is recorded before parsing, and compiled is cleared first, so a failed
      // recompile disables generation.
      origRegExp = str;
      compiled = false;
      // The instance-wide table is refilled by mark while compileString walks the source.
      for (int i = 0; i < NUMB_OF_DIFF_CHARS; i++) {
         exists[i] = false;
      }
      // Translation and Pattern compilation happen only after the dialect parser accepts the
      // source.
      compilationResult = compileString(0, str, false /* No open parenthesis */);
      if (compilationResult == null) {
         Loggin.Log(Globals.indent() + "ERROR: Compilation error when compiling the regular expression -> \"" + str + "\"");
         return false;
      }
      compiled = true;
      translated = translate(str);
      // DOTALL lets '.' in the translated pattern match line terminators too, in line with the dot
      // class, which holds all 256 codes.
      pattern = Pattern.compile(translated, Pattern.DOTALL);
      return true;
   }

   /**
    * Parses from index from until the end or, when open is true, until the ')' closing the group
    * the caller opened. Returns the alternatives followed by an Integer index: the ')' for a
    * group, the source length at top level. Example: "ab|c" gives [[a, b], [c], 4].
    */
   private Vector compileString(int from, String str, boolean open) {
      // Only an entirely empty source yields the empty Vector; a group like "()" still returns an
      // empty alternative and its index.
      if (str.length() == 0) {
         return(new Vector());
      }
      // A '(' as the last character reaches here with from past the end.
      if (from >= str.length()) {
         return null;
      }
      Vector res = new Vector();
      Vector group = new Vector();
      int i = from;
      while (i < str.length()) {
         char c = str.charAt(i);
         // A ')' ends a group only in a call opened by '('; at top level an unmatched ')' fails.
         if (c == ')') {
            if (!open) {
               return null;
            }
            open = false;
            break;
         }
         if (c == ']') {
            return null;
         }
         ExpressionSet current = new ExpressionSet();
         // Quantifiers are consumed right after their atom below, so one reaching this point has
         // nothing to apply to, as in "*a" or "a**".
         if (c == '*') {
            return null;
         }
         else if (c == '+') {
            return null;
         }
         else if (c == '?') {
            return null;
         }
         else if (c == '{' || c == '}') {
            return null;
         }
         // A backslash at the very end has nothing to escape.
         if (c == '\\') {
            if (i + 1 == str.length()) {
               return null;
            }
            i++;
            c = str.charAt(i);
            String charSet = slashBackCharSet(c);
            if (charSet == null) {
               return null;
            }
            current.setCharSet(charSet);
         }
         else {
            if (isProhibitedChar(c)) {
               return null;
            }
            // '|' closes the current alternative and starts a new, possibly empty, one.
            if (c == '|') {
               res.add(group);
               group = new Vector();
               i++;
               continue;
            }
            if (c == '(') {
               Vector v = compileString(i + 1, str, true);
               if (v == null) {
                  return null;
               }
               else {
                  // The nested result's last element is the index of its ')', so the quantifier
                  // check below looks just after the group.
                  i = ((Integer)v.elementAt(v.size()-1)).intValue();
                  current.setGroup(v);
               }
            }
            else {
               if (c == '[') {
                  Vector v = literalSet(i + 1, str);
                  if (v == null) {
                     return null;
                  }
                  // literalSet leaves i on the ']', so the quantifier check looks past the set.
                  i = ((Integer)v.elementAt(1)).intValue();
                  current.setCharSet((String)v.elementAt(0));
               }
               else {
                  current.setCharSet(new String() + c);
               }
            }
         }
         // At most one quantifier per atom: *, + or ?, or a {..} block whose text up to '}' goes
         // to evaluateMargins. i ends on the last quantifier character.
         if(i + 1 < str.length()) {
            if (isQuantizer(str.charAt(i + 1))) {
               i++;
               current.setQuantizer(str.charAt(i));
            }
            else if (str.charAt(i + 1) == '{') {
               i++;
               String s = new String();
               while (i + 1 < str.length() &&
                      str.charAt(i + 1) != '}') {
                  i++;
                  s += str.charAt(i);
               }
               // A '{' without a closing '}' fails.
               if (i + 1 >= str.length()) {
                  return null;
               }
               if (!evaluateMargins(s, current)) {
                  return null;
               }
               current.setQuantizer('{');
               i++;
            }
         }
         // Records the atom's own flags and adds its characters to the instance-wide table; group
         // atoms have a null set and add nothing.
         current.mark();
         mark(current.getCharSet());
         group.add(current);
         i++;
      }
      // open is still true when the loop ran off the end without the ')' this group needs.
      if (open) {
         return null;
      }
      res.add(group);
      res.add(new Integer(i));
      return res;
   }

   private void mark(String charSet) {
      if (charSet == null) {
         return;
      }
      for (int i = 0; i < charSet.length(); i++) {
         exists[charSet.charAt(i)] = true;
      }
   }

   /**
    * Accepts {n}, {n,} and {n,m} bodies with n >= 0 and m >= n. split drops trailing empty pieces,
    * so "3," gives one part, told apart from "3" by its comma. "," alone gives no parts, and ",5"
    * fails because its empty first part does not parse.
    */
   private boolean evaluateMargins(String s, ExpressionSet current) {
      s = GenericMethods.cleanSpaces(s);
      String[] parts = s.split(",");
      if (parts.length == 0 || parts.length > 2) {
         return false;
      }
      int[] ns = new int[parts.length];
      for (int i = 0; i < parts.length; i++) {
         try {
            ns[i] = Integer.parseInt(parts[i]);
         }
         catch (Exception exc) {
            return false;
         }
      }
      if (ns[0] < 0) {
         return false;
      }
      if (parts.length == 2 && ns[1] < ns[0]) {
         return false;
      }
      // Example: "3" gives mini 3 and maxi 3, "3," gives 3 and Integer.MAX_VALUE, and "2,5" gives
      // 2 and 5.
      if (parts.length == 1 && s.indexOf(",") < 0) {
         current.setMiniMaxi(ns[0], ns[0]);
      }
      else if (parts.length == 1) {
         current.setMiniMaxi(ns[0], Integer.MAX_VALUE);
      }
      else {
         current.setMiniMaxi(ns[0], ns[1]);
      }
      return true;
   }

   /**
    * Draws how many times an atom repeats in a legal string. TOP is 7, or 8 in 2% of draws when
    * maximum is true: * gives 0..TOP-1, + gives 1..TOP, ? gives 0 or 1, and no quantifier gives 1.
    */
   private int repetitions(ExpressionSet es, Random generator, boolean maximum) {
      int TOP = MAX_LEGAL_REPETITIONS - 1;
      if (maximum && generator.nextInt(100) < 2) {
         TOP++;
      }
      // For {m,n} the result is m plus a draw below n-m+1, capped at TOP: {2,5} gives 2..5, {3}
      // gives 3, and {2,} gives 2..9 when TOP is 7.
      char q = es.getQuantizer();
      if (q == '*') {
         return (generator.nextInt(TOP));
      }
      else if (q == '+') {
         return (generator.nextInt(TOP) + 1);
      }
      else if (q == '?') {
         return (generator.nextInt(2));
      }
      else if (q == '{') {
         // The range is computed as long so an open upper margin does not overflow
         return (Math.min(TOP, generator.nextInt((int)Math.min(Integer.MAX_VALUE, (long)es.getMaxi() - es.getMini() + 1))) + es.getMini());
      }
      else {
         return (1);
      }
   }

   /**
    * The same seed gives the same string, because every random choice comes from the one generator
    * seeded here.
    */
   String randomLegalString(int seed) throws Exception {
      if (!compiled) {
         throw new Exception("The regular expression must be legal and properly compiled before this operation");
      }
      return (randomLegalString(compilationResult, new Random(seed)));
   }

   /**
    * Unseeded variant; each call gives an independent string.
    */
   String randomLegalString() throws Exception {
      if (!compiled) {
         throw new Exception("The regular expression must be legal and properly compiled before this operation");
      }
      return (randomLegalString(compilationResult, new Random()));
   }

   /**
    * Picks one alternative, then for each atom appends its repetition count of random characters
    * from its set or of recursively generated group strings.
    */
   private String randomLegalString(Vector compExp, Random generator) {
      if (regExpInteger) {
         return (legalInteger(generator));
      }
      if (regExpDouble) {
         return (legalDouble(generator));
      }
      if (compExp.size() == 0) {
         return ("");
      }
      String res = new String();
      // size() - 1 leaves the trailing Integer index out of the choice.
      Vector group = (Vector)compExp.elementAt(generator.nextInt(compExp.size() - 1));
      for (int i = 0; i < group.size(); i++) {
         ExpressionSet expSet = (ExpressionSet)group.elementAt(i);
         int rep = repetitions(expSet, generator, true);
         while (rep > 0) {
            if (expSet.getCharSet() != null) {
               res += expSet.getCharSet().charAt(generator.nextInt(expSet.getCharSet().length()));
            }
            else {
               res += randomLegalString(expSet.getGroup(), generator);
            }
            // Once the text passes 3000 characters the remaining count is cut to a fresh draw
            // without the 2% extension; for {m,n} that draw is still at least m.
            if (res.length() > 3000) {
               rep = Math.min(rep, repetitions(expSet, generator, false));
            }
            rep--;
         }
      }
      return (res);
   }

   /**
    * In 97% of calls, starts at a random block (digits, lowercase or uppercase letters) and
    * offset, scanning each block cyclically for a code not in exists; with only digits present it
    * moves on and returns a letter. If all 62 are present, or in the other 3%, it returns any code
    * 0..255, which may be in the set.
    */
   private char tryIllegalChar(boolean[] exists, Random generator) {
      if (generator.nextInt(100) < 97) {
         char[] startsInterval = {'0', 'a', 'A'};
         int[] lens = {10, 26, 26};
         int from = generator.nextInt(3);
         for (int i = 0; i < 3; i++) {
            from %= 3;
            int c = startsInterval[from];
            int rand = generator.nextInt(lens[from]);
            for (int j = 0; j < lens[from]; j++) {
               rand %= lens[from];
               if (!exists[c + rand]) {
                  return ((char)(c + rand));
               }
               rand++;
            }
         from++;
         }
      }
      return ((char)(generator.nextInt(NUMB_OF_DIFF_CHARS)));
   }

   /**
    * Adds n characters, each at the front or back with equal chance, chosen to avoid codes used
    * anywhere in the compiled expression.
    */
   private String addChars(String str, int n, Random generator) {
      for (int i = 0; i < n; i++) {
         if (generator.nextInt(100) < 50) {
            str = tryIllegalChar(exists, generator) + str;
         }
         else {
            str += tryIllegalChar(exists, generator);
         }
      }
      return (str);
   }

   /**
    * INTEGER and DOUBLE answers come from their pools before the compiled check. Otherwise up to
    * NUMB_OF_ILLEGAL_TRIES candidates use seeds seed, seed+1, seed+4, seed+9 and so on, padded to
    * at least mini characters; the first that pattern rejects is returned, and null means every
    * try matched.
    */
   String randomIllegalString(int seed, int mini) throws Exception {
      if (regExpInteger) {
         return (illegalInteger(new Random(seed)));
      }
      if (regExpDouble) {
         return (illegalDouble(new Random(seed)));
      }
      if (!compiled) {
         throw new Exception("The regular expression must be legal and properly compiled before this operation");
      }
      for (int i = 0; i < NUMB_OF_ILLEGAL_TRIES; i++) {
         String res = randomIllegalString(compilationResult, new Random(seed + i * i));
         if (res.length() < mini) {
            // The padding generator restarts from the candidate's seed, so the result stays
            // reproducible for a given seed.
            res = addChars(res, mini - res.length(), new Random(seed + i * i));
         }
         if (!pattern.matcher(res).matches()) {
            return (res);
         }
      }
      return (null);
   }

   /**
    * Same search as the seeded version but with fresh unseeded generators, so results are not
    * reproducible.
    */
   String randomIllegalString(int mini) throws Exception {
      if (regExpInteger) {
         return (illegalInteger(new Random()));
      }
      if (regExpDouble) {
         return (illegalDouble(new Random()));
      }
      if (!compiled) {
         throw new Exception("The regular expression must be legal and properly compiled before this operation");
      }
      for (int i = 0; i < NUMB_OF_ILLEGAL_TRIES; i++) {
         String res = randomIllegalString(compilationResult, new Random());
         if (res.length() < mini) {
            res = addChars(res, mini - res.length(), new Random());
         }
         if (!pattern.matcher(res).matches()) {
            return (res);
         }
      }
      return (null);
   }

   /**
    * For INTEGER and DOUBLE only parseability counts, through the Integer and Double constructors,
    * and any parse exception means no match. Other instances need pattern to match the whole
    * string.
    */
   boolean matches(String str) {
      try {
         if (regExpInteger) {
            new Integer(str).intValue();
            return (true);
         }
         if (regExpDouble) {
            new Double(str).doubleValue();
            return (true);
         }
      }
      catch (Exception exc1) {
         return (false);
      }
      return (pattern.matcher(str).matches());
   }

   /**
    * Visits every alternative once, starting at a random one and wrapping around. Per atom it
    * emits zero to two characters from outside the atom's set, or recursive group strings,
    * ignoring quantifiers. The result can still match, so callers test it against pattern.
    */
   private String randomIllegalString(Vector compExp, Random generator) {
      if (regExpInteger) {
         return (illegalInteger(generator));
      }
      if (regExpDouble) {
         return (illegalDouble(generator));
      }
      if (compExp.size() == 0) {
         return ("");
      }
      String res = new String();
      int len = compExp.size() - 1;
      int n = generator.nextInt(len);
      for (int j = 0; j < len; j++) {
         n %= len;
         Vector group = (Vector)compExp.elementAt(n);
         for (int i = 0; i < group.size(); i++) {
            ExpressionSet expSet = (ExpressionSet)group.elementAt(i);
            int rep = generator.nextInt(3);
            while (rep > 0) {
               if (expSet.getCharSet() != null) {
                  char c = tryIllegalChar(expSet.getExists(), generator);
                  // A code 0 from the fallback draw in tryIllegalChar is dropped.
                  if (c != 0) {
                     res += c;
                  }
               }
               else {
                  res += randomIllegalString(expSet.getGroup(), generator);
               }
               rep--;
            }
         }
         n++;
      }
      return (res);
   }

   /*
   ** Expression substructures
   */

   private class ExpressionSet {

      /**
       * Set for a parenthesised atom: the nested compileString result, alternatives plus trailing
       * index; charSet is null then.
       */
      Vector group = null;
      /**
       * Allowed characters of a plain atom; null for a group.
       */
      String charSet = null;
      /**
       * '0' means no quantifier, so repetitions returns 1.
       */
      char quantizer = '0'; // 0, *, +, ?, {
      /**
       * mini and maxi are read only when quantizer is '{'.
       */
      int mini;
      int maxi;
      /**
       * Per-atom flags over codes 0..255; randomIllegalString picks characters outside them.
       */
      boolean[] exists = new boolean[NUMB_OF_DIFF_CHARS];

      /*
      ** Methods
      */

      private void mark() {
         // Rebuilt from charSet on every call, so a group atom ends with all flags false.
         for (int i = 0; i < NUMB_OF_DIFF_CHARS; i++) {
            exists[i] = false;
         }
         if (charSet == null) {
            return;
         }
         for (int i = 0; i < charSet.length(); i++) {
            exists[charSet.charAt(i)] = true;
         }
      }

      private Vector getGroup() {
         return group;
      }

      private String getCharSet() {
         return charSet;
      }

      private char getQuantizer() {
         return quantizer;
      }

      private int getMini() {
         return mini;
      }

      private int getMaxi() {
         return maxi;
      }

      private boolean[] getExists() {
         return exists;
      }

      private void setGroup(Vector aGroup) {
         group = aGroup;
      }

      private void setCharSet(String aCharSet) {
         charSet = aCharSet;
      }

      private void setQuantizer(char aQuantizer) {
         quantizer = aQuantizer;
      }

      private void setMiniMaxi(int aMini, int aMaxi) {
         mini = aMini;
         maxi = aMaxi;
      }
   }

   /**
    * Rewrites dialect escapes into java.util.regex syntax with ordered replacements: \a becomes
    * \p{Alpha}, \A becomes [^\p{Alpha}], and the dialect's any-character \. and literal . are
    * swapped through a temporary \h. Other escapes such as \d pass through unchanged.
    */
   private String translate(String str) {
      final String[] originals = { "\\\\a", "\\\\A", "\\\\\\.", "\\.", "\\\\h" };
      final String[] translations = { "\\\\p{Alpha}", "[^\\\\p{Alpha}]", "\\\\h", "\\\\.", "." };
      String res = str.substring(0);
      for (int i = 0; i < originals.length; i++) {
         // Example: "\a.\." becomes "\p{Alpha}.\.", then "\p{Alpha}.\h", then "\p{Alpha}\.\h",
         // then "\p{Alpha}\..". Without the \h step, the bare-dot rule would also rewrite the dot
         // of \.
         res = Pattern.compile(originals[i]).matcher(res).replaceAll(translations[i]);
      }
      return (res);
   }

   /**
    * Prints whether ".*" compiled with DOTALL matches a sample containing a carriage return;
    * DOTALL makes it true.
    */
   static void main(String[] args) {
      final String[] regExpTrans = {
         "\\a..\\A\\.*|(kio)?", "\\A", "\\.", "."
      };
      Pattern p = Pattern.compile(".*", Pattern.DOTALL);
      System.out.println(p.matcher("\u00acS\u00f4\u00e4z\r ").matches());
   }
}
