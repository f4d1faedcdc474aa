/*
 * Small generic helpers: first non-null argument, title casing, and the larger of two comparables.
 */
package app.util;

public final class GeneralUtil {

	@SafeVarargs
	public static <T> T firstNonNull(T... values) {
		for (T val : values) {
			if (val != null) {
				return val;
			}
		}
		return null;
	}

	/**
	 * Uppercases the first character and each one after a space, apostrophe, hyphen, slash or open
	 * parenthesis, and lowercases all others: "o'neil-smith" gives "O'Neil-Smith".
	 */
	public static String toTitleCase(String input) {
		StringBuilder titleCase = new StringBuilder(input.length());
		boolean nextTitleCase = true;
		for (char c : input.toCharArray()) {
			if (nextTitleCase) {
				c = Character.toUpperCase(c);
			} else {
				c = Character.toLowerCase(c);
			}
			titleCase.append(c);
			nextTitleCase = " '-/(".indexOf(c) >= 0;
		}
		return titleCase.toString();
	}

	public static <T extends Comparable<T>> T max(T a, T b) {
		if (a.compareTo(b) > 0) {
			return a;
		}
		return b;
	}

}
