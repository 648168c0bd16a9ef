/*
 * Checks how UnitSettings picks display units. Before anything is stored, speed is in mph and the
 * other units take their first entry. setLocalUnits(false) applies units from the default Locale
 * only while none are stored, and setLocalUnits(true) overwrites them from the Locale. setUnits
 * stores explicit indexes. Each legend is read from a short-entry string array at the chosen
 * index. The test changes the default Locale, so the step after it restores the Locale captured
 * when the test instance was built.
 */
package com.cysanex.common.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.cysanex.common.R;
import com.cysanex.common.unit.DistanceKilometersUnit.DistanceKilometersUnitEnum;
import com.cysanex.common.unit.SpeedUnit.SpeedUnitEnum;
import com.cysanex.common.unit.TemperatureUnit.TemperatureUnitEnum;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {

	/**
	 * Captured when the instance is built, before any call to Locale.setDefault.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void unitsFollowTheCountryUntilSet() {
		Context context = RuntimeEnvironment.getApplication();
		Resources resources = context.getResources();
		UnitSettings settings = new UnitSettings(context);

		// Nothing stored: speed in mph, the rest in the first (metric) unit.
		assertEquals(SpeedUnitEnum.MILES_PER_HOUR, settings.getSpeedUnitEnum());
		// Index 3 of the speed short entries is the legend that goes with MILES_PER_HOUR.
		assertEquals(resources.getStringArray(R.array.settings_speed_unit_short_entries)[3], settings.getSpeedUnitLegend());
		assertEquals(resources.getStringArray(R.array.settings_distance_kilometers_unit_short_entries)[0],
				settings.getDistanceKmUnitLegend());

		Locale.setDefault(Locale.US);
		// isMetricUsed reads the default Locale each time, so it follows setDefault at once.
		assertFalse(UnitSettings.isMetricUsed());
		// Nothing is stored yet, so even false applies the US units: Fahrenheit, miles, and 1 for
		// millimetres.
		settings.setLocalUnits(false);
		assertEquals(TemperatureUnitEnum.FARHENHEIT, settings.getTemperatureUnitEnum());
		assertEquals(DistanceKilometersUnitEnum.MILES, settings.getDistanceKmUnitEnum());
		assertEquals(1, settings.getDistanceMmUnit());
		assertEquals(resources.getStringArray(R.array.settings_temperature_unit_short_entries)[1],
				settings.getTemperatureUnitLegend());

		// Once stored, the country no longer counts unless forced.
		Locale.setDefault(Locale.FRANCE);
		assertTrue(UnitSettings.isMetricUsed());
		// The previous call stored units, so false leaves Fahrenheit in place despite a metric
		// locale.
		settings.setLocalUnits(false);
		assertEquals(TemperatureUnitEnum.FARHENHEIT, settings.getTemperatureUnitEnum());
		settings.setLocalUnits(true);
		assertEquals(TemperatureUnitEnum.CELCIUS, settings.getTemperatureUnitEnum());
		assertEquals(SpeedUnitEnum.KILOMETERS_PER_HOUR, settings.getSpeedUnitEnum());

		Locale.setDefault(Locale.UK);
		// The UK counts as not metric here. Forced local units for it mix mph for speed with
		// kilometres for distance.
		assertFalse(UnitSettings.isMetricUsed());
		settings.setLocalUnits(true);
		assertEquals(SpeedUnitEnum.MILES_PER_HOUR, settings.getSpeedUnitEnum());
		assertEquals(DistanceKilometersUnitEnum.KILOMETERS, settings.getDistanceKmUnitEnum());

		// The six indexes are stored as given, and the getters read them back without looking at
		// the Locale.
		settings.setUnits(1, 1, 1, 0, 4, 0);
		assertEquals(SpeedUnitEnum.METERS_PER_SECOND, settings.getSpeedUnitEnum());
		assertEquals(resources.getStringArray(R.array.settings_distance_meters_unit_short_entries)[1],
				settings.getDistanceMUnitLegend());
		assertEquals(1, settings.getDistanceCmUnit());
	}
}
