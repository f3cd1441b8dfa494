/*
 * One type row: an integer code t and its name.
 */
package com.oblevel.credit.model.entity;

public class DataTypes {
	public int t;
	public String tname;

	public DataTypes() {

	}

	public DataTypes(int t, String tname) {
		this.t = t;
		this.tname = tname;
	}
}
