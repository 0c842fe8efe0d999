/*
 * Holds the role fields the game sets and turns them into a map of role data.
 */
package com.melredor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's role, as the game submits it.
 */
public class MLUserExtraData {
	private String roleId;
	private String roleName;
	private String serverId;
	private String serverName;

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public Map<String, String> getMapUserExtraData() {
		// A new map is built on each call; fields never set go in as null values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("roleId", roleId);
		map.put("roleName", roleName);
		map.put("serverId", serverId);
		map.put("serverName", serverName);
		return map;
	}
}
