/*
 * Holds a selected Celsius-or-Fahrenheit unit, starting at CELCIUS, converts a Celsius value into
 * either unit and offers degree-sign labels for both.
 */
package com.cysanex.common.unit;

/**
 * Encapsulates the conversions between 2 different units (Celcius and Farhenheit).
 *
 */
public class TemperatureUnit implements IUnit {

	public enum TemperatureUnitEnum {
		CELCIUS,
		FARHENHEIT,
	}

	/**
	 * Both label arrays follow the TemperatureUnitEnum order: index 0 is CELCIUS and index 1 is
	 * FARHENHEIT.
	 */
	public static final String[] TEMPERATURE_SHORT = new String[] {"\u00B0C", "\u00B0F"};

	public static final String[] TEMPERATURE_LONG =
		new String[] {"\u00B0C", "\u00B0F"};

	private TemperatureUnitEnum value;

	public static final int getDefaultOrdinal() {
		return 0;
	}

	public TemperatureUnit() {
		value = TemperatureUnitEnum.CELCIUS;
	}

	public TemperatureUnitEnum getValue() {
		return value;
	}

	public void setValue(final TemperatureUnitEnum value) {
		this.value = value;
	}

	public static final double convertCelsiusTo(double value, final TemperatureUnitEnum unitEnum) {
		switch (unitEnum) {
		case CELCIUS :
			break;
		// For example, 100 degrees Celsius gives 212.0 and -40 gives -40.0.
		case FARHENHEIT: value = ((9.0*value) / 5.0) + 32.0; break;
		default: value = -1;
		}
		return value;
	}

}
