import java.util.Comparator;

/* Orders the entries of an EntrySet by their DN. */
class CompareEntries implements Comparator {
    
    //Entries are ordered by DN, as Entry.compare does (ignoring case, or by the values of the DN)
    public int compare(Object o1, Object o2) {
	Entry e1 = (Entry)o1;
	Entry e2 = (Entry)o2;
	return e1.compare(e2);
    }
    
}
