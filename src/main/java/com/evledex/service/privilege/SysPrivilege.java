/*
 * Looks up the privilege table by class and method name. A matching row both grants the call and
 * carries the jar name. getInstance returns a new object each time, and every lookup queries the
 * database again through DatabaseHelper's DAO.
 */
package com.evledex.service.privilege;

import android.content.Context;

import com.evledex.common.db.DatabaseHelper;
import com.evledex.entity.dbtable.TblPrivilege;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * Which model methods a request may call, from the privilege table.
 */
public class SysPrivilege {

	private final Context context;

	private SysPrivilege(Context context) {
		this.context = context;
	}

	public static SysPrivilege getInstance(Context context) {
		return new SysPrivilege(context);
	}

	public boolean hasPrivilege(String className, String method) throws SQLException {
		return find(className, method) != null;
	}

	/**
	 * The plugin jar of this class and method, empty for a built-in class.
	 */
	public String getJarName(String className, String method) throws SQLException {
		TblPrivilege privilege = find(className, method);
		// Returns null when no row matches, so null here means no privilege rather than a built-in
		// class.
		return privilege == null ? null : privilege.getJarName();
	}

	private TblPrivilege find(String className, String method) throws SQLException {
		Dao<TblPrivilege, Integer> dao = DatabaseHelper.getHelper(context).getDao(TblPrivilege.class);
		// SelectArg binds both names as query arguments instead of writing them into the SQL text.
		// If several rows match, only the first one returned is used.
		return dao.queryBuilder().where().eq("className", new SelectArg(className)).and()
				.eq("method", new SelectArg(method)).queryForFirst();
	}
}
