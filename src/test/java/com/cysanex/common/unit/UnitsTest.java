/*
 * Plain JUnit checks of the static conversions in the unit classes, of the Beaufort scale in
 * SpeedUnit, and of the formatting helpers in UtilsConversion. Each expected value is a worked
 * number with its tolerance, so every assertion also shows the factor or rounding rule that the
 * code applies.
 */
package com.cysanex.common.unit;

import static org.junit.Assert.assertEquals;

import com.cysanex.common.unit.DistanceCentimetersUnit.DistanceCentimetersUnitEnum;
import com.cysanex.common.unit.DistanceKilometersUnit.DistanceKilometersUnitEnum;
import com.cysanex.common.unit.DistanceMetersUnit.DistanceMetersUnitEnum;
import com.cysanex.common.unit.DistanceMillimetersUnit.DistanceMillimetersUnitEnum;
import com.cysanex.common.unit.SpeedUnit.SpeedUnitEnum;
import com.cysanex.common.unit.TemperatureUnit.TemperatureUnitEnum;

import org.junit.Test;

public class UnitsTest {

	@Test
	public void conversions() {
		// 10 km gives exactly 6.2 miles, a factor of 0.62, while 10 miles gives 16.09344 km at
		// 1.609344. The two directions are not exact inverses.
		assertEquals(6.2, DistanceKilometersUnit.convertKilometersTo(10, DistanceKilometersUnitEnum.MILES), 1e-9);
		assertEquals(16.09344, DistanceKilometersUnit.convertMilesTo(10, DistanceKilometersUnitEnum.KILOMETERS), 1e-9);
		// convertToX takes the source unit and convertXTo takes the target. For the same pair of
		// units they use the same factors as above.
		assertEquals(6.2, DistanceKilometersUnit.convertToMiles(10, DistanceKilometersUnitEnum.KILOMETERS), 1e-9);
		assertEquals(16.09344, DistanceKilometersUnit.convertToKilometers(10, DistanceKilometersUnitEnum.MILES), 1e-9);
		// 10 m gives 32.808 ft, a factor of 3.2808, held to 1e-9.
		assertEquals(32.808, DistanceMetersUnit.convertMetersTo(10, DistanceMetersUnitEnum.FEET), 1e-9);
		// Looser tolerances here: 10 cm is about 3.937 in, and 25.4 mm is about 1 in.
		assertEquals(3.937, DistanceCentimetersUnit.convertCentimetersTo(10, DistanceCentimetersUnitEnum.INCHES), 1e-3);
		assertEquals(1.0, DistanceMillimetersUnit.convertMillimetersTo(25.4, DistanceMillimetersUnitEnum.INCHES), 1e-3);
		// F = C × 9/5 + 32: 20 °C gives 68 °F, and -40 is where both scales meet.
		assertEquals(68, TemperatureUnit.convertCelsiusTo(20, TemperatureUnitEnum.FARHENHEIT), 1e-9);
		assertEquals(-40, TemperatureUnit.convertCelsiusTo(-40, TemperatureUnitEnum.FARHENHEIT), 1e-9);
		// 100 km/h is about 54 knots and about 27.78 m/s (100 / 3.6). 100 mph is 160.93 km/h, and
		// 10 knots is exactly 18.52 km/h at 1.852 km/h per knot.
		assertEquals(54.0, SpeedUnit.convertKphTo(100, SpeedUnitEnum.KNOTS), 0.01);
		assertEquals(27.78, SpeedUnit.convertKphTo(100, SpeedUnitEnum.METERS_PER_SECOND), 0.01);
		assertEquals(160.93, SpeedUnit.convertMphTo(100, SpeedUnitEnum.KILOMETERS_PER_HOUR), 0.01);
		assertEquals(18.52, SpeedUnit.convertKnotsTo(10, SpeedUnitEnum.KILOMETERS_PER_HOUR), 1e-9);
	}

	@Test
	public void beaufortScales() {
		// Each bound is the lowest speed of the next force.
		assertEquals(3, SpeedUnit.convertKphTo(19.9, SpeedUnitEnum.BEAUFORT), 0);
		assertEquals(4, SpeedUnit.convertKphTo(20, SpeedUnitEnum.BEAUFORT), 0);
		assertEquals(17, SpeedUnit.convertKphTo(201, SpeedUnitEnum.BEAUFORT), 0);
		// On the mph scale, the bound between forces 3 and 4 is 13.
		assertEquals(3, SpeedUnit.convertMphTo(12.9, SpeedUnitEnum.BEAUFORT), 0);
		assertEquals(4, SpeedUnit.convertMphTo(13, SpeedUnitEnum.BEAUFORT), 0);
		assertEquals(17, SpeedUnit.convertKnotsTo(109, SpeedUnitEnum.BEAUFORT), 0);
		// The minimum knots of forces 0 to 15 lie on the knots scale's own bounds.
		for (int force = 0; force <= 15; force++) {
			// A round trip from force to minimum knots and back gives the same force only if the
			// two knots tables agree at every bound.
			assertEquals(force, SpeedUnit.convertKnotsTo(SpeedUnit.convertBeaufortToMinimumKnots(force), SpeedUnitEnum.BEAUFORT), 0);
		}
		// A fractional force of 4.9 gets the minimum of force 4, which is 10.5 knots, so the force
		// is rounded down. Force 17 starts at 109 knots, matching the knots check above.
		assertEquals(10.5, SpeedUnit.convertBeaufortToMinimumKnots(4.9), 0);
		assertEquals(109, SpeedUnit.convertBeaufortToMinimumKnots(17), 0);
	}

	@Test
	public void rounding() {
		// null gives an empty string. A value that rounds to 0, such as 0.4, is also hidden, while
		// 0.5 rounds up to 1.
		assertEquals("", UtilsConversion.getRoundedValueWithoutZero(null));
		assertEquals("", UtilsConversion.getRoundedValueWithoutZero(0.4));
		assertEquals("1", UtilsConversion.getRoundedValueWithoutZero(0.5));
		// The one-digit form hides 0.04, which rounds to 0.0, and turns 2.46 into 2.5.
		assertEquals("", UtilsConversion.getRoundedValueOneDigitWithoutZero(0.04));
		assertEquals("2.5", UtilsConversion.getRoundedValueOneDigitWithoutZero(2.46));
		// -2.6 rounds to -3. The cast selects the Double overload for the null case.
		assertEquals("-3", UtilsConversion.getRoundedValue(-2.6));
		assertEquals("", UtilsConversion.getRoundedValue((Double) null));
		// The plain one-digit form keeps a trailing .0. The String overload parses its input and
		// gives an empty string for text that is not a number.
		assertEquals("3.0", UtilsConversion.getRoundedValueOneDigit(3.0));
		assertEquals("3.1", UtilsConversion.getRoundedValueOneDigit("3.14159"));
		assertEquals("", UtilsConversion.getRoundedValueOneDigit("n/a"));
		// The NoPointZero form drops a .0 result, so 3.04 gives 3 and 9.96 rounds up to 10.
		assertEquals("3", UtilsConversion.getRoundedValueOneDigitNoPointZero(3.04));
		assertEquals("10", UtilsConversion.getRoundedValueOneDigitNoPointZero(9.96));
		assertEquals("1.01", UtilsConversion.getRoundedValueTwoDigits(1.006));
		// Pads to two characters with a leading zero. 10 and -1 already have two characters and
		// come back unchanged.
		assertEquals("07", UtilsConversion.getIntTwoDigits(7));
		assertEquals("10", UtilsConversion.getIntTwoDigits(10));
		assertEquals("-1", UtilsConversion.getIntTwoDigits(-1));
	}
}
