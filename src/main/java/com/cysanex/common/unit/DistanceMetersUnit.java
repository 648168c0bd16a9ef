/*
 * Holds a selected meters-or-feet unit, starting at METERS, and converts a meter value into either
 * unit, leaving it unchanged for METERS.
 */
package com.cysanex.common.unit;

/**
 * Encapsulates the conversions between 2 different units (meters and feet).
 *
 */
public class DistanceMetersUnit implements IUnit {
	public enum DistanceMetersUnitEnum {
		METERS,
		FEET,
	}

	private DistanceMetersUnitEnum value;

	public static final int getDefaultOrdinal() {
		return 0;
	}

	public DistanceMetersUnit() {
		value = DistanceMetersUnitEnum.METERS;
	}

	public DistanceMetersUnitEnum getValue() {
		return value;
	}

	public void setValue(final DistanceMetersUnitEnum value) {
		this.value = value;
	}

	public static final double convertMetersTo(double value, final DistanceMetersUnitEnum unitEnum) {
		switch (unitEnum) {
		case METERS :
			break;
		// For example, 10 m gives 32.808 ft.
		case FEET: value = value * 3.2808; break;
		default: value = -1;
		}
		return value;
	}

}
