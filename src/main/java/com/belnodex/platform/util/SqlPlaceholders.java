/*
 * Builds a VALUES clause with one "?" per column, e.g. 3 gives " VALUES (?,?,?)" and 0 gives "
 * VALUES ()".
 */
package com.belnodex.platform.util;

public class SqlPlaceholders {
	public static String buildPlaceholders(int amount) {
		StringBuilder builder = new StringBuilder();
		builder.append(" VALUES (");
		for (int i = 0; i < amount; ++i) {
			builder.append("?");
			builder.append((i != (amount - 1)) ? "," : "");
		}
		builder.append(")");
		return builder.toString();
	}
}
