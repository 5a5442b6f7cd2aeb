/*
 * Holds a procedure name and its input and output parameter counts. The constructor stores them as
 * given, with no checks, and the getters return them unchanged.
 */
package com.sap.idm.vds.util.mic;

public class StoredProcedure {

    String procedureName;
    int inParams;
    int outParams;
    
    public StoredProcedure(String name, int inCount, int outCount) {
        this.procedureName = name;
        this.inParams = inCount;
        this.outParams = outCount;
    }

    public String GetProcedureName(){
        return procedureName;
    }
    
    public int GetInParams(){
        return inParams;
    }

    public int GetOutParams(){
        return outParams;
    }

}
