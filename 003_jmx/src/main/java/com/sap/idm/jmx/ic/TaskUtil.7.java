package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.AttributeValue;
import com.sap.idm.jmx.ic.entities.Entry;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.KeyValuePair;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.SHAUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public class TaskUtil {
    private static Location mTracer = Location.getLocation(TaskUtil.class);

    private static SAP_ITSAM_IDM_AttributeValue[] handleMxPassword(String aLocale, int aTaskID, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff) throws IdmException{
        SAP_ITSAM_IDM_AttributeValue[] finalVals = aEntryDiff;
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
        SAP_ITSAM_IDM_AttributeValue pattrval = null;
        int mxpasswordID =  IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_PASSWORD");
        for (int i = 0; i < aEntryDiff.length; i++) {
            SAP_ITSAM_IDM_AttributeValue value = aEntryDiff[i];
            if(value.getAttributeID() == mxpasswordID){
                pattrval = value;
            }            
        }
        if(pattrval == null){
            return finalVals;
        }
        String passwordval = pattrval.getValue();
        if(passwordval.equals("********")){
            int ix = 0;
            SAP_ITSAM_IDM_AttributeValue[] tmp = new SAP_ITSAM_IDM_AttributeValue[aEntryDiff.length -1];
            for (int i = 0; i < aEntryDiff.length; i++) {
                SAP_ITSAM_IDM_AttributeValue value = aEntryDiff[i];
                if(value.getAttributeID() == mxpasswordID) continue;
                tmp[ix++] = value;
            }
            finalVals = tmp;
            return finalVals;
        }
        else if(ids.isEnablePwdProvisioning() && !StringUtil.isEmpty(pattrval.getValue()) && 
                (pattrval.getOperation() == 0 ||
                 pattrval.getOperation() == 2)){
            int mx_encrypted_passwordID =  IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ENCRYPTED_PASSWORD");
            SAP_ITSAM_IDM_AttributeValue val = new SAP_ITSAM_IDM_AttributeValue();
            val.setAttributeID(mx_encrypted_passwordID);
            val.setOperation(pattrval.getOperation());
            String encrypted = StringUtil.encryptString(passwordval);
            if(encrypted == null){
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrSetValue", 
                        new String[]{IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(mx_encrypted_passwordID)});
                throw new IdmException(2,x);
            }
            else{
                val.setValue(encrypted);
                SAP_ITSAM_IDM_AttributeValue[] tmp = new SAP_ITSAM_IDM_AttributeValue[aEntryDiff.length +1];
                System.arraycopy(aEntryDiff, 0, tmp, 0, aEntryDiff.length);
                tmp[tmp.length-1] = val;                    
                finalVals = tmp;
            }                
        }
        String hashedString = StringUtil.hashString(passwordval);
        pattrval.setValue(hashedString);
        return finalVals;
    }

    public static String[] getTaskAccessControl(String aLocale, int aTaskID, 
            int aAttributeID, int aCurrentUserMskey, int aTargetUserMskey) throws IdmException{
        String sql="select targetsqlscript from mxwv_taskaccessprop where taskid=? and targetmembertype=3";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            c = DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);
            ps.setInt(1, aTaskID);
            rs = ps.executeQuery();
            ArrayList access = new ArrayList();
            while(rs.next()){
                String tmp = rs.getString("targetsqlscript");
                access.add(tmp);
            }
            return (String[]) access.toArray(new String[access.size()]);
        }
        catch(SQLException e){
            throw new IdmException(2,"");
        }
        finally{
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
    }

    private static void preprocessChangeList(String aLocale, 
            SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, Attribute[] taskAttrs) throws IdmException{
        HashMap<Integer, Attribute> configured = new HashMap<Integer, Attribute>();
        for (int i = 0; i < taskAttrs.length; i++) {
            Attribute attribute = taskAttrs[i];
            configured.put(new Integer(attribute.getID()), attribute);
        }
        for (int j = 0; j < aEntryDiff.length; j++) {
            SAP_ITSAM_IDM_AttributeValue attrval = aEntryDiff[j];
            int attrid = attrval.getAttributeID();
            Attribute attribute = configured.get(new Integer(attrid));
            if(attribute != null){
                if(attribute.getPresentationType() == 5){
                    String val = attrval.getValue();
                    if(val != null && val.length() > 0){
                        attrval.setValue("1");
                    }
                }
            }
        }
    }

    private static void postprocessChangeList(String aLocale, 
            SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, Attribute[] taskAttrs) throws IdmException{
        HashMap<Integer, Attribute> configured = new HashMap<Integer, Attribute>();
        for (int i = 0; i < taskAttrs.length; i++) {
            Attribute attribute = taskAttrs[i];
            configured.put(new Integer(attribute.getID()), attribute);
        }
        for (int j = 0; j < aEntryDiff.length; j++) {
            SAP_ITSAM_IDM_AttributeValue attrval = aEntryDiff[j];
            int attrid = attrval.getAttributeID();
            Attribute attribute = configured.get(new Integer(attrid));
            if(attribute != null){
                IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
                if(attribute.getEncryption() > 0 
                        && attrid != ids.getAttrID("MX_PASSWORD") 
                        && attrid != ids.getAttrID("MX_ENCRYPTED_PASSWORD") ){
                    String val = attrval.getValue();
                    val = StringUtil.isEmpty(val)?"":val;
                    switch(attribute.getEncryption()){
                    case 1:
                        val = StringUtil.encryptString(val);
                        if(val == null){
                            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrSetValue", 
                                    new String[]{IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(attrid)});
                            throw new IdmException(2,x);
                        }
                        break;
                    case 2:
                        if(attribute.getName().toUpperCase().startsWith("MX_AUTHQ_")){
                            val = val.toUpperCase().trim();
                            if(StringUtil.isEmpty(val)) break;
                        }
                        val = StringUtil.hashString(val);                            
                        break;
                    }
                    attrval.setValue(val);
                }
            }
        }
    }

    // Checks that, after applying the change list, the entry still has at least
    // the configured minimum number of answered authentication questions.
    private static boolean verifyAuthQ(String aLocale, int aTaskID, int aAdminUser, 
            int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, 
            int aEntryTypeID, Attribute[] aTaskAttrs) throws IdmException{
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
        HashSet qattrs = ids.getAuthQIDs();
        ArrayList conf_attrs = new ArrayList();
        for (int i = 0; i < aTaskAttrs.length; i++) {
            Attribute attribute = aTaskAttrs[i];
            Integer aid = new Integer(attribute.getID());
            if(qattrs.contains(aid)){
                conf_attrs.add(aid);
            }
        }
        if(conf_attrs.size() == 0){
            return true;
        }
        Entry oldEntry = EntryUtil.getEntry(aLocale, aAdminUser, aTargetUser, aTaskID);
        HashSet after_update = new HashSet();
        Iterator iter = qattrs.iterator();
        while(iter.hasNext()){
            Integer attrid = (Integer)iter.next();
            String entry_val = oldEntry.getFirstAttrValue(attrid);
            if(!StringUtil.isEmpty(entry_val)){
                after_update.add(attrid);
            }
        }
        for (int i = 0; i < aEntryDiff.length; i++) {
            SAP_ITSAM_IDM_AttributeValue val = aEntryDiff[i];
            Integer id = new Integer(val.getAttributeID());
            if(qattrs.contains(id)){
                if(StringUtil.isEmpty(val.getValue())){
                    after_update.remove(id);
                }
                else{
                    after_update.add(id);
                }
            }
        }
        
        if(after_update.size() >= ids.getAuthQMinValue()){
            return true;
        }
        else{
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), 
                    "PwdResetTooFewAuthQ", new String[]{ids.getAuthQMinValue() + ""});
            throw new IdmException(2,x);
        }
    }

    public static Attribute[] getPwdResetTaskSchema(String aLocale) throws IdmException{
        return getPwdResetTaskSchema(aLocale, null);
    }
    
    public static Attribute[] getPwdResetTaskSchema(String aLocale, String aMskeyvalue) throws IdmException{
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
        Locale loc = new Locale(aLocale);
        int entrytype = EntryTypeUtil.getEntryTypeID(aLocale, "MX_PERSON");
        int taskid = ids.getPwdResetPasswordTask();
        getTask(aLocale, taskid);
        ArrayList attributes = new ArrayList();
        String identifyStep = IDMResourceAccessor.getMessageResources().getMessageText(loc, "PwdResetIdentifyStep");
        Attribute idstep = createBreak(4, identifyStep);
        idstep.setName("ID_STEP");
        attributes.add(idstep);
        if(!StringUtil.isEmpty(ids.getStep1Desc())){
            String lbl = IDStoreUtil.getLanguageTranslation(aLocale, ids.getStep1Desc());
            attributes.add(createBreak(1, lbl));
        }
        boolean showMskeyvalue = (ids.getAuthQAlternateState() & 0x01) > 0;
        boolean showAlternate = (ids.getAuthQAlternateState() & 0x02) > 0;

        if(showMskeyvalue){
            int mskeyvalid = ids.getAttrID("MSKEYVALUE");
            Attribute mskeyvalue = getAttribute(aLocale, mskeyvalid, -1, -1, entrytype);
            mskeyvalue.setMandatory(true);
            attributes.add(mskeyvalue);
        }
        if(showAlternate){
            int id = ids.getAuthQAlternateAttrid();
            Attribute alternate = getAttribute(aLocale, id, -1, -1, entrytype);
            alternate.setMandatory(true);
            attributes.add(alternate);
        }
        String verifyIdentifyStep = IDMResourceAccessor.getMessageResources().getMessageText(loc, "PwdResetVerifyIdentityStep");
        Attribute verifyIdStep = createBreak(4, verifyIdentifyStep);
        verifyIdStep.setName("VERIFY_STEP");
        attributes.add(verifyIdStep);
        if(!StringUtil.isEmpty(ids.getStep2Desc())){
            String lbl = IDStoreUtil.getLanguageTranslation(aLocale, ids.getStep2Desc());
            attributes.add(createBreak(1, lbl));
        }
        int pwdMskey = getPwdResetMskey(aLocale, showMskeyvalue?aMskeyvalue:null, showAlternate?aMskeyvalue:null);
        if(aMskeyvalue != null && pwdMskey == 0){
            String fault = "User '" + aMskeyvalue + "' not found.";            
            throw new IdmException(2, fault);            
        }
        ArrayList questions = new ArrayList();
        HashSet authqs = ids.getAuthQIDs();
        Iterator iter = authqs.iterator();
        while(iter.hasNext()){
            Integer attrid = (Integer)iter.next();
            Attribute attr = getAttribute(aLocale, attrid, -1, -1, entrytype);
            attr.setConfirmInput(false);
            if(pwdMskey > 0){
                AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale, 0, pwdMskey, new Integer[]{attrid});
                if(vals.length == 1 && vals[0].getValue() != null && vals[0].getValue().length() > 0){
                    questions.add(attr);                        
                }
            }
            else{
                questions.add(attr);
            }
        }
        int maxQuestionsToShow = ids.getAuthQParam1();
        int requiredAnswers = ids.getAuthQParam2();
        int maintainedQuestions = questions.size();
        Random rand = new SecureRandom();
        if(pwdMskey > 0){
            while(questions.size() > maxQuestionsToShow && questions.size() > 0){
                questions.remove(Math.round(rand.nextFloat() * (questions.size() - 1)));
            }
            if(questions.size() < requiredAnswers){
                String fault = "Password reset for user '" + aMskeyvalue + "' will not be possible due to configuration errors.";
                fault += " No of answers required: " + requiredAnswers + 
                ", No of questions to show: " + maxQuestionsToShow + 
                ", No of maintained questions: " + maintainedQuestions;
                throw new IdmException(2, fault);            
            }
        }
        attributes.addAll(questions);
        String finalStep = IDMResourceAccessor.getMessageResources().getMessageText(loc, "PwdResetFinalStep");
        Attribute pwdResetStep = createBreak(4, finalStep);
        pwdResetStep.setName("PWDRESET_STEP");
        attributes.add(pwdResetStep);
        if(!StringUtil.isEmpty(ids.getStep3Desc())){
            String lbl = IDStoreUtil.getLanguageTranslation(aLocale, ids.getStep3Desc());
            attributes.add(createBreak(1, lbl));
        }
        int pwdgen = ids.getAuthQPwdGenMethod();
        if(pwdgen == 1){
            int mxpwdid = ids.getAttrID("MX_PASSWORD");
            Attribute pwd = getAttribute(aLocale, mxpwdid, -1, -1, entrytype);
            pwd.setMandatory(true);
            attributes.add(pwd);
        }
        return (Attribute[]) attributes.toArray(new Attribute[attributes.size()]);
    }

    private static Attribute createBreak(int aBreakType, String aDisplay) {
        Attribute attr = new Attribute();
        attr.setID(0);
        attr.setBreakType(aBreakType);
        attr.setBreakCaption(aDisplay);
        return attr;
    }

    public static ArrayList handleNextStep(String aLocale, HashMap stepProperties) throws IdmException {
        Integer taskid = (Integer) stepProperties.get("TASK");
        // if not the password reset task, return no new keys
        if(taskid.intValue() != -2){
            return new ArrayList();
        }

        String stepName = (String) stepProperties.get("STEP");
        if(StringUtil.isEmpty(stepName)){
            String fault = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "PwdResetFailed");
            throw new IdmException(2, fault);
        }
        try{
            boolean identify_step_ok = false;
            boolean q_step_ok = false;
            ArrayList returnkeys = new ArrayList();
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            HashSet qattrs = ids.getAuthQIDs();     
            int stepindex = -1;
            boolean questionstep=false;
            int numAnswered = 0;
            int numConfigured = 0;
            Attribute[] schema = getPwdResetTaskSchema(aLocale);
            HashMap schemaMap = new HashMap();
            for (int i = 0; i < schema.length; i++) {
                Attribute attribute = schema[i];
                if(attribute.getBreakType() == 0){
                    schemaMap.put(new Integer(attribute.getID()), attribute);    
                }
            }
            
            ArrayList attributeidsInThisStep = new ArrayList();
            int qrequired = ids.getAuthQParam2();
            int mskey = 0;
            boolean maxAttemptsReached = false;
            int mskeyval_id = ids.getAttrID("MSKEYVALUE");
            int alternate_id = ids.getAuthQAlternateAttrid();
            for (int i = 0; i < schema.length; i++) {
                Attribute attribute = schema[i];
                int attrid = attribute.getID();
                    if(attribute.getBreakType() == 4){
                        if(questionstep){
                            if(numAnswered < qrequired){
                                break;
                            }
                            int ok = 0;
                            Iterator iter = attributeidsInThisStep.iterator();
                            while(iter.hasNext()){
                                Integer attr = (Integer)iter.next();
                                String answer = (String) stepProperties.get(attr);
                                if(StringUtil.isEmpty(answer)){
                                    continue;
                                }
                                ok |= validatePasswordResponse(aLocale, mskey, attr.intValue(), answer) ? 2 : 1;
                                returnkeys.add(new KeyValuePair(attr.toString(), "1"));
                            }
                            if((ok & 1) == 1 || ok == 0){
                                q_step_ok = false;
                                break;
                            }
                            else if(ok == 2){
                                q_step_ok = true;
                            }
                        }
                        else if(stepindex == 0){
                            String mskeyval = (String) stepProperties.get(new Integer(mskeyval_id));
                            String alternate = (String) stepProperties.get(new Integer(alternate_id));
                            mskey = getPwdResetMskey(aLocale, mskeyval, alternate);
                            identify_step_ok = (mskey > 0);
                            if(identify_step_ok){
                                int fails = getFailedAttempts(aLocale, 0, mskey);
                                int maxfails = ids.getMaxLoginAttempts();
                                if(fails > maxfails){
                                    identify_step_ok = false;
                                    mskey = 0;
                                    maxAttemptsReached = true;
                                }
                            }
                        }
                        else{
                            if(numConfigured != numAnswered){
                                break;
                            }
                        }
                        attributeidsInThisStep.clear();
                        stepindex = i;
                        numAnswered = 0;
                        numConfigured = 0;
                        questionstep=false;
                    }
                    else if(attribute.getBreakType() == 0){
                        attributeidsInThisStep.add(new Integer(attrid));
                        numConfigured++;
                        if(qattrs.contains(new Integer(attrid))){
                            questionstep = true;
                        }
                        String val = (String) stepProperties.get(new Integer(attribute.getID()));
                        if(!StringUtil.isEmpty(val)){
                            numAnswered++;
                        }
                    }
                }
            if(questionstep){
                if(numAnswered <= 0 && !stepName.equalsIgnoreCase("VERIFY_STEP")){
                    if(mskey > 0){
                        increaseFailedTask(aLocale, 0, mskey);
                    }
                    ArrayList chooseFrom = new ArrayList();
                    if(mskey > 0){
                        chooseFrom.addAll(Arrays.asList(listAnsweredQuestions(aLocale, 0, mskey, qattrs)));
                        if(chooseFrom.size() < ids.getAuthQParam1()){
                            mskey = 0;
                            chooseFrom.clear();
                            chooseFrom.addAll(qattrs);
                        }
                    }
                    else{
                        chooseFrom.addAll(qattrs);
                    }
                    Random rand = new SecureRandom();
                    for (int i = 0; i < ids.getAuthQParam1(); i++) {
                        int idx = rand.nextInt(chooseFrom.size());
                        Integer attr_to_enable = (Integer) chooseFrom.remove(idx);
                        returnkeys.add(new KeyValuePair(attr_to_enable.toString(), new Integer(1).toString()));
                    }
                    return returnkeys;
                }
                String wrongAnswer = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "PwdResetFailed");
                runPwdResetFailedTask(aLocale, 0, mskey);
                throw new IdmException(2, wrongAnswer);
            }
            Iterator iter = attributeidsInThisStep.iterator();
            while(iter.hasNext()){
                Integer attribute = (Integer)iter.next();
                Attribute attr = (Attribute)schemaMap.get(attribute);
                int attrProps = 1;
                if(attr != null){
                    attrProps |= attr.getMandatory() ? 4 : 0;
                }
                returnkeys.add(new KeyValuePair(attribute.toString(), attrProps+""));
            }
            return returnkeys;
        }
        catch(IdmException e){
            mTracer.traceThrowableT(500, "Password reset failed", e);
            throw(e);
        }
    }

    private static boolean validatePasswordResponse(String aLocale, int aMskey, int aAttrID, String aAnswer) {
        String answerHashed= "";
        try{
            answerHashed = StringUtil.hashString(aAnswer.toUpperCase());
        }
        catch(Exception e){
            return false;
        }
        if(answerHashed.startsWith("{SSHA}")){
            try{
                Integer[] attrs = new Integer[1];
                attrs[0] = new Integer(aAttrID);
                AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale, 0, aMskey, attrs);
                String pwdInStore = vals[0].getValue();
                SHAUtil h = new SHAUtil(aAnswer.toUpperCase());
                return h.checkHash(pwdInStore);                
            }
            catch(Exception e){
                return false;
            }
        }
        else{
            return EntryUtil.compare(aLocale, aMskey, aAttrID, answerHashed);
        }
    }

    private static Integer[] listAnsweredQuestions(String aLocale, int aAdminmskey, int aMskey, HashSet aListOfAttrs) throws IdmException{
        HashSet attridWithValues = new HashSet();
        SAP_ITSAM_IDM_AttributeValue[] values = EntryUtil.getValueOfUser(
                aLocale, 
                aAdminmskey, 
                aMskey, 
                (Integer[]) aListOfAttrs.toArray(new Integer[aListOfAttrs.size()]));
        for (int i = 0; i < values.length; i++) {
            SAP_ITSAM_IDM_AttributeValue value = values[i];
            attridWithValues.add(new Integer(value.getAttributeID()));            
        }
        return (Integer[]) attridWithValues.toArray(new Integer[attridWithValues.size()]);
    }

    private static void increaseFailedTask(String aLocale, int aAdminUser, int aMskey) throws IdmException{
        int currentfailed = getFailedAttempts(aLocale, aAdminUser, aMskey);
        currentfailed++;
        setFailedRecover(aLocale, aAdminUser, aMskey, currentfailed);
    }

}
