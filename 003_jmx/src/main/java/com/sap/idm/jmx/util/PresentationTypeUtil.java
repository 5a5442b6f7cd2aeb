package com.sap.idm.jmx.util;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.ic.entities.Attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the presentation type (ic.entities.Constants.PRESENTATION_*) of the attributes of a
 * task schema.
 */
public class PresentationTypeUtil {

	/** Presentation type of an attribute that is not in the task schema */
	public static final int PRESENTATION_UNKNOWN = 0;

	/**
	 * Maps the attribute ids of a task schema to their presentation types.
	 * 
	 * @param aTaskSchema the attributes of the task, may be null
	 * @return attribute id to presentation type
	 */
	public static Map<Integer, Integer> getPresentationTypesMap(Attribute[] aTaskSchema) {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		if (aTaskSchema == null) {
			return result;
		}
		for (int i = 0; i < aTaskSchema.length; i++) {
			if (aTaskSchema[i] != null) {
				result.put(Integer.valueOf(aTaskSchema[i].getID()), Integer.valueOf(aTaskSchema[i].getPresentationType()));
			}
		}
		return result;
	}

	/**
	 * Returns the presentation type of the attribute of a value.
	 * 
	 * @param aPresentationTypes the map made by getPresentationTypesMap
	 * @param aValue the attribute value
	 * @return the presentation type, PRESENTATION_UNKNOWN if the attribute is not in the map
	 */
	public static int getPresentationTypeByAttribute(Map<Integer, Integer> aPresentationTypes, SAP_ITSAM_IDM_AttributeValue aValue) {
		Integer type = aPresentationTypes.get(Integer.valueOf(aValue.getAttributeID()));
		if (type == null) {
			return PRESENTATION_UNKNOWN;
		}
		return type.intValue();
	}
}
