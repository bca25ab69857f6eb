/*
 * URL-encodes the name as UTF-8, so "a/b c" becomes "a%2Fb+c"; if encoding fails, the name is
 * returned unchanged.
 */
package com.tendcloud.tenddata.game;

import java.net.URLEncoder;

/**
 * Turns an id into a string safe for a preferences file name (no path separator).
 */
public final class NameUtil {

	private NameUtil() {
	}

	public static String encode(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (Exception e) {
			return name;
		}
	}
}
