package com.cysanex.getajob.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
		resultData.setSalary(52000, 0);
		assertEquals(String.format(salaryAvgFormat, "$52,000"), resultData.salary);

		resultData.locationCountryEnum = CountryEnum.GERMANY;
		resultData.setSalary(40000, 52000);
		assertEquals(String.format(salaryFormat, "40 000 \u20ac", "52 000 \u20ac"), resultData.salary);

		// A country without a listed currency keeps the bare number.
		resultData.locationCountryEnum = CountryEnum.BAHRAIN;
		resultData.setSalary(0, 52000);
		assertEquals(String.format(salaryAvgFormat, 52000), resultData.salary);
	}
}
