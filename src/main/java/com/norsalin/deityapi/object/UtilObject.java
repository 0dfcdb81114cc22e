/*
 * Holds one StringUtils, created with this object and shared by callers.
 */
package com.norsalin.deityapi.object;

import com.norsalin.deityapi.utils.StringUtils;

public class UtilObject {
	private StringUtils stringUtils = new StringUtils();

	public StringUtils getStringUtils() {
		return stringUtils;
	}
}
