import java.util.Comparator;

/**
 * Names differing only in case compare as equal, so a sorted set keeps only one of them.
 */
class CompareAttributes implements Comparator {
    
    //Attributes are ordered by name, ignoring case
    public int compare(Object o1, Object o2) {
	MyAttribute a1 = (MyAttribute)o1;
	MyAttribute a2 = (MyAttribute)o2;
	return a1.getName().compareToIgnoreCase(a2.getName());
    }
    
}
