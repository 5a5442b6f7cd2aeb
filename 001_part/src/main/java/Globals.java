import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class Globals {

    /**
     * The key is lower-cased once at class load, so any text compared with it must be lower-cased
     * too or compared ignoring case.
     */
    public final static String DELETE_JNDI_KEY = "deleteDnIdKeyJNDIpoelkmngkjujnejkqyyejjsj2375h".toLowerCase();

    /**
     * Joins an attribute name and an entry definition ID into one map key, as in attName + RDN_SEP
     * + eId. Neither part may contain this text, or two different pairs could produce the same
     * key.
     */
    static final String RDN_SEP = "9nxs465vfhtgy75gjhsdj845yjhsfdh7nfd3hb";
    static final String ACC_SEP = ",";
    static final String SEP_BETWEEN_ATT_VALS = " ";

    /**
     * Operation indices 0 to 4 are positions in OPER_ID and in TEST_CASES_GROUPS, so all three
     * must keep the same order.
     */
    static final int NUMB_OF_OPERS = 5;
    static final int MODIF_ADD_ATTRS = 0;
    static final int MODIF_DEL_ATTRS = 1;
    static final int MODIF_REP_ATTRS = 2;
    static final int ADD_ENTRIES = 3;
    static final int DEL_ENTRIES = 4;
    /**
     * This is index 0, the same slot as MODIF_ADD_ATTRS.
     */
    static final int TIME_INDEX_FOR_TESTER = MODIF_ADD_ATTRS;

    private final static int NUMB_OF_EXTRA_PERFORMANCE_OPERS = 3;
    /**
     * The performance-only operations continue the numbering after the five basic ones, giving
     * indices 5, 6 and 7, which match the last three OPER_ID entries.
     */
    static final int SEARCH_PERF_BASE = NUMB_OF_OPERS;
    static final int SEARCH_PERF_ONE_LEVEL = NUMB_OF_OPERS + 1;
    static final int SEARCH_PERF_ONE_LEVEL_SP = NUMB_OF_OPERS + 2;

    /**
     * 5 + 3 = 8 operations in total, indices 0 to 7.
     */
    static final int NUMB_OF_PERF_OPERS = NUMB_OF_OPERS + NUMB_OF_EXTRA_PERFORMANCE_OPERS;

    /**
     * Equals 8, one past the last operation index, so an array indexed by it needs at least
     * NUMB_OF_PERF_OPERS + 1 slots.
     */
    static final int TIME_INDEX_FOR_PERFORM_TESTER = NUMB_OF_OPERS + NUMB_OF_EXTRA_PERFORMANCE_OPERS;

    // An array that gives a description to each operation
    static final String[] OPER_ID = {
        "modifications with add option",
        "modifications with delete option",
        "modifications with replace option",
        "entry additions",
        "entry deletions",
        "searches with base option",
        "searches with one level option through the virtual tree",
        "searches with one level option from the initial starting point"
    };

    static final String TC_M = "M";
    static final String TC_A = "A";
    static final String TC_D = "D";

    static final String TC_EXPECTED = "EXPECTED";
    static final String TC_M_ILLEGAL = "M_ILLEGAL";

    ///////
    // Test Cases for the Operation of Modify (with add option)
    static final String TC_MA_MODIFIABLE = "MA_MODIFIABLE";
    static final String TC_MA_MULTIVALUE = "MA_MULTIVALUE";
    static final String TC_MA_DUPLICATE_VALUES = "MA_DUPLICATE_VALUES";

    static final String TC_MA_ILLEGAL_VALUES = "MA_ILLEGAL_VALUES";

    static final String TC_MA_NORMAL_CASE = "MA_NORMAL_CASE";

    // List of Test Cases
    static final MyHashMap MODIFY_ADD_TEST_CASES = new MyHashMap() {
        {
            put(TC_MA_MODIFIABLE, TestCase_MA_MODIFIABLE.class);
            put(TC_MA_MULTIVALUE, TestCase_MA_MULTIVALUE.class);
            put(TC_MA_DUPLICATE_VALUES, TestCase_MA_DUPLICATE_VALUES.class);
            put(TC_MA_ILLEGAL_VALUES, TestCase_MA_ILLEGAL_VALUES.class);
            put(TC_MA_NORMAL_CASE, TestCase_MA_NORMAL_CASE.class);
        }
    };
    ///////

    ///////
    // Test Cases for the Operation of Modify (with delete option)
    static final String TC_MD_MODIFIABLE = "MD_MODIFIABLE";
    static final String TC_MD_NOT_EXISTING_VALUES = "MD_NOT_EXISTING_VALUES";

    static final String TC_MD_NORMAL_CASE = "MD_NORMAL_CASE";

    // List of Test Cases
    static final MyHashMap MODIFY_DEL_TEST_CASES = new MyHashMap() {
        {
            put(TC_MD_MODIFIABLE, TestCase_MD_MODIFIABLE.class);
            put(TC_MD_NOT_EXISTING_VALUES, TestCase_MD_NOT_EXISTING_VALUES.class);
            put(TC_MD_NORMAL_CASE, TestCase_MD_NORMAL_CASE.class);
        }
    };
    ///////

    ///////
    // Test Cases for the Operation of Modify (with replace option)
    static final String TC_MR_MODIFIABLE = "MR_MODIFIABLE";
    static final String TC_MR_ILLEGAL_VALUES = "MR_ILLEGAL_VALUES";

    static final String TC_MR_NORMAL_CASE = "MR_NORMAL_CASE";

    // List of Test Cases
    static final MyHashMap MODIFY_REP_TEST_CASES = new MyHashMap() {
        {
            put(TC_MR_MODIFIABLE, TestCase_MR_MODIFIABLE.class);
            put(TC_MR_ILLEGAL_VALUES, TestCase_MR_ILLEGAL_VALUES.class);
            put(TC_MR_NORMAL_CASE, TestCase_MR_NORMAL_CASE.class);
        }
    };
    ///////

    ///////
    // Additional Test Cases for the Operation of Modify (add, delete and replace)
    static final String TC_MFA_ADD = "MFA_ADD";
    static final String TC_MFA_DELETE = "MFA_DELETE";
    static final String TC_MFA_REPLACE = "MFA_REPLACE";

    // List of Test Cases
    static final MyHashMap MODIFY_FAKE_TEST_CASES = new MyHashMap() {
        {
            put(TC_MFA_ADD, TestCase_MFA_ADD.class);
            put(TC_MFA_DELETE, TestCase_MFA_DELETE.class);
            put(TC_MFA_REPLACE, TestCase_MFA_REPLACE.class);
        }
    };
    ///////

    ///////
    // Further Test Cases for the Operation of Modify (replace and delete)
    static final String TC_MDA_REPLACE = "MDA_REPLACE";
    static final String TC_MDA_DELETE = "MDA_DELETE";

    // List of Test Cases
    static final MyHashMap MODIFY_DEL_ATT_TEST_CASES = new MyHashMap() {
        {
            put(TC_MDA_REPLACE, TestCase_MDA_REPLACE.class);
            put(TC_MDA_DELETE, TestCase_MDA_DELETE.class);
        }
    };
    ///////

    ///////
    // Further Test Cases for the Operation of Modify (add and replace)
    static final String TC_MAA_ADD = "MAA_ADD";
    static final String TC_MAA_REPLACE = "MAA_REPLACE";

    // List of Test Cases
    static final MyHashMap MODIFY_ADD_ATT_TEST_CASES = new MyHashMap() {
        {
            // Only the keys are registered here and both values are null. A get on these keys,
            // here or in the merged maps, returns null even though containsKey is true. The group
            // maps further down map the same keys to classes.
            put(TC_MAA_ADD, null);
            put(TC_MAA_REPLACE, null);
        }
    };
    ///////

    ///////
    // TestCases for the Operation of Add
    static final String TC_A_ILLEGAL = "A_ILLEGAL";

    static final String TC_A_LEGAL_DN = "A_LEGAL_DN";
    static final String TC_A_DUPLICATE_DN = "A_DUPLICATE_DN";
    static final String TC_A_ILLEGAL_DN_ID = "A_ILLEGAL_DN_ID";
    static final String TC_A_ILLEGAL_DN_VAL = "A_ILLEGAL_DN_VAL";
    static final String TC_A_NOT_MATCH_LINKED_ATT = "A_NOT_MATCH_LINKED_ATT";
    static final String TC_A_NOT_ALL_MANDATORY = "A_NOT_ALL_MANDATORY";

    // List of Test Cases
    static final MyHashMap ADD_TEST_CASES = new MyHashMap() {
        {
            put(TC_A_LEGAL_DN, TestCase_A_LEGAL_DN.class);
            put(TC_A_DUPLICATE_DN, TestCase_A_DUPLICATE_DN.class);
            put(TC_A_ILLEGAL_DN_ID, TestCase_A_ILLEGAL_DN_ID.class);
            put(TC_A_ILLEGAL_DN_VAL, TestCase_A_ILLEGAL_DN_VAL.class);
            put(TC_A_NOT_MATCH_LINKED_ATT, TestCase_A_NOT_MATCH_LINKED_ATT.class);
            put(TC_A_NOT_ALL_MANDATORY, TestCase_A_NOT_ALL_MANDATORY.class);
        }
    };
    ///////

    ///////
    // TestCases for the Operation of Delete
    static final String TC_D_ILLEGAL = "D_ILLEGAL";

    static final String TC_D_EXISTING_ENTRY = "D_EXISTING_ENTRY";
    static final String TC_D_NOT_EXISTING_ENTRY = "D_NOT_EXISTING_ENTRY";
    static final String TC_D_ILLEGAL_DN_ID = "D_ILLEGAL_DN_ID";
    static final String TC_D_ILLEGAL_DN_VAL = "D_ILLEGAL_DN_VAL";

    // List of Test Cases
    static final MyHashMap DEL_TEST_CASES = new MyHashMap() {
        {
            put(TC_D_EXISTING_ENTRY, TestCase_D_EXISTING_ENTRY.class);
            put(TC_D_NOT_EXISTING_ENTRY, TestCase_D_NOT_EXISTING_ENTRY.class);
            put(TC_D_ILLEGAL_DN_ID, TestCase_D_ILLEGAL_DN_ID.class);
            put(TC_D_ILLEGAL_DN_VAL, TestCase_D_ILLEGAL_DN_VAL.class);
        }
    };
    ///////

    // List of Test Cases applicable for Attributes
    static final MyHashMap ATT_TEST_CASES = new MyHashMap() {
        {
            // All test case IDs are distinct strings, so putAll never overwrites one group with
            // another. This map leaves out the MFA cases and the entry add and delete cases.
            putAll(MODIFY_ADD_TEST_CASES);
            putAll(MODIFY_DEL_TEST_CASES);
            putAll(MODIFY_REP_TEST_CASES);
            putAll(MODIFY_DEL_ATT_TEST_CASES);
            putAll(MODIFY_ADD_ATT_TEST_CASES);
        }
    };

    // all Test Cases in a single group
    static final MyHashMap TEST_CASES = new MyHashMap() {
        {
            putAll(MODIFY_ADD_TEST_CASES);
            putAll(MODIFY_DEL_TEST_CASES);
            putAll(MODIFY_REP_TEST_CASES);
            putAll(MODIFY_FAKE_TEST_CASES);
            putAll(MODIFY_DEL_ATT_TEST_CASES);
            putAll(MODIFY_ADD_ATT_TEST_CASES);
            putAll(ADD_TEST_CASES);
            putAll(DEL_TEST_CASES);
        }
    };

    // Total Number of Test Cases in all test case groups
    static final int NUMB_OF_TEST_CASES = TEST_CASES.size();

    /**
     * Each group below merges the regular cases of one operation with its MFA, MDA or MAA cases.
     * For example, this one holds the 5 MA cases plus MFA_ADD and MAA_ADD, 7 in all.
     */
    private final static MyHashMap TEST_CASES_MODIF_ADD_ATTRS = new MyHashMap() {
        {
            put(TC_MA_MODIFIABLE, TestCase_MA_MODIFIABLE.class);
            put(TC_MA_MULTIVALUE, TestCase_MA_MULTIVALUE.class);
            put(TC_MA_DUPLICATE_VALUES, TestCase_MA_DUPLICATE_VALUES.class);
            put(TC_MA_ILLEGAL_VALUES, TestCase_MA_ILLEGAL_VALUES.class);
            put(TC_MA_NORMAL_CASE, TestCase_MA_NORMAL_CASE.class);
            put(TC_MFA_ADD, TestCase_MFA_ADD.class);
            put(TC_MAA_ADD, TestCase_MAA_ADD.class);
        }
    };

    private static final MyHashMap TEST_CASES_MODIF_DEL_ATTRS = new MyHashMap() {
        {
            put(TC_MD_MODIFIABLE, TestCase_MD_MODIFIABLE.class);
            put(TC_MD_NOT_EXISTING_VALUES,
                    TestCase_MD_NOT_EXISTING_VALUES.class);
            put(TC_MD_NORMAL_CASE, TestCase_MD_NORMAL_CASE.class);
            put(TC_MFA_DELETE, TestCase_MFA_DELETE.class);
            put(TC_MDA_DELETE, TestCase_MDA_DELETE.class);
        }
    };

    private static final MyHashMap TEST_CASES_MODIF_REP_ATTRS = new MyHashMap() {
        {
            put(TC_MR_MODIFIABLE, TestCase_MR_MODIFIABLE.class);
            put(TC_MR_ILLEGAL_VALUES, TestCase_MR_ILLEGAL_VALUES.class);
            put(TC_MR_NORMAL_CASE, TestCase_MR_NORMAL_CASE.class);
            put(TC_MFA_REPLACE, TestCase_MFA_REPLACE.class);
            put(TC_MDA_REPLACE, TestCase_MDA_REPLACE.class);
            put(TC_MAA_REPLACE, TestCase_MAA_REPLACE.class);
        }
    };

    private final static MyHashMap TEST_CASES_ADD_ENTRIES = new MyHashMap() {
        {
            put(TC_A_LEGAL_DN, TestCase_A_LEGAL_DN.class);
            put(TC_A_ILLEGAL_DN_ID, TestCase_A_ILLEGAL_DN_ID.class);
            put(TC_A_ILLEGAL_DN_VAL, TestCase_A_ILLEGAL_DN_VAL.class);
            put(TC_A_NOT_MATCH_LINKED_ATT, TestCase_A_NOT_MATCH_LINKED_ATT.class);
            put(TC_A_NOT_ALL_MANDATORY, TestCase_A_NOT_ALL_MANDATORY.class);
            put(TC_A_DUPLICATE_DN, TestCase_A_DUPLICATE_DN.class);
        }
    };

    private static final MyHashMap TEST_CASES_DEL_ENTRIES = new MyHashMap() {
        {
            put(TC_D_EXISTING_ENTRY, TestCase_D_EXISTING_ENTRY.class);
            put(TC_D_NOT_EXISTING_ENTRY, TestCase_D_NOT_EXISTING_ENTRY.class);
            put(TC_D_ILLEGAL_DN_ID, TestCase_D_ILLEGAL_DN_ID.class);
            put(TC_D_ILLEGAL_DN_VAL, TestCase_D_ILLEGAL_DN_VAL.class);
        }
    };

    /**
     * Indexed by MODIF_ADD_ATTRS through DEL_ENTRIES, so the order here must follow those
     * constants. The groups must be declared above this array because static fields are
     * initialised top to bottom.
     */
    final static MyHashMap[] TEST_CASES_GROUPS = {
        TEST_CASES_MODIF_ADD_ATTRS,
        TEST_CASES_MODIF_DEL_ATTRS,
        TEST_CASES_MODIF_REP_ATTRS,
        TEST_CASES_ADD_ENTRIES,
        TEST_CASES_DEL_ENTRIES
    };

    // Properties
    static final String PROP_VIRTUAL = "virtual";
    static final String PROP_LINKED = "linked";
    static final String PROP_MUST = "must";
    static final String PROP_MAY = "may";
    static final String PROP_AUTOMATIC_MUST = "automaticMust";
    static final String PROP_AUTOMATIC_MAY = "automaticMay";
    static final String PROP_ALLOWS_NO_VALUE = "allowsNoValue";
    static final String PROP_APPENDABLE = "appendable";
    static final String PROP_MULTIVALUE = "multivalue";
    static final String PROP_ALLOWS_DUPLICATE = "allowsDuplicate";
    static final String PROP_MODIFIABLE = "modifiable";

    // List of the Properties and their default values
    static final MyHashMap PROPERTIES = new MyHashMap() {
        {
            // Every property defaults to "no". Values are read with a case-insensitive comparison
            // against "yes".
            put(PROP_VIRTUAL, "no");
            put(PROP_LINKED, "no");
            put(PROP_MUST, "no");
            put(PROP_MAY, "no");
            put(PROP_AUTOMATIC_MUST, "no");
            put(PROP_AUTOMATIC_MAY, "no");
            put(PROP_ALLOWS_NO_VALUE, "no");
            put(PROP_APPENDABLE, "no");
            put(PROP_MULTIVALUE, "no");
            put(PROP_ALLOWS_DUPLICATE, "no");
            put(PROP_MODIFIABLE, "no");
        }
    };

    //////
    // Constraints and valid states for the Props
    //////
    static final MyHashMap VIRTUAL_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_LINKED, "yes");
        }
    };
    static final MyHashMap LINKED_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_MODIFIABLE, "no");
            put(PROP_MULTIVALUE, "no");
            put(PROP_AUTOMATIC_MUST, "no");
            put(PROP_AUTOMATIC_MAY, "no");
        }
    };
    static final MyHashMap MUST_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_MAY, "no");
            put(PROP_AUTOMATIC_MUST, "no");
            put(PROP_AUTOMATIC_MAY, "no");
        }
    };
    static final MyHashMap MAY_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_AUTOMATIC_MUST, "no");
            put(PROP_AUTOMATIC_MAY, "no");
        }
    };
    static final MyHashMap AUTOMATIC_MUST_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_AUTOMATIC_MAY, "no");
            put(PROP_MODIFIABLE, "no");
        }
    };
    static final MyHashMap AUTOMATIC_MAY_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_MODIFIABLE, "no");
        }
    };
    static final MyHashMap ALLOWS_NO_VALUE_CONSTRAINTS = new MyHashMap() {
        {
        }
    };
    static final MyHashMap APPENDABLE_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_MULTIVALUE, "no");
        }
    };
    static final MyHashMap MULTIVALUE_CONSTRAINTS = new MyHashMap() {
        {
        }
    };
    static final MyHashMap ALLOWS_DUPLICATE_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_MULTIVALUE, "yes");
        }
    };
    static final MyHashMap MODIFIABLE_CONSTRAINTS = new MyHashMap() {
        {
        }
    };
    //////

    static final MyHashMap PROPERTIES_CONSTRAINTS = new MyHashMap() {
        {
            put(PROP_VIRTUAL, VIRTUAL_CONSTRAINTS);
            put(PROP_LINKED, LINKED_CONSTRAINTS);
            put(PROP_MUST, MUST_CONSTRAINTS);
            put(PROP_MAY, MAY_CONSTRAINTS);
            put(PROP_AUTOMATIC_MUST, AUTOMATIC_MUST_CONSTRAINTS);
            put(PROP_AUTOMATIC_MAY, AUTOMATIC_MAY_CONSTRAINTS);
            put(PROP_ALLOWS_NO_VALUE, ALLOWS_NO_VALUE_CONSTRAINTS);
            put(PROP_APPENDABLE, APPENDABLE_CONSTRAINTS);
            put(PROP_MULTIVALUE, MULTIVALUE_CONSTRAINTS);
            put(PROP_ALLOWS_DUPLICATE, ALLOWS_DUPLICATE_CONSTRAINTS);
            put(PROP_MODIFIABLE, MODIFIABLE_CONSTRAINTS);
        }
    };

    static MyHashMap getPROPERTIES_CONSTRAINTS() {
        return PROPERTIES_CONSTRAINTS;
    }

    //////

    static final MyHashMap MUST_AT_LEAST_ONE_PROP = new MyHashMap() {
        {
            put(PROP_VIRTUAL, null);
            put(PROP_MUST, null);
            put(PROP_MAY, null);
            put(PROP_AUTOMATIC_MUST, null);
            put(PROP_AUTOMATIC_MAY, null);
        }
    };

    static MyHashMap getMUST_AT_LEAST_ONE_PROP() {
        return MUST_AT_LEAST_ONE_PROP;
    }

    //////
    // Definition for the regular expressions that can be used in the EntryDefinition file
    static private MyHashMap regExpDefs = new MyHashMap() {
        {
            // Starts with the predefined expressions, so getRegExp resolves predefined IDs as well
            // as user-defined ones.
            putAll(RegularExpression.getPREDEFINED_REGULAR_EXPRESSIONS());
        }
    };

    /**
     * Returns false and leaves the map unchanged on any rejection. When an ID is defined twice,
     * the first definition is kept.
     */
    static boolean putRegExpDef(String id, String val) {
        // Checked before the general duplicate test below, which would also match predefined IDs,
        // so that this case gets its own message.
        if (RegularExpression.getPREDEFINED_REGULAR_EXPRESSIONS().containsKey(id)) {
            Loggin.Log(indent() + "ERROR: The regular expression definition with ID: \"" + id + "\" has the same ID as a predefined regular expression");
            return false;
        }
        if (regExpDefs.containsKey(id)) {
            incIndent();
            Loggin.Log(indent() + "ERROR: The regular expression definition with ID: \"" + id + "\" has the same ID as another regular expression definition in the regular expression defintions file");
            decIndent();
            return false;
        }
        // Builds the expression from val. A null result means it could not be compiled.
        RegularExpression re = RegularExpression.getRegExpFromId(val);
        if (re == null) {
            incIndent();
            Loggin.Log(indent() + "ERROR: The regular expression with ID: \"" + id + "\" did not compile");
            decIndent();
            return false;
        }
        regExpDefs.put(id, re);
        return true;
    }

    static MyHashMap getRegExpDefs() {
        return regExpDefs;
    }

    /**
     * Returns null for an unknown ID.
     */
    static RegularExpression getRegExp(String id) {
        if (!regExpDefs.containsKey(id)) {
            return null;
        }
        return (RegularExpression) regExpDefs.get(id);
    }
    //////

    // Vectors describing the legal DN specifications, keyed by the accumulated DN
    // Index 5 holds the text shown when two specifications differ
    static private MyHashMap legalDNSpecs = new MyHashMap();

    /**
     * The first specification stored for accum is kept. A later one must match it at every index
     * except EntryDefinition.L_DN_RDN, ignoring case. The stored Vector is returned, not dnDef, so
     * callers share a single instance. Null means a mismatch, and the map is then unchanged.
     */
    static Vector addLegalDNSpec(String accum, Vector dnDef) {
        if (legalDNSpecs.containsKey(accum)) {
            Vector v = (Vector) legalDNSpecs.get(accum);
            // Comparison to ensure that the two specifications contain the same elements
            // The element at EntryDefinition.L_DN_RDN is not compared
            for (int i = 0; i < v.size(); i++) {
                if (i != EntryDefinition.L_DN_RDN) {
                    String val1 = (String) v.elementAt(i);
                    String val2 = (String) dnDef.elementAt(i);
                    if (!val1.equalsIgnoreCase(val2)) {
                        Loggin.Log(indent() + "ERROR: Discrepancy between two RDNs");
                        Loggin.Log(indent() + "    \"" + (String) v.elementAt(5) + "\"");
                        Loggin.Log(indent() + "    \"" + (String) dnDef.elementAt(5) + "\"");
                        return null;
                    }
                }
            }
            return v;
        }
        legalDNSpecs.put(accum, dnDef);
        return dnDef;
    }

    static MyHashMap getLegalDNSpecs() {
        return legalDNSpecs;
    }
    //////

    static private MyHashMap entDefByID = new MyHashMap(); // a MyHashMap of String(the EntryDef ID as provided in the definitions)  ==> the respective EntryDefinition Object

    /**
     * A repeated ID replaces the earlier definition. The same holds for the other add methods
     * below.
     */
    static void addEntDefByID(String eId, EntryDefinition ed) {
        entDefByID.put(eId, ed);
    }

    static MyHashMap getEntDefByID() {
        return entDefByID;
    }
    //////

    static private MyHashMap entDefByRDNID = new MyHashMap(); // a MyHashMap associating the ID of the RDn ( that the EntryDef object contains ) with the EntryDefinition Object

    static void addEntDefByRDNID(String rDnId, EntryDefinition ed) {
        entDefByRDNID.put(rDnId, ed);
    }

    static MyHashMap getEntDefByRDNID() {
        return entDefByRDNID;
    }

    // Maps the ID of an RDN to its EntryDefinition
    static EntryDefinition getEntDefFromRDNID(String rDnId) {
        if (!entDefByRDNID.containsKey(rDnId)) {
            return null;
        }
        return (EntryDefinition) entDefByRDNID.get(rDnId);
    }

    /**
     * Null when the RDN ID is unknown.
     */
    static MyHashMap getAttListByRdnId(String rDnId) {
        EntryDefinition entDef = getEntDefFromRDNID(rDnId);
        if (entDef == null) {
            return null;
        }
        return entDef.getAttrList();
    }

    //////

    static private MyHashMap attDefByID = new MyHashMap(); // a MyHashMap associating an ID that uniquely identifies an AttributeDefinition with the AttDef

    static void addAttDefByID(String attId, AttributeDefinition ad) {
        attDefByID.put(attId, ad);
    }

    static MyHashMap getAttDefByID() {
        return attDefByID;
    }
    //////

    // A MyHashMap associating an ID that uniquely identifies an Attribute in the context of an EntryDefinition with the AttributeDefinition that defines it
    static private MyHashMap attDefByAtt_Separ_Ent = new MyHashMap();

    static void addAttDefByAtt_Separ_Ent(String att_separ_ent, AttributeDefinition aDef) {
        attDefByAtt_Separ_Ent.put(att_separ_ent, aDef);
    }

    static MyHashMap getAttDefByAtt_Separ_Ent() {
        return attDefByAtt_Separ_Ent;
    }

    // Checks whether a value is legal for an attribute of the entry definition eId
    static boolean valIsLegal(String eId, String attName, String value) {
        String aeId = attName + Globals.RDN_SEP + eId;
        if (!attDefByAtt_Separ_Ent.containsKey(aeId)) {
            Loggin.Log(indent() + "ERROR: There is no definition for the attribute: \"" + attName + "\" of the entry with ID for its definition: \"" + eId + "\"");
            return false;
        }
        AttributeDefinition aDef = (AttributeDefinition) attDefByAtt_Separ_Ent.get(aeId);
        return aDef.valIsLegal(value);
    }

    // Checks whether a value is legal for an attribute, given the RDN ID of the entry
    static boolean isLegalValue(String rDnId, String attName, String value) {
        // An unknown RDN ID gives false without logging, unlike a missing attribute in valIsLegal.
        if (!entDefByRDNID.containsKey(rDnId)) {
            return false;
        }
        EntryDefinition eDef = (EntryDefinition) entDefByRDNID.get(rDnId);
        return valIsLegal(eDef.getId(), attName, value);
    }
    //////

    // Checks if the attribute attName exists in the entry with RDN ID rDnId
    static boolean existsAttByRDnId(String rDnId, String attName) {
        // If the value is null then there is no related entry
        if (getAttConf(rDnId, attName) != null) {
            return true;
        }
        return false;
    }

    // Returns the attributedefinition of the attribute attName defined in the entry with RDN ID rDnId
    static AttributeDefinition getAttConf(String rDnId, String attName) {
        if (!entDefByRDNID.containsKey(rDnId)) {
            return null;
        }
        EntryDefinition eDef = (EntryDefinition) entDefByRDNID.get(rDnId);

        String aeId = attName + RDN_SEP + eDef.getId();
        if (!attDefByAtt_Separ_Ent.containsKey(aeId)) {
            return null;
        }
        return (AttributeDefinition) attDefByAtt_Separ_Ent.get(aeId);
    }

    // Returns a legal value for an attribute, or null if the attribute is not defined
    static String getLegalValue(String rDnId, String attName) {
        AttributeDefinition aDef = getAttConf(rDnId, attName);
        if (aDef == null) {
            return null;
        }
        return aDef.getLegalVal();
    }

    // Returns an illegal value for an attribute, or null if the attribute is not defined
    static String getIllegalValue(String rDnId, String attName) {
        AttributeDefinition aDef = getAttConf(rDnId, attName);
        if (aDef == null) {
            return null;
        }
        return aDef.getIllegalVal();
    }

    // Checks whether a test case applies to an entry or to one of its attributes
    // If attName is null the method checks if the entry has the testCaseId
    // if attName is not null then the attribute's own setting is used, falling back to the entry's
    static boolean hasTestCaseByRdnId(String rDnId, String attName, String testCaseId) {
        // An unknown RDN ID gives false.
        if (!entDefByRDNID.containsKey(rDnId)) {
            return false;
        }
        EntryDefinition eDef = (EntryDefinition) entDefByRDNID.get(rDnId);
        // Only a result of exactly 1 counts as applying to the entry.
        boolean provRes = (eDef.hasTestCase(testCaseId) == 1);

        if (attName == null) {
            // return if the test case applies to the entry
            return provRes;
        }
        String aeId = attName + RDN_SEP + eDef.getId();
        // An undefined attribute gives false, even when the entry itself has the test case.
        if (!attDefByAtt_Separ_Ent.containsKey(aeId)) {
            return false;
        }
        AttributeDefinition aDef = (AttributeDefinition) attDefByAtt_Separ_Ent.get(aeId);
        int haveTC = aDef.hasTestCase(testCaseId);
        // 0 means the attribute does not decide, so the entry's result is used
        if (haveTC == 0) {
            return provRes;
        }
        if (haveTC == 1) {
            return true;
        }
        // Any result other than 0 or 1 counts as not applying.
        return false;
    }
    //////

    //////
    // Maps that associate attributes and entries with properties !!!
    //////
    static private MyHashMap propsByAtt = new MyHashMap();
    static private MyHashMap propsByEnt = new MyHashMap();

    // A general method for putting a map of properties to either of the two repositories (only used in the next two methods)
    private static void addProps(MyHashMap repository, String a1, String a2, MyHashMap props) {

        // Inner maps are created on first use. putAll then merges, so a repeated property ID is
        // overwritten and earlier, different IDs are kept.
        if (!repository.containsKey(a1)) {
            repository.put(a1, new MyHashMap());
        }
        MyHashMap byA1 = (MyHashMap) repository.get(a1);

        if (!byA1.containsKey(a2)) {
            byA1.put(a2, new MyHashMap());
        }
        MyHashMap propsByA2 = (MyHashMap) byA1.get(a2);

        // Now just put all Item->property that are present in the props
        propsByA2.putAll(props);
    }

    // Fills the MyHashMaps above from a list of properties by attribute name
    static void addProps(String eId, MyHashMap propsList) {

        Iterator it = propsList.keySet().iterator();

        while (it.hasNext()) {
            String attrName = (String) it.next(); // The name of the attribute since we are in the propsList
            MyHashMap props = (MyHashMap) propsList.get(attrName);
            // The count cached by getNumbOfAtts is not cleared here. It only changes after
            // resetNumbOfAtts.
            addPropsByAtt(attrName, eId, props);
            addPropsByEnt(eId, attrName, props);
        }
    }

    static void addPropsByAtt(String attrName, String eId, MyHashMap props) {
        addProps(propsByAtt, attrName, eId, props);
    }

    static void addPropsByEnt(String eId, String attrName, MyHashMap props) {
        addProps(propsByEnt, eId, attrName, props);
    }

    // Method that returns the MyHashMap in which there is an association of Properties by Attributes
    static MyHashMap getPropsByAtt() {
        return propsByAtt;
    }

    // Method that returns the MyHashMap in which there is an association of Properties by EntryDefinitions
    static MyHashMap getPropsByEnt() {
        return propsByEnt;
    }

    // A general method for checking if the respository has a value indexed by eId and attName
    private static boolean exists(MyHashMap repos, String eId, String attName) {
        // First search for the eId
        if (!repos.containsKey((Object) eId)) {
            return false;
        }
        // if the entry exists then repos has a alue indexed by eId
        // this value should be a MyHashMap and retreive this value from the map
        MyHashMap pByAtt = (MyHashMap) repos.get((Object) eId);
        // Now find if the attribute exists in this list
        return pByAtt.containsKey((Object) attName);
    }

    // returns if an attribute exists in an entry
    static boolean existsAtt(String eId, String attName) {
        return exists(propsByEnt, eId, attName);
    }

    // Called just with the eId to really check if the Entry Exists !!!
    static boolean existsEnt(String eId) {
        return propsByEnt.containsKey(eId);
    }

    // returns if an attribute with this name exists in any entry
    static boolean existsAttName(String attName) {
        return propsByAtt.containsKey((Object) attName);
    }

    // Returns whether the attribute attName of the entry definition eId has the property propId set to "yes"
    // eId is the ID of the EntryDefinition
    // attName is the name of the attribute
    // propId is the property whose value is "yes" / "no"
    // An Exception is thrown when no properties are defined for this entDef/att association
    static boolean hasPropertyByEntDefId(String eId, String attName, String propId) throws Exception {

        if (!propsByEnt.containsKey(eId)) {
            throw new Exception();
        }
        // if the entry exists then repos has a alue indexed by eId
        // this value should be a MyHashMap and retreive this value from the map
        MyHashMap pByAtt = (MyHashMap) propsByEnt.get((Object) eId);

        // Now find if the attribute exists in this list
        if (!pByAtt.containsKey(attName)) {
            throw new Exception();
        }
        MyHashMap props = (MyHashMap) pByAtt.get(attName);

        if (!props.containsKey(propId)) {
            return false;
        }

        String yesNo = (String) props.get(propId);

        return yesNo.equalsIgnoreCase("yes");
    }

    // A method that return if the entry with rDnId has the property propId applied
    static boolean hasPropertyByRdnId(String rDnId, String attName, String propId) throws Exception {
        // An unknown RDN ID throws, like an unknown entry in hasPropertyByEntDefId.
        if (!entDefByRDNID.containsKey(rDnId)) {
            throw new Exception();
        }
        EntryDefinition entDef = (EntryDefinition) entDefByRDNID.get(rDnId);
        return hasPropertyByEntDefId(entDef.getId(), attName, propId);
    }

    //////
    private static int numbOfAtts = -1;

    static void resetNumbOfAtts() {
        numbOfAtts = -1;
    }

    /**
     * Counts attribute and entry-definition pairs. For example, "cn" in 3 entries and "sn" in 2
     * gives 5. An empty repository caches 0.
     */
    static int getNumbOfAtts() {
        // If it has been calculated before, then return the value
        if (numbOfAtts != -1) {
            return numbOfAtts;
        }
        numbOfAtts = 0;

        Iterator it = propsByAtt.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            MyHashMap mhm = (MyHashMap) propsByAtt.get(key);
            numbOfAtts += mhm.size();
        }
        return numbOfAtts;
    }
    //////

    private static int indentation = 0;

    /**
     * Two dashes per level, so level 2 gives "----". A level of zero or below gives an empty
     * string.
     */
    static String indent() {
        String res = new String();
        for (int i = 0; i < indentation; i++) {
            res += "--";
        }
        return res;
    }

    /**
     * Must be paired with decIndent, or every later log line keeps the extra depth.
     */
    static void incIndent() {
        indentation++;
    }

    static void decIndent() {
        indentation--;
    }
    //////

    static Random randGen = null;

    /**
     * The same seed reproduces the same sequence. randGen stays null until this is first called.
     */
    static void resetRandom(int seed) {
        randGen = new Random(seed);
    }

    // Static Variables used by almost all Subclasses
    /////////
    static String mServer = null;  // The name of the mServer for the JNDI repostory
    static String mPort = null;   // The Port that the LDAP repository is listening at
    static String mUser = null;    // The username to be used to access the mServer
    static String mPassword = null; // The password to be used to access the mServer
    static Vector attr = new Vector();
    /**
     * A standard LDAP filter that matches every entry with an objectclass attribute.
     */
    static String urlfilter = "(objectclass=*)";
    static int szLimit = -1;
    static int tmLimit = -1;
    static String securityOption = null;
    static LDAPManagement ldapm = null;
    static String errorMessage = "ERROR: Unexpected error";
    ////////

}
