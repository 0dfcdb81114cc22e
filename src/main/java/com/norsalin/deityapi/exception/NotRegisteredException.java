package com.norsalin.deityapi.exception;

/**
 * Thrown when a username has no row in deity_players.
 */
public class NotRegisteredException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotRegisteredException(String username) {
		// The message reads, for example, "Bob is not registered".
		super(username + " is not registered");
	}
}
