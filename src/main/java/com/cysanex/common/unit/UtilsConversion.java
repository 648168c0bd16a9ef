/*
 * Formats nullable numbers as rounded strings with zero, one or two decimals, using Math.round,
 * which rounds halves up. Null input and unparseable text give an empty string. The WithoutZero
 * variants also give an empty string for values that round to zero.
 */
package com.cysanex.common.unit;

public class UtilsConversion {

	public static final String getRoundedValueWithoutZero(final Double value) {
		// Both zero checks are needed: 0.4 passes this one but rounds to 0 below, and still gives
		// an empty string.
		if(value == null || value == 0) {
			return "";
		}
		final long roundedValue = Math.round(value);
		if(roundedValue == 0) {
			return "";
		}
		return String.valueOf(roundedValue);
	}

	public static final String getRoundedValueOneDigitWithoutZero(final Double value) {
		if(value == null || value == 0) {
			return "";
		}
		// Scaling by 10 keeps one decimal: 2.46 becomes 24.6, rounds to 25, and divides back to
		// 2.5.
		final double roundedValue = Math.round(value * 10.0) / 10.0;
		if(roundedValue == 0) {
			return "";
		}
		return String.valueOf(roundedValue);
	}

	public static final String getRoundedValue(final Double value) {
		if(value == null) {
			return "";
		}
		final long roundedValue = Math.round(value);
		return String.valueOf(roundedValue);
	}

	/**
	 * Parses the text and hands it to the Double overload, turning a NumberFormatException into an
	 * empty string.
	 */
	public static final String getRoundedValueOneDigit(final String value) {
		try {
			final Double translatedValue = Double.valueOf(value);
			return getRoundedValueOneDigit(translatedValue);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static final String getRoundedValueTwoDigits(final String value) {
		try {
			final Double translatedValue = Double.valueOf(value);
			return getRoundedValueTwoDigits(translatedValue);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static final String getRoundedValueOneDigit(final Double value) {
		if(value == null) {
			return "";
		}
		final double roundedValue = Math.round(value * 10.0) / 10.0;
		return String.valueOf(roundedValue);
	}

	public static final String getRoundedValueOneDigitNoPointZero(final Double value) {
		if(value == null) {
			return "";
		}

		final double roundedValue = Math.round(value * 10.0) / 10.0;
		String s = Double.toString(roundedValue);
		
		// remove ".0" if present
		int size = s.length();
		// A rounded whole number prints as, for example, 3.0, so dropping the last two characters
		// gives 3. A value like 2.5 ends in 5 and is kept as it is.
		if(s.charAt(size - 1) == '0') {
			s = s.substring(0, size - 2);
		}
		
		return s;
	}
	
	public static final String getRoundedValueTwoDigits(final Double value) {
		if(value == null) {
			return "";
		}
		final double roundedValue = Math.round(value * 100.0) / 100.0;
		return String.valueOf(roundedValue);
	}

	public static final String getIntTwoDigits(int val) {
		// For example, 7 gives 07, while negatives and values of 10 or more are returned
		// unchanged.
		if (val >= 0 && val <= 9) return "0" + Integer.toString(val);
		else return Integer.toString(val);
	}


}
