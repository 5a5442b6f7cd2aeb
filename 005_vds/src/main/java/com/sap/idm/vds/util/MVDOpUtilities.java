/*
 * Rewrites attribute data passing through directory operations. Requested attribute lists,
 * modification lists and search-result maps are renamed through a name mapping, filtered, and
 * filled with values built from other attributes. Values can also be passed one at a time through
 * methods of an MVDAttributeFixInterface object, found by name with reflection. The per-entry
 * methods cast an MVDSearchResults to Vector and apply the single-map methods to each entry's
 * attribute map, changing it in place. Syntax checks call configured boolean methods on that same
 * interface object and turn any rejection or reflection failure into MVDException 65; DN helpers
 * and a naming-exception-to-code mapping complete the set.
 */
package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDAttributeFixInterface;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.config.MVDRule;
import com.sap.idm.vds.config.SyntaxMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CommunicationException;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;

/**
 * Operations need common utilities.
 *
 */
public class MVDOpUtilities {
	
	/**
	 * Placeholder for an escaped plus sign while a construct expression is split on '+'; it is
	 * turned back into '+' in the built value.
	 */
	private static final String stringPlusReplacer = "<aStringPlus>";
	/**
	 * Shared one-slot parameter-type array used to look up edit methods that take one
	 * MVDSearchResultEntry; the static block fills it once and afterwards it is only read.
	 */
	private static Class[] argClass = new Class[1];

	static {
		// Filled once when the class loads, by creating an entry only to read its runtime class.
		argClass[0] = new MVDSearchResultEntry().getClass();
	};

	/**
	 * Maps the requested attribute names through the given mapping.
	 */
	public static Vector ConvertAttributes(Vector tmpReqAttr, HashMap AttrMapping) {
		// Null or empty input gives a new empty Vector and a null mapping gives a copy, so the
		// caller always gets a Vector separate from tmpReqAttr. Unmapped names pass through and
		// order is kept, e.g. [cn, mail] with {mail=email} becomes [cn, email].
		if (tmpReqAttr == null || tmpReqAttr.size() == 0) {
			return new Vector();
		}
		if (AttrMapping == null) {
			return new Vector(tmpReqAttr);
		}
		int ls = tmpReqAttr.size();
		Vector toBeReturned = new Vector(ls, 5);
		for (int x = 0; x < ls; x++) {
			String origV = (String) tmpReqAttr.elementAt(x);
			String mapTo = (String) AttrMapping.get(origV);
			if (mapTo == null) {
				mapTo = origV;
			}
			toBeReturned.addElement(mapTo);
		}
		return toBeReturned;
	}

	/**
	 * Renames modification entries in place: each MVDModAttrValues whose name has a mapping gets
	 * the mapped name, the others are left alone, and the Vector itself is neither copied nor
	 * reordered.
	 */
	public static void ConvertMODAttributes(Vector tmpReqAttr, HashMap AttrMapping) {
		if (tmpReqAttr == null || tmpReqAttr.size() == 0) {
			return;
		}
		if (AttrMapping == null) {
			return;
		}
		int ls = tmpReqAttr.size();
		for (int x = 0; x < ls; x++) {
			MVDModAttrValues mvdmod = (MVDModAttrValues) tmpReqAttr.elementAt(x);
			String origV = mvdmod.getAttrName();
			String mapTo = (String) AttrMapping.get(origV);
			if (mapTo != null) {
				mvdmod.setAttrName(mapTo);
			}
		}
	}

	/**
	 * Builds a new map whose keys are the mapped names and whose values are the same value objects
	 * as in the input; unmapped keys are kept. If two input keys map to the same name only one
	 * value survives, and which one depends on HashMap iteration order.
	 */
	public static HashMap ConvertAttributes(HashMap tmpResAttrAndValues, HashMap AttrMapping) {
		if (tmpResAttrAndValues == null || tmpResAttrAndValues.size() == 0)
			return new HashMap();
		if (AttrMapping == null) {
			return new HashMap(tmpResAttrAndValues);
		}
		HashMap toBeReturned = new HashMap();
		Iterator itAttrs = tmpResAttrAndValues.keySet().iterator();
		String toBeMapped, mapTo;
		while (itAttrs.hasNext()) {
			toBeMapped = (String) itAttrs.next();
			mapTo = (String) AttrMapping.get(toBeMapped);
			if (mapTo == null) {
				mapTo = toBeMapped;
			}
			toBeReturned.put(mapTo, tmpResAttrAndValues.get(toBeMapped));
		}
		return toBeReturned;
	}

	/**
	 * AttrConstruct maps a construct expression to the attribute it fills, and hIfExists maps that
	 * target attribute to a mode letter. Values are read from and written to the same map, so a
	 * target built by one expression can feed an expression handled later in HashMap iteration
	 * order.
	 */
	public static void ConstructAttributes(HashMap tmpResAttrAndValues, HashMap AttrConstruct, HashMap hIfExists) {
		if (AttrConstruct == null) {
			return;
		}
		HashMap toBeReturned = tmpResAttrAndValues;
		Vector v, vectorFrom;
		String constructPart;
		int x;
		String valueFrom, tempVal;
		String constructFrom, constructTo, igg;
		Vector origVal = null;
		boolean doLog = MVDLogger.IsLogging(2);
		Iterator itFrom = AttrConstruct.keySet().iterator();
		while (itFrom.hasNext()) {
			// The mode stays 0 when no letter is configured: "i" gives 0 (keep an existing value),
			// "o" gives 1 (overwrite), and any other letter gives 2 (append).
			int doIfExists = 0;
			constructFrom = (String) itFrom.next();
			constructTo = (String) AttrConstruct.get(constructFrom);
			igg = (String) hIfExists.get(constructTo);
			if (igg != null) {
				if (igg.equalsIgnoreCase("i"))
					doIfExists = 0;
				else if (igg.equalsIgnoreCase("o"))
					doIfExists = 1;
				else
					doIfExists = 2;
			}
			origVal = (Vector) tmpResAttrAndValues.get(constructTo);
			// an existing value is kept unless overwrite or append is configured
			if (origVal != null && doIfExists == 0)
				continue;
			boolean containsStringPlus = false;
			// The sequence searched for is a backslash followed by '+', found only after the first
			// character; swapping it for the placeholder keeps the split on '+' below from
			// breaking it apart.
			if (constructFrom.indexOf("\\+") > 0) {
				// There is a constant "+" inside
				constructFrom = MVDUtil.replace(constructFrom, "\\+", stringPlusReplacer);
				containsStringPlus = true;
				if (doLog)
					MVDLogger.Log("ConstructAttr: Contains plus as a constant string.", 0);
			}
			// Each '+'-separated part is trimmed. A part starting with a double quote is a
			// constant with its first and last characters removed; any other part is an attribute
			// name whose first value is used, and a missing attribute contributes an empty string.
			v = MVDUtil.splitString(constructFrom, "+");
			// A single part gives the value directly, e.g. mail copies the first mail value and
			// "x" in quotes yields x.
			if (v.size() == 1) {
				constructPart = ((String) v.elementAt(0)).trim();
				// quoted part is a constant
				if (constructPart.startsWith("\"")) {
					// remove quotes
					valueFrom = constructPart.substring(1, constructPart.length() - 1);
				} else {
					vectorFrom = (Vector) tmpResAttrAndValues.get(constructPart);
					if (vectorFrom == null) {
						valueFrom = "";
						if (doLog)
							MVDLogger.Log("ConstructAttr: Could not find " + constructPart,
									2);
					} else
						valueFrom = (String) vectorFrom.elementAt(0);
				}
			} else {
				// Parts are concatenated in order, e.g. givenName+" "+sn with givenName=[Ann] and
				// sn=[Lee] yields "Ann Lee".
				valueFrom = "";
				for (x = 0; x < v.size(); x++) {
					constructPart = ((String) v.elementAt(x)).trim();
					// quoted part is a constant
					if (constructPart.startsWith("\"")) {
						// remove quotes
						tempVal = constructPart.substring(1, constructPart.length() - 1);
					} else {
						vectorFrom = (Vector) tmpResAttrAndValues.get(constructPart);
						if (vectorFrom == null) {
							tempVal = "";
							if (doLog)
								MVDLogger.Log("ConstructAttr: Could not find " + constructPart,
										2);
						} else
							tempVal = (String) vectorFrom.elementAt(0);
					}
					valueFrom += tempVal;
				}
			}
			// An empty result writes nothing, so an expression whose sources are all missing
			// leaves the target untouched, even in overwrite mode.
			if (valueFrom != null && valueFrom.length() > 0) {
				if (containsStringPlus)
					valueFrom = MVDUtil.replace(valueFrom, stringPlusReplacer, "+");
				// True only in append mode with an existing value, e.g. existing [a] and built b
				// give [a, b] in the same Vector object; every other case stores a new one-element
				// Vector, replacing any old value.
				if (doIfExists != 1 && doIfExists != 0 && // append
						(doIfExists != 2 || origVal != null)) {
					origVal.add(valueFrom);
					toBeReturned.put(constructTo, origVal);
				} else {
					Vector rlt = new Vector();
					rlt.add(valueFrom);
					toBeReturned.put(constructTo, rlt);
				}
			}
		} // while there are constructAttributes
	}

	/**
	 * With bKeepFields true only names found in vCleanBy stay, and "*" is put back if it was
	 * requested, so a wildcard request survives the filter; with false the listed names are
	 * removed. A null vCleanBy leaves vAttr unchanged.
	 */
	public static void CleanREQAttributesByVector(Vector vAttr, Vector vCleanBy, boolean bKeepFields) {
		if (vCleanBy == null) {
			return;
		}
		if (bKeepFields) {
			boolean bSetBack = false;
			if (vAttr.contains("*")) {
				bSetBack = true;
			}
			vAttr.retainAll(vCleanBy);
			if (bSetBack && !vAttr.contains("*")) {
				vAttr.add("*");
			}
		} else
			vAttr.removeAll(vCleanBy);
	}

	/**
	 * Same as CleanREQAttributesByVector, but the kept or removed names are the keys of hCleanBy.
	 */
	public static void CleanREQAttributesByHash(Vector vAttr, HashMap hCleanBy, boolean bKeepFields) {
		if (hCleanBy == null) {
			return;
		}
		if (bKeepFields) {
			boolean bSetBack = false;
			if (vAttr.contains("*")) {
				bSetBack = true;
			}
			vAttr.retainAll(hCleanBy.keySet());
			if (bSetBack && !vAttr.contains("*")) {
				vAttr.add("*");
			}
		} else
			vAttr.removeAll(hCleanBy.keySet());
	}

	/**
	 * Edits hAttr in place through its key-set view, which removes the matching map entries. A "*"
	 * in vCleanBy means nothing is removed in either mode.
	 */
	public static void CleanRESAttributesByVector(HashMap hAttr, Vector vCleanBy, boolean bKeepFields) {
		if (vCleanBy == null) {
			return;
		}
		if (vCleanBy.contains("*")) {
			return;
		}
		if (bKeepFields)
			hAttr.keySet().retainAll(vCleanBy);
		else
			hAttr.keySet().removeAll(vCleanBy);
	}

	/**
	 * Key-based variant of CleanRESAttributesByVector: a "*" key disables filtering, bKeepFields
	 * true keeps only keys of hCleanBy, and false drops them.
	 */
	public static void CleanRESAttributesByHash(HashMap hAttr, HashMap hCleanBy, boolean bKeepFields) {
		if (hCleanBy == null) {
			return;
		}
		if (hCleanBy.keySet().contains("*")) {
			return;
		}
		if (bKeepFields)
			hAttr.keySet().retainAll(hCleanBy.keySet());
		else
			hAttr.keySet().removeAll(hCleanBy.keySet());
	}

	/**
	 * Drops every modification whose attribute name is listed in vCleanBy.
	 */
	public static void CleanMODAttributesByVector(Vector vAttr, Vector vCleanBy) {
		if (vCleanBy == null) {
			return;
		}
		if (vAttr == null || vAttr.size() == 0) {
			return;
		}
		int ls = vAttr.size();
		for (int x = 0; x < ls; x++) {
			MVDModAttrValues mvdmod = (MVDModAttrValues) vAttr.elementAt(x);
			String origV = mvdmod.getAttrName();
			if (vCleanBy.contains(origV)) {
				// Removing shifts later elements down, so both the index and the bound are
				// decremented to recheck the element that moved into this slot; e.g. with [a, b,
				// c] and b removed at x=1, c is checked next at x=1.
				vAttr.remove(x);
				x--;
				ls--;
			}
		}
	}

	/**
	 * Unlike CleanMODAttributesByVector, this keeps only modifications whose attribute name is a
	 * key of hCleanBy and removes all others.
	 */
	public static void CleanMODAttributesByHash(Vector vAttr, HashMap hCleanBy) {
		if (hCleanBy == null) {
			return;
		}
		if (vAttr == null || vAttr.size() == 0) {
			return;
		}
		int ls = vAttr.size();
		for (int x = 0; x < ls; x++) {
			MVDModAttrValues mvdmod = (MVDModAttrValues) vAttr.elementAt(x);
			String origV = mvdmod.getAttrName();
			if (!hCleanBy.containsKey(origV)) {
				vAttr.remove(x);
				x--;
				ls--;
			}
		}
	}

	/**
	 * Applies CleanRESAttributesByVector to each entry's attribute map. The results are cast to
	 * Vector, and any exception ends the loop silently, leaving later entries unfiltered.
	 */
	public static void CleanRESEntriesAttributesByVector(MVDSearchResults aRes, Vector hCleanBy,
			boolean bKeepFields) {
		if (hCleanBy == null) {
			return;
		}
		try {
			Vector vv = (Vector) aRes;
			int ls = vv.size();
			HashMap aAttrValues;
			for (int x = 0; x < ls; x++) {
				aAttrValues = ((MVDSearchResultEntry) vv.elementAt(x)).getAttrAndValues();
				CleanRESAttributesByVector(aAttrValues, hCleanBy, bKeepFields);
			}
		} catch (Exception e) {
			// generally nothing to worry
		}
	}

	/**
	 * Replaces each entry's attribute map with a renamed copy from ConvertAttributes; on an
	 * exception the remaining entries keep their old names and nothing is reported.
	 */
	public static void ConvertRESEntriesAttributes(MVDSearchResults aRes, HashMap hConvertBy) {
		if (hConvertBy == null) {
			return;
		}
		HashMap hAttr;
		MVDSearchResultEntry aSingleResult;
		try {
			int ls = aRes.size();
			Vector vEntries = (Vector) aRes;
			for (int x = 0; x < ls; x++) {
				aSingleResult = (MVDSearchResultEntry) vEntries.elementAt(x);
				hAttr = ConvertAttributes(aSingleResult.getAttrAndValues(), hConvertBy);
				aSingleResult.setAttrAndValues(hAttr);
			}
		} catch (Exception e) {
		} // generally nothing to worry...
	}

	/**
	 * Filters each entry's attributes by the keys of hDeleteBy: keepit true keeps only those keys,
	 * false deletes them, and a "*" key leaves entries unchanged.
	 */
	public static void DeleteRESEntriesAttributes(MVDSearchResults aRes, HashMap hDeleteBy, boolean keepit) {
		if (hDeleteBy == null) {
			return;
		}
		MVDSearchResultEntry aSingleResult;
		try {
			int ls = aRes.size();
			Vector vEntries = (Vector) aRes;
			for (int x = 0; x < ls; x++) {
				aSingleResult = (MVDSearchResultEntry) vEntries.elementAt(x);
				CleanRESAttributesByHash(aSingleResult.getAttrAndValues(), hDeleteBy, keepit);
			}
		} catch (Exception e) {
		} // generally nothing to worry
	}

	/**
	 * Runs ConstructAttributes on every entry's map. An exception stops the loop and is logged
	 * with the DN of the entry being processed, so entries after it get no constructed attributes.
	 */
	public static void ConstructRESEntriesAttributes(MVDSearchResults aRes, HashMap hConstructBy, HashMap hIfExists) {
		if (hConstructBy == null) {
			return;
		}
		MVDSearchResultEntry aSingleResult = null;
		try {
			int ls = aRes.size();
			Vector vEntries = (Vector) aRes;
			for (int x = 0; x < ls; x++) {
				aSingleResult = (MVDSearchResultEntry) vEntries.elementAt(x);
				ConstructAttributes(aSingleResult.getAttrAndValues(), hConstructBy, hIfExists);
			}
		}
		catch (Exception e) {
			MVDLogger.Log("Construction of attributes failed"
					+ (aSingleResult == null ? "" : " for " + aSingleResult.getDn()) + " : " + e,
					2);
		}
	}

	/**
	 * hFixBy maps an attribute name to the name of a public method on attrFix. Values of binary
	 * attributes go to a method taking byte[], others to one taking String, and each return value
	 * becomes the new value. hIn is changed in place and returned.
	 */
	public static HashMap FixAttributeValues(HashMap hIn, HashMap hFixBy, MVDAttributeFixInterface attrFix) {
		if (hFixBy == null) {
			return hIn;
		}
		String[] scriptsDefinedFor = (String[]) hFixBy.keySet().toArray(new String[] {});
		int ls = scriptsDefinedFor.length;
		Class[] aClass = new Class[1];
		Method aMethod = null;
		Vector oldValues;
		Object[] funcParams = new Object[1];
		Vector newValues;
		String attrName, scriptForFix;
		for (int x = 0; x < ls; x++) {
			attrName = scriptsDefinedFor[x];
			scriptForFix = (String) hFixBy.get(attrName);
			// Only attributes that have both a method name and existing values in hIn are
			// processed; a method that cannot be found is logged and that attribute is skipped.
			if (scriptForFix == null)
				continue;
			oldValues = (Vector) hIn.get(attrName);
			if (oldValues == null)
				continue;
			aMethod = null;
			try {
				if (MVDProxy.IsBinaryAttribute(attrName)) {
					aClass[0] = byte[].class;
					aMethod = attrFix.getClass().getMethod(scriptForFix, aClass);
				} else {
					aClass[0] = String.class;
					aMethod = attrFix.getClass().getMethod(scriptForFix, aClass);
				}
			} catch (NoSuchMethodException e) {
				MVDLogger.Log(
						"Function " + scriptForFix + " (" + aClass[0].getName() + ") couldn't be found "
								+ "in the AttributeFix " + attrFix.getClass().toString(),
						7, e);
				continue;
			}
			// New values are stored only after every value was converted, so if any call throws,
			// the attribute keeps all its old values; e.g. a method failing on the second of three
			// values leaves the original Vector in place.
			int sz = oldValues.size();
			newValues = new Vector(sz, 2);
			try {
				if (MVDProxy.IsBinaryAttribute(attrName)) {
					for (int y = 0; y < sz; y++) {
						funcParams[0] = oldValues.elementAt(y);
						byte[] newVal = (byte[]) aMethod.invoke(attrFix, funcParams);
						newValues.add(newVal);
					}
				} else {
					for (int y = 0; y < sz; y++) {
						funcParams[0] = oldValues.elementAt(y);
						String newVal = (String) aMethod.invoke(attrFix, funcParams);
						newValues.add(newVal);
					}
				}
				hIn.put(attrName, newValues);
			} catch (Exception iae) {
				MVDLogger.Log("Error invoking function " + scriptForFix + " from AttributeFix "
						+ attrFix.getClass().toString(), 7, iae);
			}
		}
		return hIn;		
	}
	
	/**
	 * Applies the same conversion as FixAttributeValues to a modification list. Every
	 * MVDModAttrValues whose name exactly equals a configured attribute is replaced at its
	 * position by a new one with that name and the converted values; vIn is changed in place.
	 */
	public static void FixMODAttributeValues(Vector vIn, HashMap hFixBy, MVDAttributeFixInterface attrFix) {
		if (hFixBy == null) {
			return;
		}
		String[] scriptsDefinedFor = (String[]) hFixBy.keySet().toArray(new String[] {});
		int ls = scriptsDefinedFor.length;
		Class[] aClass = new Class[1];
		Method aMethod = null;
		Object[] funcParams = new Object[1];
		String attrName, scriptForFix;
		for (int x = 0; x < ls; x++) {
			attrName = scriptsDefinedFor[x];
			scriptForFix = (String) hFixBy.get(attrName);
			if (scriptForFix == null)
				continue;
			// The method lookup is repeated for each matching modification, since one attribute
			// can have several modifications in vIn.
			for (int modX = 0; modX < vIn.size(); modX++) {
				MVDModAttrValues wantModification = (MVDModAttrValues) vIn.elementAt(modX);
				String wantAttrName = wantModification.getAttrName();
				if (!wantAttrName.equals(attrName)) {
					continue;
				}
				aMethod = null;
				try {
					if (MVDProxy.IsBinaryAttribute(attrName)) {
						aClass[0] = byte[].class;
						aMethod = attrFix.getClass().getMethod(scriptForFix, aClass);
					} else {
						aClass[0] = String.class;
						aMethod = attrFix.getClass().getMethod(scriptForFix, aClass);
					}
				} catch (NoSuchMethodException e) {
					MVDLogger.Log(
							"Function " + scriptForFix + " (" + aClass[0].getName() + ") couldn't be found "
									+ "in the AttributeFix " + attrFix.getClass().toString(),
							7, e);
					continue;
				}
				int sz = wantModification.size();
				// The replacement goes into vIn only after all values are converted, so a failing
				// call leaves that modification as it was.
				MVDModAttrValues newValues = new MVDModAttrValues();
				newValues.setAttrName(wantAttrName);
				try {
					if (MVDProxy.IsBinaryAttribute(attrName)) {
						for (int y = 0; y < sz; y++) {
							funcParams[0] = wantModification.elementAt(y);
							byte[] newVal = (byte[]) aMethod.invoke(attrFix, funcParams);
							newValues.add(newVal);
						}
					} else {
						for (int y = 0; y < sz; y++) {
							funcParams[0] = wantModification.elementAt(y);
							String newVal = (String) aMethod.invoke(attrFix, funcParams);
							newValues.add(newVal);
						}
					}
					vIn.setElementAt(newValues, modX);
				} catch (Exception iae) {
					MVDLogger.Log("Error invoking function " + scriptForFix + " from AttributeFix "
							+ attrFix.getClass().toString(), 7, iae);
				}
			}
		}
	}
	
	/**
	 * Looks up a public method named MethodName that takes one MVDSearchResultEntry and calls it
	 * with the entry, letting it change the entry directly. Every failure, including errors thrown
	 * by that method, is logged and not passed on.
	 */
	private static void AddAttributesAndValues(MVDSearchResultEntry aRes, String MethodName,
			MVDAttributeFixInterface attrFix) {
		Method aMethod = null;
		Object[] funcParams = new Object[1];
		try {
			aMethod = attrFix.getClass().getMethod(MethodName, argClass);
			funcParams[0] = aRes;
			aMethod.invoke(attrFix, funcParams);
		} catch (NoSuchMethodException e) {
			MVDLogger.Log(
					"Error: Could not find method " + MethodName + " in AttributeFix " + attrFix.getClass().toString(),
					7, e);
		} catch (Throwable t) {
			MVDLogger.Log(
					"Error invoking function " + MethodName + " from AttributeFix " + attrFix.getClass().toString(),
					7, t);
		}
	}	
	
	/**
	 * Does nothing without attrFix, or when there are neither conversion methods nor a required
	 * edit method. For each entry, value conversion runs before the edit method, so the edit
	 * method sees converted values.
	 */
	public static void FixRESEntriesAttributeValues(MVDSearchResults aRes, HashMap hFixBy, 
			MVDAttributeFixInterface attrFix, boolean bRequiredEditAttrSet, String EditAttrMethod) {
		boolean bConvByScripts = false;
		if (attrFix == null) {
			return;
		}
		if (hFixBy != null && hFixBy.size() > 0)
			bConvByScripts = true;
		if (!bConvByScripts && !bRequiredEditAttrSet) {
			return;
		}
		HashMap hAttr;
		MVDSearchResultEntry aSingleResult;
		try {
			Vector vv = (Vector) aRes;
			int ls = vv.size();
			for (int x = 0; x < ls; x++) {
				aSingleResult = (MVDSearchResultEntry) vv.elementAt(x);
				if (bConvByScripts) {
					hAttr = FixAttributeValues(aSingleResult.getAttrAndValues(), hFixBy, attrFix);
					aSingleResult.setAttrAndValues(hAttr);
				}
				if (bRequiredEditAttrSet)
					AddAttributesAndValues(aSingleResult, EditAttrMethod, attrFix);
			}
			// Called once, after all entries have been handed to the edit method, and only when
			// that method was required.
			if (bRequiredEditAttrSet)
				aRes.removeProhibitedEntries();
		} catch (Exception e) {
		} // generally nothing

	}

	/**
	 * Turns DN upside down.
	 */
	public final static String reverseDN(String aString) {
		// Without quotes or backslashes the DN is split on every comma and the parts are reversed,
		// e.g. cn=a,o=b,c=x gives c=x,o=b,cn=a; StringTokenizer skips empty parts, so a,,b gives
		// b,a.
		int fnuttIndex = aString.indexOf('"'); // any quotes?
		int slashIndex = aString.indexOf('\\'); // any escapes?
		if (fnuttIndex < 0 && slashIndex < 0) {
			Vector result = new Vector();
			StringTokenizer t = new StringTokenizer(aString, ",");

			while (t.hasMoreTokens())
				result.insertElementAt(t.nextToken(), 0);
			return MVDUtil.joinStrings(result, ",");
		} else {
			// Otherwise a character scan splits only on commas outside quotes and not right after
			// a backslash. A backslash toggles the escape flag and any ordinary character clears
			// it, so cn=a\,b,o=c splits into cn=a\,b and o=c and returns o=c,cn=a\,b.
			boolean isSlash = false;
			boolean isFnutt = false;
			Vector v = new Vector();
			char c;
			int lastIndex = 0;

			for (int ind = 0; ind < aString.length(); ind++) {
				c = aString.charAt(ind);
				if (c == ',' && !isSlash && !isFnutt) {
					String rdn = aString.substring(lastIndex, ind);
					lastIndex = ind + 1;
					v.addElement(rdn);
				} else if (c == '\\')
					isSlash = !isSlash;
				else if (c == '"') {
					// A quote right after a backslash is literal and does not open or close a
					// quoted section.
					if (!isSlash)
						isFnutt = !isFnutt;
				} else {
					isSlash = false;
				}
			}
			// The text after the last splitting comma becomes the first RDN, and the collected
			// RDNs are appended from last to first.
			String res = aString.substring(lastIndex, aString.length());
			v.size();
			for (int i = v.size() - 1; i >= 0; i--)
				res += "," + (String) v.elementAt(i);
			return res;
		}
	}

	public static String SimpleNiceDN(String inputDN) throws MVDException {
		// An empty input is returned as is, and the literal text null becomes an empty string.
		if (inputDN.length() == 0) {
			return inputDN;
		} else if (inputDN.equals("null")) {
			return "";
		}

		String s = inputDN;

		// Remove extra white space around delimiters ..
		s = s.trim();
		// After trimming, spaces next to ',' and '=' are removed; each pattern is applied three
		// times so that spaces left by one pass can be caught by the next.
		s = MVDUtil.replace(s, ", ", ",");
		s = MVDUtil.replace(s, ", ", ",");
		s = MVDUtil.replace(s, ", ", ",");
		s = MVDUtil.replace(s, " ,", ",");
		s = MVDUtil.replace(s, " ,", ",");
		s = MVDUtil.replace(s, " ,", ",");
		s = MVDUtil.replace(s, "= ", "=");
		s = MVDUtil.replace(s, "= ", "=");
		s = MVDUtil.replace(s, "= ", "=");
		s = MVDUtil.replace(s, " =", "=");
		s = MVDUtil.replace(s, " =", "=");
		s = MVDUtil.replace(s, " =", "=");

		// Empty RDNs are rejected with code -23: a double comma anywhere, e.g. cn=a,,o=b, or a
		// leading or trailing comma such as ,cn=a.
		if (s.length() > 0 && s.indexOf(",,") >= 0) { // multiple commas, dn
														// is not nice
			throw new MVDException(-23);
		}

		s = MVDUtil.replace(s, ",,", ",");
		s = MVDUtil.replace(s, ",,", ",");

		if (s.startsWith(",")) { // commas in beginning, dn is not nice
			throw new MVDException(-23);
		}
		if (s.endsWith(",")) { // commas in end, dn is not nice
			throw new MVDException(-23);
		}

		return s;
	}

	/**
	 * Rethrowing the exception lets the catch clauses pick the code by type. Java uses the first
	 * matching clause, so subclasses come before their parents: SizeLimitExceededException and
	 * TimeLimitExceededException extend LimitExceededException and return 4 and 3 instead of its
	 * 11. Any other NamingException yields 1.
	 */
	public static int PickTheNamingExceptionCode(NamingException ne) {
		// picks the right exception and responds accordingly
		try {
			throw ne;
		} catch (CommunicationException ex) {
			return 2;
		} catch (TimeLimitExceededException ex) {
			return 3;
		} catch (SizeLimitExceededException ex) {
			return 4;
		} catch (AuthenticationNotSupportedException ex) {
			return 7;
		} catch (PartialResultException ex) {
			return 9;
		} catch (ReferralException ex) {
			return 10;
		} catch (LimitExceededException ex) {
			return 11;
		} catch (NoSuchAttributeException ex) {
			return 16;
		} catch (InvalidAttributeIdentifierException ex) {
			return 17;
		} catch (InvalidSearchFilterException ex) {
			return 18;
		} catch (InvalidAttributeValueException ex) {
			return 19;
		} catch (AttributeInUseException ex) {
			return 20;
		} catch (NameNotFoundException ex) {
			return 32;
		} catch (InvalidNameException ex) {
			return 34;
		} catch (AuthenticationException ex) {
			return 49;
		} catch (NoPermissionException ex) {
			return 50;
		} catch (ServiceUnavailableException ex) {
			return 52;
		} catch (OperationNotSupportedException ex) {
			return 53;
		} catch (SchemaViolationException ex) {
			return 65;
		} catch (ContextNotEmptyException ex) {
			return 66;
		} catch (NameAlreadyBoundException ex) {
			return 68;
		} catch (NamingException ex) {
			// the default: naming exception
			return 1;
		}
	}

	/**
	 * A rule whose operations are ALL, in any case, blocks only what the proxy-wide list
	 * prohibits. Any other rule blocks the operations it does not name as well as those on the
	 * proxy-wide list. Both tests are substring matches, e.g. rule read,search with what add
	 * returns true.
	 */
	public static boolean IsOperationProhibited(MVDRule aRule, String what) {
		String ruleOperations = aRule.Operations();
		if (ruleOperations.equalsIgnoreCase("ALL"))
			return MVDProxy.ProhibitedOperations().indexOf(what) > -1;
		if (ruleOperations.indexOf(what) == -1)
			return true;
		if (MVDProxy.ProhibitedOperations().indexOf(what) > -1)
			return true;
		return false;
	}
	
	/**
	 * For each syntax rule whose method name is not empty or none, finds a public method whose
	 * first parameter is byte[] for binary attributes or String otherwise, followed by one String
	 * per configured parameter, and calls it for every value. evaluate decides whether the Boolean
	 * result passes; a failure throws MVDException 65 naming the attribute.
	 */
	public static void checkAttributeSyntax(String aDN, HashMap aAttributes, Vector aSyntaxRules, MVDAttributeFixInterface aAttrInterface) throws MVDException {
		Class attrClass = aAttrInterface.getClass();

		Iterator iter = aSyntaxRules.iterator();
		while (iter.hasNext()) {
			SyntaxMethod synmeth = (SyntaxMethod)iter.next();
			String attrname = synmeth.getAttrName();
			Vector attrvalue = null;
			// The pseudo attribute mvd_dn, matched ignoring case, checks the DN itself. Other
			// names are looked up in lower case, so aAttributes needs lower-case keys for them to
			// be checked.
			if (attrname.equalsIgnoreCase("mvd_dn")) {
				// construct value list of just dn value
				attrvalue = new Vector();
				attrvalue.add(aDN);
			} else {
				// construct our attributevector from the hashmap
				attrvalue = (Vector) aAttributes.get(attrname.toLowerCase());
			}
			String[] params = synmeth.getParameters();
			String methodname = synmeth.getMethodName();
			if (methodname == null || methodname.length() == 0 || methodname.equalsIgnoreCase("none")) {
				continue;
			}			
			// construct functions parameters. First parameter is a content which will be validated
			Class[] methodparameters = new Class[1 + (params != null ? params.length : 0)];
			Class c;
			if (MVDProxy.IsBinaryAttribute(attrname)) {
				c = byte[].class;
			} else {
				c = String.class;
			}
			methodparameters[0] = c;

			// additional parameters are all strings
			for (int i = 1; i < methodparameters.length; i++) {
				methodparameters[i] = java.lang.String.class;
			}

			try {
				// get the method to validate the attribute
				Method m = attrClass.getMethod(methodname, methodparameters);
				// The method is looked up before this test, so a missing method fails with 65 even
				// when the attribute is absent; an absent attribute with a valid method passes.
				if (attrvalue == null) {
					continue;
				}
				// for each value of the attribute validate the value
				Iterator valueIter = attrvalue.iterator();
				while (valueIter.hasNext()) {
					Object val = valueIter.next();
					Object[] objParams = new Object[methodparameters.length];
					objParams[0] = val;
					for (int i = 1; i < objParams.length; i++) {
						objParams[i] = params[i-1];
					}
        	// invoke the method as specified
      	  boolean result = ((Boolean)m.invoke(aAttrInterface, (Object[])objParams)).booleanValue();
      	  if (!synmeth.evaluate(result)) {
      	  	// the result returned from the check did not match the configured rule
      	  	throw new MVDException(65, "Object class violation: "+attrname);
      	  }
				}
			} catch (SecurityException e) {
				MVDLogger.Log("Unable to find method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			} catch (NoSuchMethodException e) {
				MVDLogger.Log("Unable to find method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			} catch (IllegalArgumentException e) {
				MVDLogger.Log("Unable to invoke method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			} catch (IllegalAccessException e) {
				MVDLogger.Log("Unable to invoke method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			} catch (InvocationTargetException e) {
				MVDLogger.Log("Unable to invoke method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			}
		}
		return;
	}
		
	/**
	 * Checks a modify request against the same per-value rules as checkAttributeSyntax, but only
	 * on the values the request supplies.
	 */
	public static void checkMODAttributeSyntax(String aDN, Vector aAttributes, Vector aSyntaxRules, MVDAttributeFixInterface aAttrInterface) throws MVDException {
		Class attrClass = aAttrInterface.getClass();
		
		// modify contains the values to be removed, we have to filter them first
		// and also setback the DN pseudo attribute. Create a list of attributes/values
		// to hold those values remaining on the resource object after the modification.
		HashMap configuredAttributes = new HashMap();
		// The DN is stored under mvd_dn as a one-element Vector, so rules on mvd_dn see it like
		// any other attribute.
		Vector dnvector = new Vector();
		dnvector.add(aDN);
		configuredAttributes.put("mvd_dn",dnvector);

		Iterator iter = aAttributes.iterator();
		while (iter.hasNext()) {
			MVDModAttrValues attrvalue = (MVDModAttrValues)iter.next();

			boolean appendval = false;
			// Modification types 0 and 2 contribute their values; type 1 and any other type
			// contribute none. Values of several modifications with the same name are merged under
			// that name as given, while rules look names up in lower case.
			switch (attrvalue.getModType()) {
			case 0 :
				appendval = true;
				break;
			case 1 :
				appendval = false;
				break;
			case 2 :
				appendval = true;
				break;
			}
			if (appendval) {
				Vector v = (Vector)configuredAttributes.get(attrvalue.getAttrName());
				if (v == null) {
					v = new Vector();
					configuredAttributes.put(attrvalue.getAttrName(),v);
				}
				v.addAll(attrvalue);
			}
		}
		
		// quick evaluation. If no attributes and values are to be added no need to check anything
		if (configuredAttributes.size() <= 0) {
			return;		
		}
		
		iter = aSyntaxRules.iterator();
		while (iter.hasNext()) {
			SyntaxMethod synmeth = (SyntaxMethod)iter.next();
			String attrname = synmeth.getAttrName();
			// construct our attributelist of all attributes of the dn
			Vector attrvalue = (Vector) configuredAttributes.get(attrname.toLowerCase());
			String[] params = synmeth.getParameters();
			String methodname = synmeth.getMethodName();
			if (methodname == null || methodname.length() == 0 || methodname.equalsIgnoreCase("none")) {
				continue;
			}			
			// construct functions parameters. First parameter is a content which will be validated
			Class[] methodparameters = new Class[1 + (params != null ? params.length : 0)];
			Class c;
			if (MVDProxy.IsBinaryAttribute(attrname)) {
				c = byte[].class;
			} else {
				c = String.class;
			}
			methodparameters[0] = c;

			// additional parameters are all strings
			for (int i = 1; i < methodparameters.length; i++) {
				methodparameters[i] = java.lang.String.class;
			}

			try {
				// get the method to validate the attribute
				Method m = attrClass.getMethod(methodname, methodparameters);
				if (attrvalue == null) {
					continue;
				}
				// for each value of the attribute validate the value
				Iterator valueIter = attrvalue.iterator();
				while (valueIter.hasNext()) {
					Object val = valueIter.next();
					Object[] objParams = new Object[methodparameters.length];
					objParams[0] = val;
					for (int i = 1; i < objParams.length; i++) {
						objParams[i] = params[i-1];
					}
        	// invoke the method as specified
      	  boolean result = ((Boolean)m.invoke(aAttrInterface, (Object[])objParams)).booleanValue();
      	  if (!synmeth.evaluate(result)) {
      	  	// the result returned from the check did not match the configured rule
      	  	throw new MVDException(65, "Object class violation: "+attrname);
      	  }
				}
			} catch (SecurityException e) {
				MVDLogger.Log("Unable to find method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			} catch (NoSuchMethodException e) {
				MVDLogger.Log("Unable to find method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			} catch (IllegalArgumentException e) {
				MVDLogger.Log("Unable to invoke method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			} catch (IllegalAccessException e) {
				MVDLogger.Log("Unable to invoke method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			} catch (InvocationTargetException e) {
				MVDLogger.Log("Unable to invoke method "+methodname, 6);
				throw new MVDException(65, "Object class violation");
			}
		}
		return;
  }

	/**
	 * Hands the whole attribute set, plus the DN under mvd_dn, to one method aMethodName(HashMap)
	 * on aAttrInterface. A false result or any reflection failure throws MVDException 65. Here the
	 * DN is a plain String, not a one-element Vector.
	 */
	public static void checkAddAttributeSyntaxWholeSet(String aDN, HashMap aAttributes,Vector aSyntaxRules, MVDAttributeFixInterface aAttrInterface, String aMethodName) throws MVDException {
		try {
			// first we have to add the DN as an attribute (pseudo). Clone
			// the HashMap before setting the value for mvd_dn attribute
			HashMap sendAttributes = new HashMap(aAttributes);
			sendAttributes.put("mvd_dn",aDN);

			// the only parameter is the attribute set which will be validated
			Class[] paramtypes = new Class[1];
			paramtypes[0] = HashMap.class;

			// get the method to validate the attribute set
			Method attrsetm = aAttrInterface.getClass().getMethod(aMethodName, paramtypes);	
			Object[] params = { sendAttributes };
			// invoke the method as specified
			boolean ok = ((Boolean)attrsetm.invoke(aAttrInterface, params)).booleanValue();
			if (!ok) {
				throw new MVDException(65, "Object class violation");
			}
		} catch (SecurityException e) {
			MVDLogger.Log("Unable to find method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		} catch (NoSuchMethodException e) {
			MVDLogger.Log("Unable to find method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		} catch (IllegalArgumentException e) {
			MVDLogger.Log("Unable to invoke method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		} catch (IllegalAccessException e) {
			MVDLogger.Log("Unable to invoke method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		} catch (InvocationTargetException e) {
			MVDLogger.Log("Unable to invoke method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		}
  }
	
	/**
	 * Builds the same map as checkMODAttributeSyntax from modification types 0 and 2, but with the
	 * DN as a plain String under mvd_dn. It passes that map to aMethodName(HashMap); false or any
	 * reflection failure throws MVDException 65.
	 */
	public static void checkModAttributeSyntaxWholeSet(String aDN, Vector aAttributes,Vector aSyntaxRules,MVDAttributeFixInterface aAttrInterface,String aMethodName) throws MVDException {
	
		// modify contains the values to be removed, we have to filter them first
		// and also setback the DN pseudo attribute. Create a list of attributes/values
		// to hold those values remaining on the resource object after the modification.
		HashMap configuredAttributes = new HashMap();
		configuredAttributes.put("mvd_dn",aDN);

		Iterator iter = aAttributes.iterator();
		while (iter.hasNext()) {
			MVDModAttrValues attrvalue = (MVDModAttrValues)iter.next();

			boolean appendval = false;
			switch (attrvalue.getModType()) {
			case 0 :
				appendval = true;
				break;
			case 1 :
				appendval = false;
				break;
			case 2 :
				appendval = true;
				break;
			}
			if (appendval) {
				Vector v = (Vector)configuredAttributes.get(attrvalue.getAttrName());
				if (v == null) {
					v = new Vector();
					configuredAttributes.put(attrvalue.getAttrName(),v);
				}
				v.addAll(attrvalue);
			}
		}	
		// quick evaluation. If no attributes and values are to be added no need to check anything
		if (configuredAttributes.size() <= 0) {
			return;		
		}
		try {
			// the only parameter is the attribute set which will be validated
			Class[] paramtypes = new Class[1];
			paramtypes[0] = HashMap.class;

			// get the method to validate the attribute set
			Method attrsetm = aAttrInterface.getClass().getMethod(aMethodName, paramtypes);	
			Object[] params = { configuredAttributes };
			// invoke the method as specified
			boolean ok = ((Boolean)attrsetm.invoke(aAttrInterface, params)).booleanValue();
			if (!ok) {
				throw new MVDException(65, "Object class violation");
			}
		} catch (SecurityException e) {
			MVDLogger.Log("Unable to find method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		} catch (NoSuchMethodException e) {
			MVDLogger.Log("Unable to find method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		} catch (IllegalArgumentException e) {
			MVDLogger.Log("Unable to invoke method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		} catch (IllegalAccessException e) {
			MVDLogger.Log("Unable to invoke method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		} catch (InvocationTargetException e) {
			MVDLogger.Log("Unable to invoke method "+aMethodName, 6);
			throw new MVDException(65, "Object class violation");
		}
  }
}
