/*
 * Converts decoded LDAP protocol messages into the engine's Mx request objects, and builds the
 * LDAP reply structure from an Mx response. transform reads protocolOp.choiceId and hands the
 * message to one static helper per operation. The helpers decode UTF-8 byte fields into strings,
 * trim and lowercase attribute names in search, add and modify, and drop empty values. The search,
 * compare, bind, add and modify helpers return null on any exception. transformback takes the
 * original request and the response: it adds search entries first, then a final result whose
 * response tag comes from the request's choiceId.
 */
package com.sap.idm.vds.protocols.ldap;

import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.ldapv3.AddRequest;
import com.sap.idm.vds.ldapv3.AttributeList;
import com.sap.idm.vds.ldapv3.AttributeListSeq;
import com.sap.idm.vds.ldapv3.AttributeTypeAndValues;
import com.sap.idm.vds.ldapv3.AttributeValueAssertion;
import com.sap.idm.vds.ldapv3.AuthenticationChoice;
import com.sap.idm.vds.ldapv3.BindRequest;
import com.sap.idm.vds.ldapv3.CompareRequest;
import com.sap.idm.vds.ldapv3.DelRequest;
import com.sap.idm.vds.ldapv3.Filter;
import com.sap.idm.vds.ldapv3.LDAPMessage;
import com.sap.idm.vds.ldapv3.ModifyRequest;
import com.sap.idm.vds.ldapv3.ModifyRequestSeqOf;
import com.sap.idm.vds.ldapv3.ModifyRequestSeqOfSeq;
import com.sap.idm.vds.ldapv3.SearchRequest;
import com.sap.idm.vds.message.MxAbandon;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxBind;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRename;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;
import com.sap.idm.vds.message.MxUnbind;

import java.util.Enumeration;
import java.util.Vector;

public class MxLdapTransform {

  /**
   * The message ID is copied from the request so the client can match the reply to it. Declared
   * exceptions, such as a failed parseInt of the bind code, reach the caller.
   */
  public static MxLdapResponse transformback(LDAPMessage request, MxResponse resp)
    throws Exception
  {
    MxLdapResponse responseStruct = new MxLdapResponse(true);

    responseStruct.setMessageID(request.messageID);

    if (resp.size() > 0) {
      if (request.protocolOp.choiceId != 3) {};
      // Entries are serialized using the typesOnly flag read from the request's searchRequest
      // field, and are only built when the response holds at least one entry.
      responseStruct.setEntriesResult(responseStruct.SendSearchResults(
               request.protocolOp.searchRequest.typesOnly, resp));
    }

    LDAPMessage doneResult = null;
    // A bind (choiceId 0) gets a bind response that carries an extra numeric code; every other
    // operation gets a generic done result.
    if (request.protocolOp.choiceId == 0) {
      /* Bind message may carry an additional code as "[code]text" */
      String concatenatedStr = resp.getMessage();
      int iAdditionalCode = 0;
      // Example: "[49]Bad credentials" loses its "[", "]" is found at index 2, the code becomes 49
      // and the text "Bad credentials". For "[]x" the index is 0, so the code stays 0 and the text
      // becomes "]x". Without a leading "[" the message passes through unchanged.
      if (concatenatedStr.startsWith("[")) {
        concatenatedStr = concatenatedStr.substring(1);
        int i = concatenatedStr.indexOf("]");
        if (i > 0) {
          String tmp = concatenatedStr.substring(0, i);
          concatenatedStr = concatenatedStr.substring(i + 1);
          iAdditionalCode = java.lang.Integer.parseInt(tmp);
        }
      }

      doneResult =
        responseStruct.CreateBindResponse(resp.getCode(), iAdditionalCode, concatenatedStr);
    }

    else {

      // The response tag is chosen from the request tag. Most requests map to choiceId + 1 (modify
      // 6 to 7, add 8 to 9, delete 10 to 11, modify RDN 12 to 13, compare 14 to 15). Search 3 maps
      // to 5. Unbind keeps 2. Any other choice, abandon 16 included, keeps 0.
      int iOutboundType = 0;

      /* Search Tag */
      if (request.protocolOp.choiceId == 3) {
        iOutboundType = 5;
      }
      /* Modify Tag */
      else if (request.protocolOp.choiceId == 6) {
        iOutboundType = 7;
      }
      /* Add Tag */
      else if (request.protocolOp.choiceId == 8) {
        iOutboundType = 9;
      }
      /* Delete Tag */
      else if (request.protocolOp.choiceId == 10) {
        iOutboundType = 11;
      }
      /* Compare Tag */
      else if (request.protocolOp.choiceId == 14) {
        iOutboundType = 15;
      }
      /* ModifyRDN tag */
      else if (request.protocolOp.choiceId == 12) {
        iOutboundType = 13;
      }

      /* Unbind */
      if (request.protocolOp.choiceId == 2) {
        iOutboundType = 2;
      }

      doneResult =
        responseStruct.CreateDoneResult(resp.getCode(), resp.getMessage(), iOutboundType);
    }

    responseStruct.setDoneResult(doneResult);

    return responseStruct;
  }

  /**
   * Returns null for an unlisted choiceId. Callers also get null when a helper catches an
   * exception, so every caller must check for null.
   */
  public static MxRequest transform(LDAPMessage request) {
    switch (request.protocolOp.choiceId) {
      case 3 :
        return doSearchTransform(request);
      case 6 :
        return doModifyTransform(request);
      case 8 :
        return doAddTransform(request);
      case 10 :
        return doDeleteTransform(request);
      case 14 :
        return doCompareTransform(request);
      case 0 :
        return doBindTransform(request);
      case 2 :
        return doUnbindTransform(request);
      case 12 :
        return doRenameTransform(request);
      case 16 :
        return doAbandonTransform(request);
    }

    return null;
  }

  /**
   * The search helper copies base, scope, typesOnly, filter, requested attributes and limits. Any
   * exception, such as a null attributes vector, yields null.
   */
  private static MxSearch doSearchTransform(LDAPMessage lReq) {
    try {
      /* Build and return mx search req */
      MxSearch transformed = new MxSearch();
      String s = "";
      byte[] dn = null;
      SearchRequest req = lReq.protocolOp.searchRequest;

      /* Starting point */
      dn = req.baseObject;
      // A null base DN becomes the empty string rather than null.
      if (dn != null) {
        s = MVDUtil.FromUTF8(dn);
      }
      else {
        s = "";
      };

      transformed.setStartingPoint(s);

      /* Operation scope */
      transformed.setOperationScope(req.scope.value);

      /* Types only */
      transformed.setTypesOnly(req.typesOnly);

      /* Filter */
      transformed.setRequestedStructFilter(new Filter(req.filter));

      /* Requested attributes */
      Vector vv = req.attributes;
      // Requested attribute names keep their order and duplicates; each one is trimmed and
      // lowercased, so " CN " becomes "cn".
      int ls = vv.size();
      Vector tmpvector = new Vector();
      byte[] oneAttr;
      for (int x = 0; x < ls; x++) {
        oneAttr = (byte[])vv.elementAt(x);
        String oneAttrStr = MVDUtil.FromUTF8(oneAttr);
        tmpvector.addElement(oneAttrStr.trim().toLowerCase());
      }
      transformed.setRequestedAttributes(tmpvector);

      /* Size limit */
      transformed.setSizeLimit(req.sizeLimit.intValue());

      /* Time limit */
      transformed.setTimeLimit(req.timeLimit.intValue());

      return transformed;
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * The delete helper has no try block, so a decoding exception propagates out of transform
   * instead of becoming null.
   */
  private static MxDelete doDeleteTransform(LDAPMessage lReq) {
    /* Build and return mx delete req */
    MxDelete transformed = new MxDelete();
    String s = "";
    byte[] dn = null;
    DelRequest req = lReq.protocolOp.delRequest;

    dn = req.value;
    if (dn != null) {
      s = MVDUtil.FromUTF8(dn);
    }
    else {
      s = "";
    };
    transformed.setDn(s);

    return transformed;
  }

  private static MxCompare doCompareTransform(LDAPMessage lReq) {
    try {
      /* Build and return mx compare req */
      MxCompare transformed = new MxCompare();
      String s = "";
      byte[] dn = null;
      CompareRequest req = lReq.protocolOp.compareRequest;

      /* Dn */
      dn = req.entry;
      // A null entry DN becomes the empty string.
      if (dn != null) {
        s = MVDUtil.FromUTF8(dn);
      }
      else {
        s = "";
      };

      transformed.setStartingPoint(s);

      /* Attribute */
      AttributeValueAssertion aaval;
      aaval = req.ava;
      // The assertion value and the attribute name are both decoded as UTF-8 text. Unlike search
      // and add, the name is neither trimmed nor lowercased. A null ava throws and makes the
      // result null.
      transformed.setCompValue(MVDUtil.FromUTF8(aaval.assertionValue));
      transformed.setCompAttr(MVDUtil.FromUTF8(aaval.attributeDesc));

      return transformed;
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Only a new, empty request object is returned; nothing from the message's payload is copied.
   */
  private static MxRename doRenameTransform(LDAPMessage lReq) {
    /* Build and return an empty mx rename req */
    MxRename transformed = new MxRename();
    return transformed;
  }

  /**
   * Only a new, empty request object is returned; the message's payload is ignored.
   */
  private static MxAbandon doAbandonTransform(LDAPMessage lReq) {
    /* Build and return an empty mx abandon req */
    MxAbandon transformed = new MxAbandon();
    return transformed;
  }

  private static MxUnbind doUnbindTransform(LDAPMessage lReq) {
    /* Build and return mx unbind req */
    MxUnbind transformed = new MxUnbind();
    return transformed;
  }

  /**
   * Simple authentication (choice 0) supplies the name and password. Choice 10 is recorded with
   * empty credentials. Any other choice is marked 999 with empty credentials, so later stages can
   * tell it apart.
   */
  private static MxBind doBindTransform(LDAPMessage lReq) {
    try {
      /* Build and return mx bind req */
      MxBind transformed = new MxBind();
      BindRequest req = lReq.protocolOp.bindRequest;
      AuthenticationChoice ac;
      ac = req.authentication;
      transformed.setVersion(req.version.intValue());
      String aBindName = "", aBindPwd = "";
      if (ac.choiceId == 0) {
        transformed.setAuthType(0);
        aBindName = MVDUtil.FromUTF8(req.name);
        aBindPwd = MVDUtil.FromUTF8(ac.simple);
      }
      else if (ac.choiceId == 10) {
        transformed.setAuthType(10);
        aBindName = "";
        aBindPwd = "";
      }
      else {
        /* Unsupported auth type */
        transformed.setAuthType(999);
        aBindName = "";
        aBindPwd = "";
      };
      transformed.setUserName(aBindName);
      transformed.setPassword(aBindPwd);

      return transformed;
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Attributes are stored under trimmed, lowercased names, with binary values kept as bytes and
   * all others as strings. Any exception makes the result null.
   */
  private static MxAdd doAddTransform(LDAPMessage lReq) {
    try {
      /* Build and return mx add req */
      MxAdd transformed = new MxAdd();
      AddRequest req = lReq.protocolOp.addRequest;
      String s = "";
      byte[] dn = null;

      /* Get dn */
      dn = req.entry;
      // A null entry DN becomes the empty string.
      if (dn != null) {
        s = MVDUtil.FromUTF8(dn);
      }
      else {
        s = "";
      };
      transformed.setDn(s);

      AttributeList attrList;
      Enumeration enumAttr;

      attrList = req.attributes;
      enumAttr = attrList.elements();

      String attrName;

      while (enumAttr.hasMoreElements()) {
        AttributeListSeq als;

        als = (AttributeListSeq)enumAttr.nextElement();
        attrName = MVDUtil.FromUTF8(als.type);
        attrName = attrName.trim().toLowerCase();

        Vector attrValues;
        Enumeration enumVal;
        // If the attribute name already has values, bFirst stays false and setAttrValue is skipped
        // below. This happens for an attribute type that repeats after case folding, for example
        // "CN" and "cn".
        attrValues = transformed.getAttrSetAndValues().getAttrValues(attrName);

        boolean bFirst;
        bFirst = false;

        if (attrValues == null) {
          attrValues = new Vector();
          bFirst = true;
        }

        String attrVal;
        byte[] b;

        // Binary attributes keep fresh byte copies of each value and skip zero-length ones. All
        // other attributes are decoded as UTF-8 and skip empty strings. Example: values {"a", ""}
        // store only "a".
        if (MVDProxy.IsBinaryAttribute(attrName)) {
          enumVal = als.vals.elements();
          byte[] thisVal;

          while (enumVal.hasMoreElements()) {
            thisVal = (byte[])enumVal.nextElement();
            int z = thisVal.length;
            if (z > 0) {
              b = new byte[z];
              System.arraycopy(thisVal, 0, b, 0, z);
              attrValues.addElement(b);
            }
          }
        }
        else {
          enumVal = als.vals.elements();
          byte[] thisVal;

          while (enumVal.hasMoreElements()) {
            thisVal = (byte[])enumVal.nextElement();
            attrVal = MVDUtil.FromUTF8(thisVal);
            if (attrVal.length() > 0) {
              attrValues.addElement(attrVal);
            }
          }
        }

        /* Get rid of nonexisting values */
        if (attrValues.size() > 0) {
          /* For the first time: only once per attr/type !!! */
          if (bFirst) {
            transformed.getAttrSetAndValues().setAttrValue(attrName, true, attrValues);
          }
        }
      }

      return transformed;
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Each modification becomes one MVDModAttrValues holding its operation code and its trimmed,
   * lowercased name, appended in request order. Any exception makes the result null.
   */
  private static MxModify doModifyTransform(LDAPMessage lReq) {
    try {
      /* Build and return mx modreq */
      MxModify transformed = new MxModify();
      ModifyRequest req = lReq.protocolOp.modifyRequest;
      String s = "";
      byte[] dn = null;

      /* Get dn */
      dn = req.object;
      // A null object DN becomes the empty string.
      if (dn != null) {
        s = MVDUtil.FromUTF8(dn);
      }
      else {
        s = "";
      };
      transformed.setDn(s);

      /* Prepare modifications */
      ModifyRequestSeqOf modList;
      Enumeration enumMods;
      int modType;

      modList = req.modification;
      enumMods = modList.elements();

      while (enumMods.hasMoreElements()) {
        ModifyRequestSeqOfSeq oneMod = (ModifyRequestSeqOfSeq)enumMods.nextElement();

        modType = oneMod.operation.value;
        AttributeTypeAndValues modification = oneMod.modification;
        String attrName = MVDUtil.FromUTF8(modification.type);

        MVDModAttrValues attrValues = new MVDModAttrValues();
        attrValues.setModType(modType);
        attrValues.setAttrName(attrName.trim().toLowerCase());

        String attrVal;
        byte[] b;

        // The binary check gets the name as decoded, untrimmed and in its original case, while add
        // checks the lowercased name.
        if (MVDProxy.IsBinaryAttribute(attrName)) {
          Enumeration enumVal = modification.vals.elements();
          byte[] thisVal;

          while (enumVal.hasMoreElements()) {
            thisVal = (byte[])enumVal.nextElement();
            int z = thisVal.length;
            if (z > 0) {
              b = new byte[z];
              System.arraycopy(thisVal, 0, b, 0, z);
              attrValues.addElement(b);
            }
          }
        }
        else {
          Enumeration enumVal = modification.vals.elements();
          byte[] thisVal;

          while (enumVal.hasMoreElements()) {
            thisVal = (byte[])enumVal.nextElement();
            attrVal = MVDUtil.FromUTF8(thisVal);
            if (attrVal.length() > 0) {
              attrValues.addElement(attrVal);
            }
          }
        }

        // Unlike add, a modification is appended even when it has no values.
        transformed.getAttrAndModValues().add(attrValues);
      }

      return transformed;
    }
    catch (Exception e) {
      return null;
    }
  }
}
