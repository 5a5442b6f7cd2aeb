/*
 * Holds one LDAP attribute: its name, a Vector of string values, the Entry it belongs to and a
 * flag saying whether the values are sorted. Values pass through GenericMethods.cleanTALSpaces
 * when constructed, added, removed or replaced, and value lookups ignore case. equals(MyAttribute)
 * sorts both sides in place, compares the values by position and reports any mismatch through
 * Error.diffAttributes.
 */
import java.util.Collections;
import java.util.Vector;

// This object is used to hold ldap attributes

class MyAttribute implements Cloneable { // Implements Cloanable to clone the objtect
    static final String ATT_VALS_SEP = "|";

    private String name = null; // Name of the attribute
    private Vector values = null; // Values of the atribute
    private Entry relatedEntry = null; // Entry this attribute belongs to
    /**
     * Set by replaceValue, since a single value is trivially in order, and cleared by addValue;
     * sort() itself does not set it.
     */
    private boolean isSorted = false;

    MyAttribute(String aName, Vector aValues, Entry relEnt) {
        name = aName;
        // The caller's Vector is cleaned and kept as is, not copied, so later changes the caller
        // makes to it show up here.
        GenericMethods.cleanTALSpaces(aValues);
        values = aValues;
        relatedEntry = relEnt;
    }

    String writeData() {
        return new StringBuffer(String.valueOf(name)).append("->").append(values).toString();
    }

    Vector getValues() {
        return values;
    }

    String getName() {
        return name;
    }

    Entry getRelatedEntry() {
        return relatedEntry;
    }

    void setRelatedEntry(Entry relEnt) {
        relatedEntry = relEnt;
    }

    boolean isSorted() {
        return isSorted;
    }

    int getNumbOfValues() {
        return values.size();
    }

    /**
     * True for no values or for only empty strings, for example ["", ""].
     */
    boolean isBlank() {
        if (values.size() == 0)
            return true;
        for (int i = 0; i < values.size(); i++) {
            if (((String)values.elementAt(i)).length() > 0)
                return false;
        }
        return true;
    }

    public void addValue(Vector v) {
        boolean appendable=false;
        try {
            // The appendable property is looked up by the owning entry's RDN id and this
            // attribute's name; if the lookup throws, nothing is added.
            appendable = Globals.hasPropertyByRdnId(relatedEntry.getRdnId(),name,"appendable");
        }
        catch(Exception exc) {
            Loggin.Log(new StringBuffer(String.valueOf(Globals.indent())).append("ERROR: Internal error").toString());
            return;
        }
        
        GenericMethods.cleanTALSpaces(v);
        if (!appendable) {
            for (int i = 0; i < v.size(); i++) {
                values.add(v.elementAt(i));
            }
        } else {
            // Appendable attributes concatenate the new values onto the first value
            for (int i = 0; i < v.size(); i++) {
                if (values.size()==0) {
                    values.add("");
                }
                // For example, values ["ab"] plus v ["c", "d"] give ["abcd"]; an empty list first
                // gets "" so there is a slot to append to.
                values.setElementAt(new StringBuffer(String.valueOf((String)values.elementAt(0))).append((String)v.elementAt(i)).toString(),0);
            }

        }
        isSorted = false;
    }

    public boolean removeValue(Vector v) {
        // It returns true if the value was removed
        GenericMethods.cleanTALSpaces(v);
        // Only v's first element is used, so v must not be empty; only the first case-insensitive
        // match is removed.
        String s = (String)v.elementAt(0);
        for (int i = 0; i < values.size(); i++) {
            if (s.equalsIgnoreCase((String)values.elementAt(i))) {
                values.remove(i);
                return true;
            }
        }
        return false;
    }

    public void removeValues(Vector v) {
        GenericMethods.cleanTALSpaces(v);
        for (int k = 0; k < v.size(); k++) {
            String s = (String)v.elementAt(k);
            for (int i = 0; i < values.size(); i++) {
                if (s.equalsIgnoreCase((String)values.elementAt(i))) {
                    values.remove(i);
                }
            }
        }
    }

    void removeAllValues(boolean leaveBlank) {
        values.removeAllElements();
        if (leaveBlank)
            values.add("");
    }

    void replaceValue(Vector v) {
        GenericMethods.cleanTALSpaces(v);
        values.removeAllElements();
        // Keeps only v's first value, which is why the attribute can count as sorted.
        values.add(v.elementAt(0));
        isSorted = true;
    }

    boolean containsValue(String s) {
        s = GenericMethods.cleanTrailingAndLeadingSpaces(s);
        for (int i = 0; i < values.size(); i++) {
            if (s.equalsIgnoreCase((String)values.elementAt(i)))
                return true;
        }
        return false;
    }

    boolean containsAllValues(Vector vals) {
        for (int i = 0; i < vals.size(); i++) {
            if (!containsValue((String)vals.elementAt(i)))
                return false;
        }

        return true;
    }

    String getValueAt(int index) {
        return (String)values.elementAt(index);
    }

    void sort() {
        try {
            // Sorts in place ignoring case; the ClassCastException raised by non-String values is
            // ignored.
            Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
        } catch (ClassCastException e) {
        }
    }

    public Object clone() {
        // The values are copied through GenericMethods.cloneVector and cleaned again by the
        // constructor; the related entry is shared, not copied.
        return new MyAttribute(name, GenericMethods.cloneVector(values), relatedEntry);
    }

    void setValues(Vector newVals) {
        // Stores a shallow copy, so later changes to the caller's Vector do not affect this
        // attribute; isSorted is left as it was.
        values = (Vector)newVals.clone();
    }

    /**
     * This overloads Object.equals rather than overriding it, so collections that call
     * equals(Object) never reach it. Example: ["B", "a"] and ["A", "b"] both sort to a-then-b and
     * compare equal.
     */
    boolean equals(MyAttribute attSystem) {
        // True if both attributes are equal
        if (!attSystem.getName().equalsIgnoreCase(name)) { // Same attribute
            Error.diffAttributes(this, attSystem);
            return false;
        }

        if (values.size() != attSystem.getNumbOfValues()) { // Different number of values
            Error.diffAttributes(this, attSystem);
            return false;
        }

        if (!isSorted) // if the attribute has not been sorted yet -> sort
            sort();
        if (!attSystem.isSorted()) // if the attribute has not been sorted yet -> sort
            attSystem.sort();

        for (int i = 0; i < values.size(); i++) {
            try {
                String s1 = attSystem.getValueAt(i);
                String s2 = getValueAt(i);

                // Disregard case
                if (!(s1.equalsIgnoreCase(s2))) {
                    Error.diffAttributes(this, attSystem);
                    return false;
                }
            } catch (java.lang.ClassCastException exc) {
                // Disregard this attributes
            }
        }
        return true;
    }
}
