/*
 * Holds a selected kilometers-or-miles unit, starting at KILOMETERS, and offers four static
 * converters between the two units. The methods named ...To take the target unit, while the
 * convertTo... methods take the unit the value is already in. Each returns the value unchanged
 * when the two units match.
 */
package com.cysanex.common.unit;

/**
 * Encapsulates the conversions between 2 different units (kilometers and miles).
 *
 */
public class DistanceKilometersUnit implements IUnit {
	public enum DistanceKilometersUnitEnum {
		KILOMETERS,
		MILES,
	}

	private DistanceKilometersUnitEnum value;

	public static final int getDefaultOrdinal() {
		return 0;
	}

	public DistanceKilometersUnit() {
		value = DistanceKilometersUnitEnum.KILOMETERS;
	}

	public DistanceKilometersUnitEnum getValue() {
		return value;
	}

	public void setValue(final DistanceKilometersUnitEnum value) {
		this.value = value;
	}

	public static final double convertKilometersTo(double value, final DistanceKilometersUnitEnum unitEnum) {
		switch (unitEnum) {
		case KILOMETERS :
			break;
		// Uses the rounded factor 0.62, so 100 km gives 62.0 mi.
		case MILES: value = value * 0.62; break;
		default: value = -1;
		}
		return value;
	}

	public static final double convertMilesTo(double value, final DistanceKilometersUnitEnum unitEnum) {
		switch (unitEnum) {
		case MILES :
			break;
		case KILOMETERS: value = value * 1.609344; break;
		default: value = -1;
		}
		return value;
	}

	/**
	 * Here unitEnum is the source unit: KILOMETERS scales the value by 0.62 and MILES passes it
	 * through.
	 */
	public static final double convertToMiles(double value, final DistanceKilometersUnitEnum unitEnum) {
		switch (unitEnum) {
		case MILES :
			break;
		case KILOMETERS: value = value * 0.62; break;
		default: value = -1;
		}
		return value;
	}

	public static final double convertToKilometers(double value, final DistanceKilometersUnitEnum unitEnum) {
		switch (unitEnum) {
		case KILOMETERS :
			break;
		case MILES: value = value * 1.609344; break;
		default: value = -1;
		}
		return value;
	}

}
