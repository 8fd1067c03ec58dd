/*
 * Holds a contacts file's name, path and size and turns them into a JSON string with the keys
 * filename, filepath and size. Only the name has a getter, so path and size leave the object only
 * through toJson.
 */
package com.evledex.model.contactsmanager.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exported contacts file: its volume, its name below that volume, and its size.
 */
public class ContactsFile {

	private String fileName;
	private String filePath;
	private long fileSize;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("filename", fileName);
			json.put("filepath", filePath);
			json.put("size", fileSize);
		} catch (JSONException e) {
			// JSONException is checked in org.json, so it is rethrown unchecked and callers of
			// toJson need no try block.
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
