package com.melredor.sdk.verify;

/**
 * The back end's answer to a login: the user, the access token, and the age (-1 when unknown).
 */
public class MelreDorToken {
	private final boolean suc;
	private final String userID;
	private final String token;
	/**
	 * The age is -1 when unknown, and MLSDK treats any negative age as unknown.
	 */
	private final int age;

	public MelreDorToken(boolean suc, String userID, String token, int age) {
		this.suc = suc;
		this.userID = userID;
		this.token = token;
		this.age = age;
	}

	public boolean isSuc() {
		return suc;
	}

	public String getUserID() {
		return userID;
	}

	public String getToken() {
		return token;
	}

	public int getAge() {
		return age;
	}
}
