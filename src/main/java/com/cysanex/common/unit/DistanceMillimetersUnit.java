/*
 * Holds a selected millimeters-or-inches unit, starting at MILLIMETERS, and converts a millimeter
 * value into either unit, leaving it unchanged for MILLIMETERS.
 */
package com.cysanex.common.unit;

/**
 * Encapsulates the conversions between 2 different units (millimeters and inches).
 *
 */
public class DistanceMillimetersUnit implements IUnit {
	public enum DistanceMillimetersUnitEnum {
		MILLIMETERS,
		INCHES,
	}

	private DistanceMillimetersUnitEnum value;

	public static final int getDefaultOrdinal() {
		return 0;
	}

	public DistanceMillimetersUnit() {
		value = DistanceMillimetersUnitEnum.MILLIMETERS;
	}

	public DistanceMillimetersUnitEnum getValue() {
		return value;
	}

	public void setValue(final DistanceMillimetersUnitEnum value) {
		this.value = value;
	}

	public static final double convertMillimetersTo(double value, final DistanceMillimetersUnitEnum unitEnum) {
		switch (unitEnum) {
		case MILLIMETERS :
			break;
		// This factor is one tenth of the centimeter factor, so 25.4 mm gives about 1.0 in.
		case INCHES: value = value * 0.0393700787; break;
		default: value = -1;
		}
		return value;
	}

}
