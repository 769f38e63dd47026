package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states (sign-in service): only the states the
 * stand-in Session passes through.
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
}
