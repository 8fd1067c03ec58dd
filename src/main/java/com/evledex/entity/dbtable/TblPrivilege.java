/*
 * ORMLite entity for tbl_privilege. DatabaseHelper seeds it when it creates the database.
 */
package com.evledex.entity.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A model method that requests may call; jarName names its plugin jar, empty for a built-in
 * class.
 */
@DatabaseTable(tableName = "tbl_privilege")
public class TblPrivilege {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Together with method, this makes each class and method pair appear at most once; jarName is
	 * not part of the combination.
	 */
	@DatabaseField(uniqueCombo = true)
	private String className;
	@DatabaseField(uniqueCombo = true)
	private String method;
	@DatabaseField
	private String jarName;

	/**
	 * ORMLite needs a no-argument constructor to build the objects for rows it reads.
	 */
	TblPrivilege() {
	}

	public TblPrivilege(String className, String method, String jarName) {
		this.className = className;
		this.method = method;
		this.jarName = jarName;
	}

	public String getJarName() {
		return jarName;
	}
}
