/*
 * Four process-wide static strings; each is null until assigned, and they have no synchronisation.
 */
package com.dallerio.android.constant;

/**
 * Server and role of the current player, set when the float view or the user centre is created.
 */
public class NetConstant {

	public static String serverId;
	public static String serverName;
	public static String roleId;
	public static String roleName;
}
