import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * It implements a set of entries ordering by its DN
 *
 */
class EntrySet implements Cloneable{
	/**
	 * Ordering, contains and remove all go through CompareEntries, not Entry.equals.
	 */
	private TreeSet entries = new TreeSet(new CompareEntries());
	private Iterator itEntry = null;
	private Entry lastItElem = null;
	
	//Iterator for function equals
	private Iterator itEquals = null;
	
	/**
	 * Returns the number of entries
	 */
	int getNumbOfEntries(){
		return entries.size();
	}
	
	/**
	 *@param e Entry to add
	 */
	void addEntry(Entry e){
		entries.add(e);
	}
	
	void removeEntry (Entry e){
		if (!containsEntry(e))
			return;
		entries.remove(e);
	}
	
	/**
	 * @param dn
	 * @return the first entry not ordered before the given DN
	 */
	Entry getEntry (String dn){
		// This returns the first entry at or after dn, which may have a different DN.
		// TreeSet.first throws NoSuchElementException when no entry qualifies.
		return (Entry)entries.tailSet(new Entry(dn, new Vector())).first();
	}
	
	Entry pickUpEntRandomly(){
		if (entries.size()==0) return null;
		
		// n is in 1..size, and the loop keeps the n-th entry in DN order.
		int n = Globals.randGen.nextInt(entries.size())+1;
		Entry res = null;
		for (Iterator it = entries.iterator(); n>0 && it.hasNext(); --n)
			res = (Entry)it.next();
		return res;
	}
	
	/**
	 * Fills up the entries of the EntrySet with the DNs contentines in param sr
	 * @param sr
	 */
	void setEntries(MVDSearchResults sr){
		if (sr==null)
			return;
		for (int i=0; i<sr.size(); ++i){
			MVDSearchResultEntry me = (MVDSearchResultEntry) sr.elementAt(i);
			
			// Only the DN is kept, and the entry starts with no attributes.
			Entry e = new Entry(me.getDn(), new Vector());
			addEntry(e);
		}
	}
	
	/**
	 * @param e
	 * @return true if param e is in entries
	 */
	boolean containsEntry(Entry e){
		return entries.contains(e);
	}
	
	boolean containsEntry(String dn) {
		return entries.contains(new Entry(dn, new Vector()));
	}
	
	/**
	 * Entries are cloned one by one, and iterator state is not copied.
	 */
	public Object clone(){
		EntrySet es = new EntrySet();
		for (Iterator it=entries.iterator(); it.hasNext();){
			Entry e = (Entry)it.next();
			es.addEntry((Entry)e.clone());
		}
		return es;
	}
	
	/*
	 * Iterator functions
	 */
	void startIterator(){
		// hasNext, next and remove need this call first. Adding or removing entries through other
		// methods afterwards invalidates the iterator.
		itEntry = entries.iterator();
	}
	
	boolean hasNext(){
		return itEntry.hasNext();
	}
	
	Entry next(){
		return lastItElem = (Entry)itEntry.next();
	}
	
	void remove(){
		itEntry.remove();
	}
	
	/**
	 * Iterator functions for the comparison of two EntrySet
	 */
	private void startIteratorEq(){
		// This uses a separate iterator, so comparisons do not disturb an iteration started with
		// startIterator.
		itEquals = entries.iterator();
	}
	
	private boolean hasNextEq(){
		return itEquals.hasNext();
	}
	
	private Entry nextEq(){
		return (Entry)itEquals.next();
	}
	
	/**
	 * Compare two set of entries ordered by DN and indicating if both sets are equals
	 * or different.<br>
	 * It first compare the length of both sets if it differs, the sets are considered
	 * different and return false.  
	 * Then the DN of each entry is compared.
	 * 
	 * This function is only applied when the MVDS look only One Level
	 * 
	 * @param esSystem
	 * @return <b>true</b> if each entry of both sets are equal and
	 * <b>false</b> in otherwise
	 */
	boolean equalsOneLevel(EntrySet esSystem){
		if (entries.size() != esSystem.getNumbOfEntries()){
			Error.numberOfEntries(this, esSystem);
			return false;
		}
		
		// Sizes are equal at this point, so checking only this set's iterator walks both sets pair
		// by pair in DN order.
		for (startIteratorEq(), esSystem.startIteratorEq(); hasNextEq();){
			Entry entCTT = nextEq(), entSystem = esSystem.nextEq();
			
			if (GeneralConfiguration.isDnEqualsByValues()) {
				if (!entCTT.equalsDnByValues(entSystem)) {
					Error.diffEntries (entCTT, entSystem);
					return false;
				}
			}
			else
				if (!entCTT.getDn().equalsIgnoreCase(entSystem.getDn())){
					Error.diffEntries (entCTT, entSystem);
					return false;
				}
		}
		
		return true;
	}

	/**
	 * Compares two EntrySet
	 * 
	 * @param es
	 * @return true if the length and each element are equals, and false in otherwise
	 */
	boolean equals (EntrySet es){
		if (entries.size() != es.getNumbOfEntries())
			return false;
		
		for (startIteratorEq(), es.startIteratorEq(); hasNextEq();){
			Entry e1 = nextEq(), e2 = es.nextEq();
			if (!e1.equals(e2))
				return false;
		}
		return true;
	}
	
	/** 
	 * This function is used for the SW default testcases in which
	 * it us just validated the values that are defined in the testcase and 
	 * some automatic values.
	 *  
	 * @param esSystem
	 * @return true -> The entries in both EntrySet are equals, both 
	 * (values and attributes)
	 */
	boolean equalsOnlyDefinitionAndNotAutomatic(EntrySet esSystem) {
		if (entries.size() != esSystem.getNumbOfEntries()){
			Error.numberOfEntries(this, esSystem);
			return false;
		}
		
		for (startIteratorEq(), esSystem.startIteratorEq(); hasNextEq();){
			Entry entCTT = nextEq(), entSystem = esSystem.nextEq();
			if (!entCTT.equalsOnlyDefinitionAndNotAutomatic(entSystem)){
				Error.diffEntries (entCTT, entSystem);
				return false;
			}
		}
		return true;
	}
}
