/*
 * Checks three parts of ResultData: setSalary writes amounts in the currency of
 * locationCountryEnum, a Parcel round trip through CREATOR keeps the type and flags, and compareTo
 * returns 0 both for two undated jobs and for two jobs with the same date.
 */
package com.cysanex.getajob.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.text.format.Time;

import com.cysanex.getajob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultDataSalaryTest {

	@Test
	public void salaryIsWrittenInTheCurrencyOfTheJobsCountry() {
		Application context = RuntimeEnvironment.getApplication();
		String salaryFormat = context.getString(R.string.jobs_salary);
		String salaryAvgFormat = context.getString(R.string.jobs_salary_avg);
		ResultData resultData = new ResultData(context, JobProviderEnum.INDEED);

		resultData.locationCountryEnum = CountryEnum.USA;
		// With 0 as one of the two values, only the other is shown, in the average format.
		resultData.setSalary(52000, 0);
		assertEquals(String.format(salaryAvgFormat, "$52,000"), resultData.salary);

		resultData.locationCountryEnum = CountryEnum.GERMANY;
		resultData.setSalary(40000, 52000);
		// Two non-zero values use the range format; amounts in euros are grouped with spaces and
		// carry the sign after the number.
		assertEquals(String.format(salaryFormat, "40 000 \u20ac", "52 000 \u20ac"), resultData.salary);

		// A country without a listed currency keeps the bare number.
		resultData.locationCountryEnum = CountryEnum.BAHRAIN;
		resultData.setSalary(0, 52000);
		// The int is passed to String.format, so the expected text has neither grouping nor a
		// currency sign.
		assertEquals(String.format(salaryAvgFormat, 52000), resultData.salary);
	}

	@Test
	public void aRestoredJobKeepsItsTypeAndFlags() {
		ResultData resultData = new ResultData(RuntimeEnvironment.getApplication(), JobProviderEnum.INDEED);
		resultData.isFavorite = true;
		resultData.isNew = true;
		Parcel parcel = Parcel.obtain();
		resultData.writeToParcel(parcel, 0);
		// The position is rewound so reading starts at the first value written.
		parcel.setDataPosition(0);
		ResultData restored = ResultData.CREATOR.createFromParcel(parcel);
		// Returns the Parcel to Android's pool once it has been read.
		parcel.recycle();
		assertEquals(ResultData.TYPE_JOB, restored.type);
		assertTrue(restored.isFavorite && restored.isNew);
	}

	@Test
	public void jobsOfTheSameDateOrWithoutDateCompareEqual() {
		ResultData one = new ResultData(RuntimeEnvironment.getApplication(), JobProviderEnum.INDEED);
		ResultData other = new ResultData(RuntimeEnvironment.getApplication(), JobProviderEnum.INDEED);
		// Two jobs without a date compare equal.
		assertEquals(0, one.compareTo(other));
		one.datePublished = new Time("GMT");
		one.datePublished.set(1400000000000L);
		other.datePublished = new Time("GMT");
		other.datePublished.set(1400000000000L);
		assertEquals(0, one.compareTo(other));
		// Checked in both orders, so a tie gives 0 whichever job is compared first.
		assertEquals(0, other.compareTo(one));
	}
}
