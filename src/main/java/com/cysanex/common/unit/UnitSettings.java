/*
 * Keeps the user's unit choices as int ordinals in the default SharedPreferences, with one key per
 * unit family. It turns each stored ordinal into an enum constant or into a short label from a
 * string-array resource. Every getter rereads the preference and falls back to the family's
 * default ordinal, except speed, which falls back to 3. setUnits writes all six choices at once,
 * while setLocalUnits seeds them from the device locale's country on first use or when forced.
 * isMetricUsed is a static locale check that ignores the stored choices.
 */
package com.cysanex.common.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.cysanex.common.R;
import com.cysanex.common.unit.DistanceCentimetersUnit.DistanceCentimetersUnitEnum;
import com.cysanex.common.unit.DistanceKilometersUnit.DistanceKilometersUnitEnum;
import com.cysanex.common.unit.DistanceMetersUnit.DistanceMetersUnitEnum;
import com.cysanex.common.unit.DistanceMillimetersUnit.DistanceMillimetersUnitEnum;
import com.cysanex.common.unit.SpeedUnit.SpeedUnitEnum;
import com.cysanex.common.unit.TemperatureUnit.TemperatureUnitEnum;

import java.util.Locale;

/**
 * Wrapper class to return the setting units.
 *
 */
public class UnitSettings {
	/**
	 * These are the stored key names: renaming one hides any choice saved under it, and its
	 * getters then return the fallback.
	 */
	private static final String SETTINGS_KEY_TEMPERATURE_UNIT = "temperature_unit";
	private static final String SETTINGS_KEY_SPEED_UNIT = "speed_unit";
	private static final String SETTINGS_KEY_DISTANCE_M_UNIT = "distance_unit";
	private static final String SETTINGS_KEY_DISTANCE_KM_UNIT = "distance_km_unit";
	private static final String SETTINGS_KEY_DISTANCE_MM_UNIT = "distance_mm_unit";
	private static final String SETTINGS_KEY_DISTANCE_CM_UNIT = "distance_cm_unit";

	private SharedPreferences settings;

	/**
	 * These arrays are loaded once in the constructor and indexed by stored ordinal. Each must
	 * list its labels in its enum's order and hold at least as many entries as the enum has
	 * constants.
	 */
	private final String[] distanceMmUnits;
	private final String[] distanceCmUnits;
	private final String[] distanceMUnits;
	private final String[] distanceKmUnits;
	private final String[] temperatureUnits;
	private final String[] speedUnits;

	/**
	 * Reads all six label arrays up front, so the Legend getters do no resource lookups.
	 */
	public UnitSettings(Context context) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);

		distanceMmUnits = context.getResources().getStringArray(R.array.settings_distance_millimeters_unit_short_entries);
		distanceCmUnits = context.getResources().getStringArray(R.array.settings_distance_centimeters_unit_short_entries);
		distanceMUnits  = context.getResources().getStringArray(R.array.settings_distance_meters_unit_short_entries);
		distanceKmUnits = context.getResources().getStringArray(R.array.settings_distance_kilometers_unit_short_entries);
		temperatureUnits = context.getResources().getStringArray(R.array.settings_temperature_unit_short_entries);
		speedUnits = context.getResources().getStringArray(R.array.settings_speed_unit_short_entries);
	}

	public int getDistanceMmUnit() {
		return settings.getInt(SETTINGS_KEY_DISTANCE_MM_UNIT, DistanceMillimetersUnit.getDefaultOrdinal());
	}

	public int getDistanceCmUnit() {
		return settings.getInt(SETTINGS_KEY_DISTANCE_CM_UNIT, DistanceCentimetersUnit.getDefaultOrdinal());
	}

	public int getDistanceMUnit() {
		return settings.getInt(SETTINGS_KEY_DISTANCE_M_UNIT, DistanceMetersUnit.getDefaultOrdinal());
	}

	public int getDistanceKmUnit() {
		return settings.getInt(SETTINGS_KEY_DISTANCE_KM_UNIT, DistanceKilometersUnit.getDefaultOrdinal());
	}

	/**
	 * Falls back to 3, which is MILES_PER_HOUR, rather than to SpeedUnit.getDefaultOrdinal(),
	 * which is KNOTS.
	 */
	public int getSpeedUnit() {
		return settings.getInt(SETTINGS_KEY_SPEED_UNIT, 3);
	}

	public int getTemperatureUnit() {
		return settings.getInt(SETTINGS_KEY_TEMPERATURE_UNIT, TemperatureUnit.getDefaultOrdinal());
	}

	/**
	 * Returns the label at the stored ordinal, so stored 1 gives the second label. An ordinal
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public String getDistanceMmUnitLegend() {
		return distanceMmUnits[settings.getInt(SETTINGS_KEY_DISTANCE_MM_UNIT, DistanceMillimetersUnit.getDefaultOrdinal())];
	}

	public String getDistanceCmUnitLegend() {
		return distanceCmUnits[settings.getInt(SETTINGS_KEY_DISTANCE_CM_UNIT, DistanceCentimetersUnit.getDefaultOrdinal())];
	}

	public String getDistanceMUnitLegend() {
		return distanceMUnits[settings.getInt(SETTINGS_KEY_DISTANCE_M_UNIT, DistanceMetersUnit.getDefaultOrdinal())];
	}

	public String getDistanceKmUnitLegend() {
		return distanceKmUnits[settings.getInt(SETTINGS_KEY_DISTANCE_KM_UNIT, DistanceKilometersUnit.getDefaultOrdinal())];
	}

	public String getSpeedUnitLegend() {
		return speedUnits[settings.getInt(SETTINGS_KEY_SPEED_UNIT, 3)];
	}

	public String getTemperatureUnitLegend() {
		return temperatureUnits[settings.getInt(SETTINGS_KEY_TEMPERATURE_UNIT, TemperatureUnit.getDefaultOrdinal())];
	}

	/**
	 * values()[ordinal] maps the stored int back to its constant, so 1 gives INCHES. Out-of-range
	 * ordinals throw, as in the Legend getters.
	 */
	public DistanceMillimetersUnitEnum getDistanceMmUnitEnum() {
		return DistanceMillimetersUnitEnum.values()[settings.getInt(SETTINGS_KEY_DISTANCE_MM_UNIT, DistanceMillimetersUnit.getDefaultOrdinal())];
	}

	public DistanceCentimetersUnitEnum getDistanceCmUnitEnum() {
		return DistanceCentimetersUnitEnum.values()[settings.getInt(SETTINGS_KEY_DISTANCE_CM_UNIT, DistanceCentimetersUnit.getDefaultOrdinal())];
	}

	public DistanceMetersUnitEnum getDistanceMUnitEnum() {
		return DistanceMetersUnitEnum.values()[settings.getInt(SETTINGS_KEY_DISTANCE_M_UNIT, DistanceMetersUnit.getDefaultOrdinal())];
	}

	public DistanceKilometersUnitEnum getDistanceKmUnitEnum() {
		return DistanceKilometersUnitEnum.values()[settings.getInt(SETTINGS_KEY_DISTANCE_KM_UNIT, DistanceKilometersUnit.getDefaultOrdinal())];
	}

	public SpeedUnitEnum getSpeedUnitEnum() {
		return SpeedUnitEnum.values()[settings.getInt(SETTINGS_KEY_SPEED_UNIT, 3)];
	}

	public TemperatureUnitEnum getTemperatureUnitEnum() {
		return TemperatureUnitEnum.values()[settings.getInt(SETTINGS_KEY_TEMPERATURE_UNIT, TemperatureUnit.getDefaultOrdinal())];
	}

	/**
	 * The parameters are enum ordinals and are written without range checks, so a bad value shows
	 * up later as an exception in the Legend and Enum getters. commit writes synchronously, and
	 * its result is ignored.
	 */
	public void setUnits(int distanceMmUnit, int distanceCmUnit, int distanceMUnit, int distanceKmUnit,
			int speedUnit, int temperatureUnit) {
		Editor editor = settings.edit();
		editor.putInt(SETTINGS_KEY_SPEED_UNIT, speedUnit);
		editor.putInt(SETTINGS_KEY_DISTANCE_MM_UNIT, distanceMmUnit);
		editor.putInt(SETTINGS_KEY_DISTANCE_CM_UNIT, distanceCmUnit);
		editor.putInt(SETTINGS_KEY_DISTANCE_M_UNIT, distanceMUnit);
		editor.putInt(SETTINGS_KEY_DISTANCE_KM_UNIT, distanceKmUnit);
		editor.putInt(SETTINGS_KEY_TEMPERATURE_UNIT, temperatureUnit);
		editor.commit();
	}

	public void setLocalUnits(boolean forceDefault) {
		// With forceDefault false, this runs only when no temperature unit is stored yet, which
		// the -1 fallback detects. Choices made through setUnits are therefore kept on later
		// calls.
		if(forceDefault || settings.getInt(SETTINGS_KEY_TEMPERATURE_UNIT, -1) == -1) {
			Editor editor = settings.edit();
			final String country = Locale.getDefault().getISO3Country();
			// USA and HKG get MILES_PER_HOUR (3), ordinal 1 for every distance family (inches,
			// miles, feet and inches) and FARHENHEIT.
			if("USA".equalsIgnoreCase(country) || "HKG".equalsIgnoreCase(country)) {
				editor.putInt(SETTINGS_KEY_SPEED_UNIT, 3);
				editor.putInt(SETTINGS_KEY_DISTANCE_MM_UNIT, 1);
				editor.putInt(SETTINGS_KEY_DISTANCE_CM_UNIT, 1);
				editor.putInt(SETTINGS_KEY_DISTANCE_M_UNIT, 1);
				editor.putInt(SETTINGS_KEY_DISTANCE_KM_UNIT, 1);
				editor.putInt(SETTINGS_KEY_TEMPERATURE_UNIT, 1);
			} else if("GBR".equalsIgnoreCase(country)) {
				// GBR keeps MILES_PER_HOUR but uses the metric ordinal 0 for distances and
				// temperature.
				editor.putInt(SETTINGS_KEY_SPEED_UNIT, 3);
				editor.putInt(SETTINGS_KEY_DISTANCE_MM_UNIT, 0);
				editor.putInt(SETTINGS_KEY_DISTANCE_CM_UNIT, 0);
				editor.putInt(SETTINGS_KEY_DISTANCE_M_UNIT, 0);
				editor.putInt(SETTINGS_KEY_DISTANCE_KM_UNIT, 0);
				editor.putInt(SETTINGS_KEY_TEMPERATURE_UNIT, 0);
			} else {
				// Any other country gets KILOMETERS_PER_HOUR (2), metric distances and CELCIUS.
				editor.putInt(SETTINGS_KEY_SPEED_UNIT, 2);
				editor.putInt(SETTINGS_KEY_DISTANCE_MM_UNIT, 0);
				editor.putInt(SETTINGS_KEY_DISTANCE_CM_UNIT, 0);
				editor.putInt(SETTINGS_KEY_DISTANCE_M_UNIT, 0);
				editor.putInt(SETTINGS_KEY_DISTANCE_KM_UNIT, 0);
				editor.putInt(SETTINGS_KEY_TEMPERATURE_UNIT, 0);
			}

			// All six keys go in one commit, so the temperature key that marks first use is
			// written together with the others.
			editor.commit();
		}
	}

	/**
	 * Returns false for GBR too, although setLocalUnits gives GBR metric distances and Celsius.
	 */
	public static final boolean isMetricUsed() {
		final String country = Locale.getDefault().getISO3Country();
		return !("USA".equalsIgnoreCase(country) || "GBR".equalsIgnoreCase(country) || "HKG".equalsIgnoreCase(country));
	}

}
