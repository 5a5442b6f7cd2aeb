/*
 * Bundles a file size, file name and Command into one Serializable message; the constructor only
 * stores them.
 */
package com.sap.idm.learning.implementations;

import java.io.Serializable;

public class Request implements Serializable{

	/**
	 * Fixed serialization id, so differing values cannot deserialize each other's Requests.
	 */
	private static final long serialVersionUID = -322584219556446875L;
	private long fileSize;
	private String fileName;
	private Command command;
	
	public Request(long fileSize, String fileName, Command command) {
		this.fileSize = fileSize;
		this.fileName = fileName;
		this.command = command;
	}
}
