/*
 * Abstract plugin contract over an array of Server entries plus parameters: search returns
 * Servers, while add, modify and delete each return one Server.
 */
package com.sap.idm.vds;

public abstract class MVDServerSelectInterface
{
    public abstract Server[] search(Server[] aServerSelect, MVDHashMap aParams);
    public abstract Server add(Server[] aServerSelect, MVDHashMap aParams);
    public abstract Server modify(Server[] aServerSelect, MVDHashMap aParams);
    public abstract Server delete(Server[] aServerSelect, MVDHashMap aParams);
}
