package com.ralrotia.bean;

/**
 * A saved account: its name, password and the alias shown in place of the name when set.
 */
public class UserInfo {

	private String uname;
	private String upwd;
	private String alias;

	/**
	 * Values are stored as given; none is checked.
	 */
	public UserInfo(String uname, String upwd, String alias) {
		this.uname = uname;
		this.upwd = upwd;
		this.alias = alias;
	}

	public String getUname() {
		return uname;
	}

	public String getUpwd() {
		return upwd;
	}

	public String getAlias() {
		return alias;
	}
}
