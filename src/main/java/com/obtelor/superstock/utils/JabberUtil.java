package com.obtelor.superstock.utils;

public final class JabberUtil {
	/**
	 * String jid转String user
	 * 
	 * @param jid
	 */
	public static String toUser(String jid) {
		// Keeps the text before the first "@". Input without one comes back unchanged.
		return jid.contains("@") ? jid.substring(0, jid.indexOf("@")) : jid;
	}

	/**
	 * String user转String jid
	 * 
	 * @param user
	 */
	public static String toJid(String user) {
		return user + "@im.chat-host.example";
	}

	/**
	 * String userId转String username
	 * 
	 * @param userId
	 */
	public static String toUsername(String userId) {
		return "jabber" + userId;
	}

	/**
	 * String Jabber 帐号转String userId
	 * 
	 * @param username
	 */
	public static String toUid(String username) {
		// Undoes toUsername for its output: "jabber42" gives "42".
		return username.contains("jabber") ? username.substring("jabber".length()) : username;
	}
}
