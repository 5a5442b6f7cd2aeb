/*
 * Extends MxEntry with a join method that merges another entry's attributes into this one, a clone
 * override that returns the copy from MxEntry's clone cast to this type, and a main method that
 * builds, clones and prints a sample entry.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.message.MxAttrSet;
import com.sap.idm.vds.message.MxEntry;

import java.util.HashMap;
import java.util.Vector;

/**
 * This is the entry class MVDSearchResultEntry.
 * It is an extension of core class MxEntry
 */
public class MVDSearchResultEntry extends MxEntry implements Cloneable
{
    public MVDSearchResultEntry()
    {
        super();
    }

    public MVDSearchResultEntry(String DN, HashMap Attr)
    {
        super(DN,Attr);
    }

    /**
     * Copies every attribute named by the other entry into this one, keeping this entry's own
     * attributes that the other lacks.
     */
    public void join(MVDSearchResultEntry entry) {
        Vector attrtoadd = entry.getAttributes();
        for (int t = 0; t < attrtoadd.size(); t++) {
            String attrname = (String) attrtoadd.elementAt(t);
            // The flag passed to setAttrValue depends only on whether this entry already holds an
            // attribute of that name: true if it does, false if not.
            if (mAttrSetAndValues.containsKey(attrname))
                this.setAttrValue(attrname, true, entry.getAttrValues(attrname));
            else
                this.setAttrValue(attrname, false, entry.getAttrValues(attrname));
        }
    }

    /**
     * String representation of internal attribute name entries
     */
    public String toString()
    {
        return super.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        MVDSearchResultEntry entry = (MVDSearchResultEntry) super.clone();
        return entry;
    }

    /**
     * Builds an entry with two attributes, clones it and prints the clone.
     */
    public static void main(String[] aArgs){
        MVDSearchResultEntry e1 = new MVDSearchResultEntry();

        e1.setDn("cn=alex");
        MVDSearchResultEntry e2 = null;
        MxAttrSet m1 = new MxAttrSet();
        m1.setAttrValue("alex",true,"abc,def" ,",");
        Vector v = new Vector();
        v.add(MVDUtil.ToUTF8("doe"));
        v.add(MVDUtil.ToUTF8("bytesar"));
        m1.setAttrValue("doe",true, (v));
        e1.setAttrSetAndValues(m1);

        try{
            e2 = (MVDSearchResultEntry) e1.clone();
        }catch(Exception e){}
        System.out.print(e2);

        int x = 1;
    } // method
} // class
