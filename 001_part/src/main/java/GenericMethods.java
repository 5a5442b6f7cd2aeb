import java.util.HashMap;
import java.util.Vector;

/*
 This class holds the string, list and time helpers used all over the Connector Testing Tool
 (parsing of the configuration and instruction lines, conversions between lists and maps).
*/
public class GenericMethods {

	// Removes the blanks (and control characters) at both ends of a string
	static String cleanTrailingAndLeadingSpaces(String s) {
		if (s == null)
			return null;
		return s.trim();
	}

	// Removes every blank of a string, e.g. the ones inside the margins "{1, 5}" of a regular expression
	static String cleanSpaces(String s) {
		if (s == null)
			return null;
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i)))
				res.append(s.charAt(i));
		}
		return res.toString();
	}

	// Removes the opening character at the beginning and the closing character at the end of a string
	// (each one only if it is there). The character ' ' stands for no bracket
	static String cleanBrackets(String s, char open, char close) {
		s = cleanTrailingAndLeadingSpaces(s);
		if (open != ' ' && s.length() > 0 && s.charAt(0) == open)
			s = s.substring(1);
		if (close != ' ' && s.length() > 0 && s.charAt(s.length() - 1) == close)
			s = s.substring(0, s.length() - 1);
		return cleanTrailingAndLeadingSpaces(s);
	}

	// Collects the strings of s separated by sep, e.g. ("{a,b}",'{','}',",") -> [a, b] and
	// ("[a=1|2],[b=3]",'[',']',"]") -> [a=1|2, b=3]. In each piece the text up to an opening character and
	// from a closing character on is dropped (' ' stands for no bracket); the pieces are trimmed. An empty string
	// or "{}" gives no pieces, and a separator at the end adds none.
	static String[] collectStrings(String s, char open, char close, String sep) {
		Vector res = new Vector();
		s = cleanTrailingAndLeadingSpaces(s);
		if (s == null || s.length() == 0)
			return new String[0];
		int from = 0;
		while (true) {
			int index = s.indexOf(sep, from);
			String piece = (index < 0) ? s.substring(from) : s.substring(from, index);
			if (open != ' ' && piece.indexOf(open) >= 0)
				piece = piece.substring(piece.indexOf(open) + 1);
			if (close != ' ' && piece.lastIndexOf(close) >= 0)
				piece = piece.substring(0, piece.lastIndexOf(close));
			piece = cleanTrailingAndLeadingSpaces(piece);
			if (index < 0) {
				// An empty text after the last separator (or between the brackets) is no piece
				if (piece.length() > 0)
					res.add(piece);
				break;
			}
			res.add(piece);
			from = index + sep.length();
		}
		return (String[]) res.toArray(new String[0]);
	}

	static Vector fromArrStringToVector(String[] arr) {
		Vector res = new Vector();
		for (int i = 0; i < arr.length; i++)
			res.add(arr[i]);
		return res;
	}

	// The strings become the keys of the map
	static MyHashMap fromArrStringToMyHashMap(String[] arr) {
		MyHashMap res = new MyHashMap();
		for (int i = 0; i < arr.length; i++)
			res.put(arr[i], "");
		return res;
	}

	// Every element of the vector becomes a key of the map with the given value
	static MyHashMap fromVectorToMyHashMap(Vector v, String value) {
		MyHashMap res = new MyHashMap();
		for (int i = 0; i < v.size(); i++)
			res.put((String) v.elementAt(i), value);
		return res;
	}

	static boolean vectorContainsDuplicates(Vector v, boolean ignoreCase) {
		for (int i = 0; i < v.size(); i++) {
			String s1 = (String) v.elementAt(i);
			for (int j = i + 1; j < v.size(); j++) {
				String s2 = (String) v.elementAt(j);
				if (ignoreCase ? s1.equalsIgnoreCase(s2) : s1.equals(s2))
					return true;
			}
		}
		return false;
	}

	// Trims in place every string of the vector
	static void cleanTALSpaces(Vector v) {
		if (v == null)
			return;
		for (int i = 0; i < v.size(); i++) {
			if (v.elementAt(i) instanceof String)
				v.setElementAt(cleanTrailingAndLeadingSpaces((String) v.elementAt(i)), i);
		}
	}

	static Vector cloneVector(Vector v) {
		if (v == null)
			return null;
		return new Vector(v);
	}

	// Maps the name of each attribute to a vector with its values, as LDAPManagement.add takes them
	static HashMap fromAttVectorToHashMap(Vector atts) {
		HashMap res = new HashMap();
		for (int i = 0; i < atts.size(); i++) {
			MyAttribute att = (MyAttribute) atts.elementAt(i);
			Vector vals = (Vector) res.get(att.getName());
			if (vals == null) {
				vals = new Vector();
				res.put(att.getName(), vals);
			}
			vals.addAll(att.getValues());
		}
		return res;
	}

	// Writes a time given in milliseconds as hours, minutes, seconds and milliseconds, leaving out
	// the leading units that are zero, e.g. 3723045 -> "1 h 2 min 3 s 45 ms"
	static String expressProperlyTime(long millis) {
		if (millis < 0)
			millis = 0;
		long h = millis / 3600000L;
		long min = (millis / 60000L) % 60;
		long s = (millis / 1000L) % 60;
		long ms = millis % 1000L;
		String res = "";
		if (h > 0)
			res += h + " h ";
		if (h > 0 || min > 0)
			res += min + " min ";
		if (h > 0 || min > 0 || s > 0)
			res += s + " s ";
		return res + ms + " ms";
	}
}
