/*
 * Holds a selected centimeters-or-inches unit, starting at CENTIMETERS (ordinal 0), and converts a
 * centimeter value into either unit, passing it through unchanged for CENTIMETERS.
 */
package com.cysanex.common.unit;

/**
 * Encapsulates the conversions between 2 different units (centimeters and inches).
 *
 */
public class DistanceCentimetersUnit implements IUnit {
	public enum DistanceCentimetersUnitEnum {
		CENTIMETERS,
		INCHES,
	}

	private DistanceCentimetersUnitEnum value;

	public static final int getDefaultOrdinal() {
		return 0;
	}

	public DistanceCentimetersUnit() {
		value = DistanceCentimetersUnitEnum.CENTIMETERS;
	}

	public DistanceCentimetersUnitEnum getValue() {
		return value;
	}

	public void setValue(final DistanceCentimetersUnitEnum value) {
		this.value = value;
	}

	public static final double convertCentimetersTo(double value, final DistanceCentimetersUnitEnum unitEnum) {
		switch (unitEnum) {
		case CENTIMETERS :
			break;
		// For example, 10 cm gives about 3.937 in.
		case INCHES: value = value * 0.393700787; break;
		// The two constants never reach this case, and a null unitEnum throws NullPointerException
		// at the switch.
		default: value = -1;
		}
		return value;
	}

}
