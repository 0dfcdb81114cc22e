/*
 * Joins an array of strings with a separator through String.join.
 */
package com.norsalin.deityapi.utils;

public class StringUtils {
	public String join(String[] parts, String glue) {
		return String.join(glue, parts);
	}
}
