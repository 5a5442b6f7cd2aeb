package com.sap.idm.jmx;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * The SAP_ITSAM_IDM_Service MBean: exposes the attributes and operations of the
 * {@link SAP_ITSAM_IDM_Service} interface of the wrapped implementation. The data classes are
 * passed as they are, so the MBean serves clients in the same VM.
 */
public class SAP_ITSAM_IDM_ServiceWrapper extends StandardMBean {

	public SAP_ITSAM_IDM_ServiceWrapper(SAP_ITSAM_IDM_Service aImpl) throws NotCompliantMBeanException {
		super(aImpl, SAP_ITSAM_IDM_Service.class);
	}
}
