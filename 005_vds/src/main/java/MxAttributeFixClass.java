import com.sap.idm.vds.MVDAttributeFixInterface;

/**
 * The default attribute fix class (AttrClass "Default"). The engine calls the
 * attribute fix methods named in the configuration by reflection; this class
 * adds none, so it only gives the engine an object holding the session and
 * engine globals.
 */
public class MxAttributeFixClass extends MVDAttributeFixInterface
{
    public MxAttributeFixClass()
    {
    }
}
