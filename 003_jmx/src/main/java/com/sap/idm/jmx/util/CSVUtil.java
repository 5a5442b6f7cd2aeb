package com.sap.idm.jmx.util;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.resources.IDMResourceAccessor;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads CSV text as written by the repository export: values separated by commas, values
 * that hold commas, quotes or line breaks enclosed in double quotes, a quote inside a quoted
 * value doubled (see StringUtil.quoteCsvString).
 */
public class CSVUtil {

	private static final char SEPARATOR = ',';

	private static final char QUOTE = '"';

	/**
	 * Splits CSV text into its lines. Line breaks inside quoted values do not end a line;
	 * empty lines are left out.
	 * 
	 * @param aLocale the locale of the user, for the error message
	 * @param aCSV the CSV text
	 * @return the lines, without line break characters at their ends
	 * @throws IdmException if a quoted value is not closed
	 */
	public static ArrayList<String> getAllLines(String aLocale, String aCSV) throws IdmException {
		ArrayList<String> lines = new ArrayList<String>();
		StringBuffer line = new StringBuffer();
		boolean inQuotes = false;
		for (int i = 0; i < aCSV.length(); i++) {
			char c = aCSV.charAt(i);
			if (c == QUOTE) {
				inQuotes = !inQuotes;
			}
			if (!inQuotes && (c == '\n' || c == '\r')) {
				addLine(lines, line);
				line.setLength(0);
			} else {
				line.append(c);
			}
		}
		if (inQuotes) {
			throw new IdmException(2, getMessageText(aLocale, "CSVUnterminatedQuote", null));
		}
		addLine(lines, line);
		return lines;
	}

	/**
	 * Returns values of a CSV line, unquoted.
	 * 
	 * @param aLocale the locale of the user, for the error message
	 * @param aLine the line
	 * @param aStartIndex the index of the first value to return
	 * @param aCount the number of values to return, -1 for all values from aStartIndex on
	 * @return the values
	 * @throws IdmException if a quoted value is not closed or the line has fewer values than
	 *             asked for
	 */
	public static ArrayList<String> getTokens(String aLocale, String aLine, int aStartIndex, int aCount) throws IdmException {
		ArrayList<String> tokens = split(aLocale, aLine);
		int end = (aCount < 0) ? tokens.size() : aStartIndex + aCount;
		if (end > tokens.size()) {
			throw new IdmException(2, getMessageText(aLocale, "CSVTooFewValues",
					new String[] { Integer.toString(tokens.size()), Integer.toString(end) }));
		}
		ArrayList<String> result = new ArrayList<String>();
		for (int i = aStartIndex; i < end; i++) {
			result.add(tokens.get(i));
		}
		return result;
	}

	private static ArrayList<String> split(String aLocale, String aLine) throws IdmException {
		ArrayList<String> tokens = new ArrayList<String>();
		StringBuffer token = new StringBuffer();
		boolean inQuotes = false;
		for (int i = 0; i < aLine.length(); i++) {
			char c = aLine.charAt(i);
			if (inQuotes) {
				if (c != QUOTE) {
					token.append(c);
				} else if (i + 1 < aLine.length() && aLine.charAt(i + 1) == QUOTE) {
					token.append(QUOTE);
					i++;
				} else {
					inQuotes = false;
				}
			} else if (c == QUOTE) {
				inQuotes = true;
			} else if (c == SEPARATOR) {
				tokens.add(token.toString());
				token.setLength(0);
			} else {
				token.append(c);
			}
		}
		if (inQuotes) {
			throw new IdmException(2, getMessageText(aLocale, "CSVUnterminatedQuote", null));
		}
		tokens.add(token.toString());
		return tokens;
	}

	private static void addLine(ArrayList<String> aLines, StringBuffer aLine) {
		if (aLine.toString().trim().length() > 0) {
			aLines.add(aLine.toString());
		}
	}

	private static String getMessageText(String aLocale, String aKey, String[] aArgs) {
		return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), aKey, aArgs);
	}
}
