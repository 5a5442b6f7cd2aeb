// Stand-in for the risk analysis of SAP GRC Access Control (an outside system; not to be had), as
// the IdM JMX service asks it (com.sap.idm.jmx.ic.GRCUtil.checkRisks): a VDS data-source plug-in
// that simulates the risks of the privileges ROLEMSKEYS of an added entry. For each rule
// "<mskey>|<mskey>|<risk>" of the data-source parameter RISKS (rules separated by ";") whose two
// privileges are both among them, the answer names the risk: result code 1001 with the message
// "...;msgtype=SUCCESS;{GRC_RISK_DETAILS=<mskey>:<risk><TAB>...,OBJECTTYPE=...}".
// grc-vds.xml beside it is the VDS configuration that serves it under ou=rardirect,o=grc.
package com.sap.grc;

import com.sap.idm.vds.AbstractOperation;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class GrcRiskSimulation extends AbstractOperation
{
    public MVDOperationResult add(MVDHashMap aParams)
    {
        HashMap data = (HashMap) aParams.getLdapMandatoryParameter("DATA");
        List mskeys = values(data, "rolemskeys");
        StringBuffer risks = new StringBuffer();
        String[] rules = ((String) aParams.getDSParameter("RISKS", "")).split(";");
        for (int i = 0; i < rules.length; i++)
        {
            String[] rule = rules[i].split("\\|");
            if (rule.length == 3 && mskeys.contains(rule[0]) && mskeys.contains(rule[1]))
            {
                risks.append(risks.length() == 0 ? "" : "\t").append(rule[0]).append(':').append(rule[2]);
            }
        }
        MVDOperationResult result = new MVDOperationResult();
        result.setError(1001, "Risk simulation of " + values(data, "objectid") + ";msgtype=SUCCESS;{GRC_RISK_DETAILS="
                + risks + ",OBJECTTYPE=" + values(data, "objecttype") + "}");
        return result;
    }

    private static List values(HashMap aData, String aName)
    {
        Vector values = (Vector) aData.get(aName);
        return values == null ? new ArrayList() : values;
    }

    public MVDOperationResult initialize(MVDHashMap aParams)
    {
        return new MVDOperationResult();
    }

    public MVDOperationResult bind(MVDHashMap aParams)
    {
        return new MVDOperationResult();
    }

    public MVDSearchResults search(MVDHashMap aParams)
    {
        return new MVDSearchResults();
    }

    public MVDOperationResult modify(MVDHashMap aParams)
    {
        return unwilling();
    }

    public MVDOperationResult delete(MVDHashMap aParams)
    {
        return unwilling();
    }

    public MVDOperationResult compare(MVDHashMap aParams)
    {
        return unwilling();
    }

    public MVDOperationResult terminate(MVDHashMap aParams)
    {
        return new MVDOperationResult();
    }

    private static MVDOperationResult unwilling()
    {
        MVDOperationResult result = new MVDOperationResult();
        result.setError(53, "The risk simulation only takes adds");
        return result;
    }
}
