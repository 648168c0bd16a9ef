/*
 * Holds a selected speed unit, starting at KNOTS, and converts speeds given in km/h, mph or knots
 * into any of the five units by a fixed factor. For BEAUFORT, each converter returns a whole force
 * from 0 to 17. It finds the force by walking upper bounds in its source unit until the value
 * falls below one. convertBeaufortToMinimumKnots reverses the knots table and gives the lowest
 * knot speed of a force.
 */
package com.cysanex.common.unit;

/**
 * Encapsulates the conversions between speed units (knots, beaufort, km/h, mph and m/s).
 *
 */
public class SpeedUnit implements IUnit {
	/**
	 * UnitSettings stores these constants and indexes them by ordinal (KNOTS 0 through
	 * METERS_PER_SECOND 4), so reordering them changes what saved settings mean.
	 */
	public enum SpeedUnitEnum {
		KNOTS,
		BEAUFORT,
		KILOMETERS_PER_HOUR,
		MILES_PER_HOUR,
		METERS_PER_SECOND,
	}

	private SpeedUnitEnum value;

	/**
	 * Ordinal 0 is KNOTS, but UnitSettings falls back to 3 for speed rather than calling this.
	 */
	public static final int getDefaultOrdinal() {
		return 0;
	}

	public SpeedUnit() {
		value = SpeedUnitEnum.KNOTS;
	}

	public SpeedUnitEnum getValue() {
		return value;
	}

	public void setValue(final SpeedUnitEnum value) {
		this.value = value;
	}

	public static final double convertKphTo(double value, final SpeedUnitEnum unitEnum) {
		switch (unitEnum) {
		case KNOTS: value = value * 0.539956803;  break;
		case METERS_PER_SECOND: value = value * 0.277777778;  break;
		case KILOMETERS_PER_HOUR: break;
		case MILES_PER_HOUR: value = value * 0.621371192;  break;
		case BEAUFORT:
			// Each bound is exclusive: 5.9 km/h is force 1 and 6 km/h is force 2, negatives give
			// 0, and 201 km/h or more gives 17.
			if (value < 1) {  value = 0; }
			else if (value < 6) { value = 1; }
			else if (value < 12) { value = 2; }
			else if (value < 20) { value = 3; }
			else if (value < 29) { value = 4; }
			else if (value < 39) { value = 5; }
			else if (value < 50) { value = 6; }
			else if (value < 62) { value = 7; }
			else if (value < 75) { value = 8; }
			else if (value < 89) { value = 9; }
			else if (value < 103) { value = 10; }
			else if (value < 118) { value = 11; }
			else if (value < 133) { value = 12; }
			else if (value < 149) { value = 13; }
			else if (value < 166) { value = 14; }
			else if (value < 184) { value = 15; }
			else if (value < 201) { value = 16; }
			else { value = 17; }
			break;
		default: value = -1;
		}
		return value;
	}

	/**
	 * Uses the same scheme with mph bounds, so 10 mph gives 16.09344 km/h and force 3, since 8 <=
	 * 10 < 13.
	 */
	public static final double convertMphTo(double value, final SpeedUnitEnum unitEnum) {
		switch (unitEnum) {
		case KNOTS: value = value * 0.868976242;  break;
		case METERS_PER_SECOND: value = value * 0.44704;  break;
		case KILOMETERS_PER_HOUR: value = value * 1.609344;  break;
		case MILES_PER_HOUR: break;
		case BEAUFORT:
			if (value < 1) { value = 0; }
			else if (value < 4) { value = 1; }
			else if (value < 8) { value = 2; }
			else if (value < 13) { value = 3; }
			else if (value < 19) { value = 4; }
			else if (value < 25) { value = 5; }
			else if (value < 32) { value = 6; }
			else if (value < 39) { value = 7; }
			else if (value < 47) { value = 8; }
			else if (value < 55) { value = 9; }
			else if (value < 64) { value = 10; }
			else if (value < 73) { value = 11; }
			else if (value < 83) { value = 12; }
			else if (value < 93) { value = 13; }
			else if (value < 104) { value = 14; }
			else if (value < 115) { value = 15; }
			else if (value < 126) { value = 16; }
			else { value = 17; }
			break;
		default: value = -1;
		}
		return value;
	}

	/**
	 * The knots factors are rounded to three decimals, except 1.852, which is exact. For example,
	 * 20 knots gives 37.04 km/h, 10.28 m/s and force 5, since 16.5 <= 20 < 21.5.
	 */
	public static final double convertKnotsTo(double value, final SpeedUnitEnum unitEnum) {
		switch (unitEnum) {
		case KNOTS: break;
		case METERS_PER_SECOND: value = value * 0.514;  break;
		case KILOMETERS_PER_HOUR: value = value * 1.852;  break;
		case MILES_PER_HOUR: value = value * 1.151;  break;
		case BEAUFORT:
			if (value < 1) { value = 0; }
			else if (value < 3.5) { value = 1; }
			else if (value < 6.5) { value = 2; }
			else if (value < 10.5) { value = 3; }
			else if (value < 16.5) { value = 4; }
			else if (value < 21.5) { value = 5; }
			else if (value < 27.5) { value = 6; }
			else if (value < 33.5) { value = 7; }
			else if (value < 40.5) { value = 8; }
			else if (value < 47.5) { value = 9; }
			else if (value < 55.5) { value = 10; }
			else if (value < 63.5) { value = 11; }
			else if (value < 74.5) { value = 12; }
			else if (value < 80.5) { value = 13; }
			else if (value < 89.5) { value = 14; }
			else if (value < 100) { value = 15; }
			else if (value < 109) { value = 16; }
			else { value = 17; }
			break;
		default: value = -1;
		}
		return value;
	}

	/**
	 * Returns the lower bound of the knots band for a force, matching the bounds in
	 * convertKnotsTo. Feeding the result back through convertKnotsTo with BEAUFORT returns the
	 * same force for 0 to 17; for example, force 5 gives 16.5 knots, which maps back to 5.
	 */
	public static final double convertBeaufortToMinimumKnots(final double value) {
		double minKnots;
		// The cast truncates toward zero, so 4.9 is read as force 4 and -0.5 as force 0.
		switch((int)value) {
		case 0: minKnots = 0; break;
		case 1: minKnots = 1; break;
		case 2: minKnots = 3.5; break;
		case 3: minKnots = 6.5; break;
		case 4: minKnots = 10.5; break;
		case 5: minKnots = 16.5; break;
		case 6: minKnots = 21.5; break;
		case 7: minKnots = 27.5; break;
		case 8: minKnots = 33.5; break;
		case 9: minKnots = 40.5; break;
		case 10: minKnots = 47.5; break;
		case 11: minKnots = 55.5; break;
		case 12: minKnots = 63.5; break;
		case 13: minKnots = 74.5; break;
		case 14: minKnots = 80.5; break;
		case 16: minKnots = 100; break;
		case 17: minKnots = 109; break;
		// Force 15, and any value outside 0..17 including negatives, return 89.5.
		case 15:
		default:
			minKnots = 89.5;
		}
		return minKnots;
	}

}
