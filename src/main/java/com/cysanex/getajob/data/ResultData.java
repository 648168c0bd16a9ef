/*
 * ResultData is one row of a job result list, and its type field decides which of its fields carry
 * meaning. Job rows are built with the Context constructor, which loads the shared format strings
 * that setTimeLeft, setStartEndDates, setBudget and setSalary use to fill the display strings
 * period and salary. Those setters therefore expect a Context-built row to exist first. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, after
 * GeoItem's own part. compareTo orders rows by datePublished.
 */
package com.cysanex.getajob.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;

import com.cysanex.common.geocoding.GeoItem;
import com.cysanex.common.geocoding.PerformGeoCodingCallable;
import com.cysanex.getajob.R;

/**
 * One entry of a job result list: a job, a date header, a next page marker or an error.
 *
 */
public class ResultData extends GeoItem implements Parcelable, Comparable<ResultData>
{
    /**
     * Row kinds: a date row uses dateTitle, an error row uses errorDescription, and a job row uses
     * the job fields below.
     */
    public final static int TYPE_DATE = 0;
    public final static int TYPE_JOB = 1;
    public final static int TYPE_NEXT_PAGE = 2;
    public final static int TYPE_ERROR = 3;

    public int type;

    public String dateTitle;

    public String errorDescription;

    public boolean isFavorite = false;

    public Time savedTimestamp;

    /**
     * Used to identify if item was new befor marking all as read.
     */
    public boolean isNew = false;

    public long id;

    /**
     * Format strings shared by every instance, loaded once from resources by the Context
     * constructor and used by the period and salary setters.
     */
    static private String openPeriodFormat;
    static private String openPeriodFromFormat;
    static private String openPeriodDateFormat;
    static private String salaryFormat;
    static private String salaryAvgFormat;
    static private String budgetFormat;
    static private String timeLeftFormat;

    public JobProviderEnum jobProviderEnum;

    /**
     * The name of the job title
     */
     public String title;
    
    /**
     * The name of the company for the job as stated by the advertiser
     */
    public String company;

    /**
     * The name of the job provider for the job
     */
    public String source;

    /**
     * The ad url
     */
    public String sourceUrl;

    /**
     * The type of job/ad
     */
    public String jobType;

    /**
     * The address of the job
     */
    public String address;

    /**
     * The location of the job
     */
    public String location;

    /**
     * The city the job is in
     */
    public String locationCity;
    
    /**
     * The state the job is in
     */
    public String locationState;

    /**
     * The postcode the job is in
     */
    public String locationPostcode;

    /**
     * The region the job is in
     */
    public String locationRegion;

    /**
     * The country the job is in
     */
    public String locationCountry;

    /**
     * The country the job is in
     */
    public CountryEnum locationCountryEnum;

    /**
     * The description of the job.
     */
    public String description;

    /**
     * The date the job was advertised
     */
    public Time datePublished;

    /**
     * The company url if present
     */
    public String companyUrl;
    
    /**
     * The API url
     */
    public String sourceApiUrl;
    
    /**
     * How to apply summary
     */
    public String howToApply;

    /**
     * The HTML content of the job
     */
    public String htmlContent;

    /**
     * The perks formatted to be displayed, if any
     */
    public String perks;

    /**
     * A formatted to be displayed string if any
     */
    public String salary;

    /**
     * The open period or time left of the ad, formatted to be displayed
     */
    public String period;

    /**
     * Both coordinates start at -1 and are parceled exactly as held.
     */
    public double longitude = -1;
    public double latitude = -1;

    /**
     * A row built with no arguments is a next-page marker.
     */
    public ResultData()
    {
        type = TYPE_NEXT_PAGE;
    }

    /**
     * The text goes to dateTitle for TYPE_DATE and to errorDescription for TYPE_ERROR. Any other
     * type is still stored, but the text is dropped and only a log line is written.
     */
    public ResultData(int _type, String _title)
    {
        type = _type;
        if(_type == TYPE_DATE)
        {
            dateTitle = _title;
        }
        else if(_type == TYPE_ERROR)
        {
            errorDescription = _title;
        }
        else
        {
            Log.e(this.getClass().getName(), "Error use of constructor!");
        }
    }
    
    public ResultData(Context context, JobProviderEnum jobProviderEnum)
    {
        // All seven formats are assigned together, so a non-null salaryFormat means the whole set
        // is already loaded.
        if(salaryFormat == null)
        {
            openPeriodFormat = context.getString(R.string.jobs_open_period);
            openPeriodFromFormat = context.getString(R.string.jobs_open_period_from);
            openPeriodDateFormat = context.getString(R.string.jobs_open_period_date_format);
            salaryFormat = context.getString(R.string.jobs_salary);
            salaryAvgFormat = context.getString(R.string.jobs_salary_avg);
            budgetFormat = context.getString(R.string.jobs_budget);
            timeLeftFormat = context.getString(R.string.jobs_time_left);
        }
        
        this.jobProviderEnum = jobProviderEnum;

        type = TYPE_JOB;
    }
    
    /**
     * A null or empty value leaves period as it was.
     */
    public void setTimeLeft(String timeLeft)
    {
        if(timeLeft != null && timeLeft.length() > 0)
        {
            period = String.format(timeLeftFormat, timeLeft);
        }
    }

    /**
     * Four cases: with no dates, period is cleared; with only an end, period is the bare end date;
     * with only a start, the "from" format is used; with both, the two-argument format is used.
     * Each date goes through openPeriodDateFormat.
     */
    public void setStartEndDates(Time start, Time end)
    {
        if(start == null)
        {
            if(end == null)
            {
                period = null;
            }
            else
            {
                period =  end.format(openPeriodDateFormat);
            }
        }
        else
        {
            if(end == null)
            {
                period = String.format(openPeriodFromFormat, start.format(openPeriodDateFormat));
            }
            else
            {
                period = String.format(openPeriodFormat, start.format(openPeriodDateFormat), end.format(openPeriodDateFormat));
            }
        }
    }

    /**
     * Only the first character is lowered, and only when it is upper case, so "Fixed price"
     * becomes "fixed price" before it goes into budgetFormat. A null or empty budget leaves salary
     * unchanged.
     */
    public void setBudget(String budget)
    {
        if(budget != null && budget.length() > 0)
        {
            
            char firstChar = budget.charAt(0);
            if(Character.isUpperCase(firstChar))
            {
                budget = Character.toLowerCase(firstChar) + budget.substring(1);
            }
            
            salary = String.format(budgetFormat, budget);
        }
    }

    /**
     * Any value of zero or less counts as missing. If both are missing, salary is cleared. If
     * exactly one is present, or both are equal, the average format gets that single value.
     * Otherwise salaryFormat gets the range. For example, start 40000 and end 0 give the average
     * format with 40000. Amounts are passed through the currency found for locationCountryEnum, or
     * as plain ints when none is found, so that field should be set before this call.
     */
    public void setSalary(int start, int end)
    {
        if(start <= 0)
        {
            if(end <= 0)
            {
                salary = null;
            }
            else
            {
                CurrencyEnum currencyEnum = CurrencyEnum.find(locationCountryEnum);
                if(currencyEnum == null)
                {
                    salary = String.format(salaryAvgFormat, end);
                }
                else
                {
                    salary = String.format(salaryAvgFormat, currencyEnum.format(end));
                }
            }
        }
        else
        {
            CurrencyEnum currencyEnum = CurrencyEnum.find(locationCountryEnum);
            if(end <= 0)
            {
                if(currencyEnum == null)
                {
                    salary = String.format(salaryAvgFormat, start);
                }
                else
                {
                    salary = String.format(salaryAvgFormat, currencyEnum.format(start));
                }
            }
            else
            {
                if(currencyEnum == null)
                {
                    if(start == end)
                    {
                        salary = String.format(salaryAvgFormat, start);
                    }
                    else
                    {
                        salary = String.format(salaryFormat, start, end);
                    }
                }
                else
                {
                    if(start == end)
                    {
                        salary = String.format(salaryAvgFormat, currencyEnum.format(start));
                    }
                    else
                    {
                        salary = String.format(salaryFormat, currencyEnum.format(start), currencyEnum.format(end));
                    }
                }
            }
        }
    }

    /**
     * Builds the address from the location parts on first use and caches it in address. Later
     * calls return the cached text even if the location fields change.
     */
    @Override 
    public String getAddress()
    { 
        if(address == null)
        {
            address = PerformGeoCodingCallable.getAddress(location, locationCity, locationPostcode, locationRegion, locationState, locationCountry);
        }

        return address;
    } 
    
    /**
     * Trace: if this row was published on the 1st and another on the 5th, before() is true and 1
     * is returned, so the later row sorts ahead.
     */
    @Override
    public int compareTo(ResultData another)
    {
        // Newest first; items without a date go last
        if(datePublished == null)
        {
            return (another.datePublished == null) ? 0 : 1;
        }

        if(another.datePublished == null)
        {
            return -1;
        }

        if(datePublished.before(another.datePublished))
        {
            return 1;
        }
            
        // At this point this date is not earlier, so a non-zero compare means it is later and -1
        // is returned.
        if(Time.compare(datePublished, another.datePublished) == 0)
        {
            return 0;
        }
        
        return -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after GeoItem's part. The enums
     * come back by ordinal, so their constant order must match between writer and reader.
     * dateTitle, errorDescription and savedTimestamp are not in the parcel and come back unset.
     */
    public ResultData(Parcel in)
    {
        super(in);

        id = in.readLong();
        type = in.readInt();
        isFavorite = in.readInt() == 1;
        isNew = in.readInt() == 1;
        
        // The provider is restored by ordinal index into JobProviderEnum.values().
        jobProviderEnum = JobProviderEnum.values()[in.readInt()];
        
        title = in.readString();
        company = in.readString();
        source = in.readString();
        sourceUrl = in.readString();
        jobType = in.readString();
        address = in.readString();
        location = in.readString();
        locationCity = in.readString();
        locationState = in.readString();
        locationPostcode = in.readString();
        locationRegion = in.readString();
        locationCountry = in.readString();
        // The writer stores -1 when there is no country enum, which leaves locationCountryEnum
        // null here.
        int index = in.readInt();
        if(index >= 0)
        {
            locationCountryEnum = CountryEnum.values()[index];
        }
        description = in.readString();

        // Only a positive value rebuilds datePublished. The writer's -1, or any time at or before
        // the epoch, comes back as no date.
        long time = in.readLong();
        if(time > 0)
        {
            datePublished = new Time();
            datePublished.set(time);
        }
        
        companyUrl = in.readString();
        sourceApiUrl = in.readString();
        howToApply = in.readString();
        htmlContent = in.readString();

        perks = in.readString();

        salary = in.readString();

        longitude = in.readDouble();
        latitude = in.readDouble();

        period = in.readString();
    }

    /**
     * Parcelable requires this creator, which rebuilds rows through the Parcel constructor.
     */
    public static final Parcelable.Creator<ResultData> CREATOR = new Parcelable.Creator<ResultData>() 
    {
        @Override
        public ResultData createFromParcel(Parcel in) 
        {
            return new ResultData(in);
        }

        @Override
        public ResultData[] newArray(int size) 
        {
            return new ResultData[size];
        }
    };

    /**
     * The field order here is the contract read back by the Parcel constructor; any change must be
     * made in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) 
    {
        super.writeToParcel(dest, flags);

        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(isNew ? 1 : 0);
        
        // Stored by ordinal, which the reader maps back through JobProviderEnum.values().
        dest.writeInt(jobProviderEnum.ordinal());
        
        dest.writeString(title);
        dest.writeString(company);
        dest.writeString(source);
        dest.writeString(sourceUrl);
        dest.writeString(jobType);
        dest.writeString(address);
        dest.writeString(location);
        dest.writeString(locationCity);
        dest.writeString(locationState);
        dest.writeString(locationPostcode);
        dest.writeString(locationRegion);
        dest.writeString(locationCountry);

        // -1 stands for no country enum, and the reader checks for it.
        if(locationCountryEnum == null)
        {
            dest.writeInt(-1);
        }
        else
        {
            dest.writeInt(locationCountryEnum.ordinal());
        }
        
        dest.writeString(description);

        // Without a date, -1 is written. Otherwise the date is written as epoch milliseconds, with
        // toMillis(false) honouring the date's own daylight-saving flag.
        long time = -1;
        if(datePublished != null)
        {
            time = datePublished.toMillis(false);
        }

        dest.writeLong(time);


        dest.writeString(companyUrl);
        dest.writeString(sourceApiUrl);
        dest.writeString(howToApply);
        dest.writeString(htmlContent);

        dest.writeString(perks);

        dest.writeString(salary);

        dest.writeDouble(longitude);
        dest.writeDouble(latitude);

        dest.writeString(period);
    }
}
