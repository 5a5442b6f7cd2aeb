package com.sap.idm.vds.asn1.util;

/**
 * Marker interface of the number classes of this package; BigInt defines
 * the constants it uses itself.
 */
interface Constants
{
}
