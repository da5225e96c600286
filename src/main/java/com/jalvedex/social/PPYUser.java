package com.jalvedex.social;

/**
 * A user of the social service as the game sees one.
 */
public interface PPYUser {
	String getNickname();

	int getUserID();
}
