/*
 * Holds a user name and password as plain strings.
 */
package com.oblevel.credit.model.entity;

public class User {
	public String uname;
	public String upwd;
}
