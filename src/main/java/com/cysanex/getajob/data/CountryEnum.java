/*
 * Maps each supported country to its flag label and image resources and to the codes that
 * job-search services need, and answers which services may be queried for a country. Every
 * constant stores an Indeed code (also returned as the LinkedIn code) and a JobServe code, and may
 * also store a SimplyHired host, a CareerBuilder code and a Careerjet locale, any of which may be
 * null. Static arrays list the countries each service supports. All the is...Allowed methods
 * except isElanceAllowed scan one of these arrays. The getCountry... lookups scan COUNTRIES_ALL or
 * COUNTRIES_INDEED and return the first match, or null.
 */
package com.cysanex.getajob.data;

import com.cysanex.getajob.R;

import java.util.Locale;

public enum CountryEnum
{
    // @formatter:off
    SOUTH_AFRICA(    R.string.flag_south_africa_text,    R.drawable.flag_south_africa,       "api.za.simplyhired.com", "za", null, "en_ZA", "ZAF"),
    /**
     * The seven-argument columns are: label string, flag drawable, SimplyHired host, Indeed code,
     * CareerBuilder code, Careerjet locale and JobServe code. A null CareerBuilder code means
     * getCountryByCode can never return that constant.
     */
    ARGENTINA(       R.string.flag_argentina_text,       R.drawable.flag_argentina,          "api.simplyhired.com.ar", "ar", null, "es_AR", "ARG"),
    BRAZIL(          R.string.flag_brazil_text,          R.drawable.flag_brazil,             "api.simplyhired.com.br", "br", "BR", "pt_BR", "BRA"),
    CANADA(          R.string.flag_canada_text,          R.drawable.flag_canada,             "api.simplyhired.ca", "ca", "CA", "en_CA", "CAN"),
    MEXICO(          R.string.flag_mexico_text,          R.drawable.flag_mexico,             "api.simplyhired.mx", "mx", null, "es_MX", "MEX"),
    USA(             R.string.flag_usa_text,             R.drawable.flag_usa,                "api.simplyhired.com", "us", "US", "en_US", "USA"),
	AUSTRALIA(       R.string.flag_australia_text,       R.drawable.flag_australia,          "api.simplyhired.com.au", "au", null, "en_AU", "AUS"),
	CHINA(           R.string.flag_china_text,           R.drawable.flag_china,              "api.simplyhired.cn", "cn", "CN", "en_CN", "CHN"),
	INDIA(           R.string.flag_india_text,           R.drawable.flag_india,              "api.simplyhired.co.in", "in", "IN", "en_IN", "IND"),
	/**
	 * No CareerBuilder code, so getCountryByCode never returns JAPAN or KOREA.
	 */
	JAPAN(           R.string.flag_japan_text,           R.drawable.flag_japan,              "api.simplyhired.jp", "jp", null, "ja_JP", "JPN"),
	KOREA(           R.string.flag_korea_text,           R.drawable.flag_korea,              "api.simplyhired.kr", "kr", null, "ko_KR", "KOR"),
	AUSTRIA(         R.string.flag_austria_text,         R.drawable.flag_austria,            "api.simplyhired.at", "at", null, "de_AT", "AUT"),
	BELGIUM(         R.string.flag_belgium_text,         R.drawable.flag_belgium,            "api.simplyhired.be", "be", "BE", "fr_BE", "BEL"),
	FRANCE(          R.string.flag_france_text,          R.drawable.flag_france,             "api.simplyhired.fr", "fr", "FR", "fr_FR", "FRA"),
	GERMANY(         R.string.flag_germany_text,         R.drawable.flag_germany,            "api.simplyhired.de", "de", "DE", "de_DE", "DEU"),
	IRELAND(         R.string.flag_ireland_text,         R.drawable.flag_ireland,            "api.simplyhired.ie", "ie", "IE", "en_IE", "IRL"),
	ITALY(           R.string.flag_italy_text,           R.drawable.flag_italy,              "api.simplyhired.it", "it", "IT", "it_IT", "ITA"),
	NETHERLANDS(     R.string.flag_netherlands_text,     R.drawable.flag_netherlands,        "api.simplyhired.nl", "nl", "NL", "nl_NL", "NLD"),
	SPAIN(           R.string.flag_spain_text,           R.drawable.flag_spain,              "api.simplyhired.es", "es", "ES", "es_ES", "ESP"),
	SWITZERLAND(     R.string.flag_switzerland_text,     R.drawable.flag_switzerland,        "api.simplyhired.ch", "ch", "CH", "fr_CH", "CHE"),
	/**
	 * The Indeed code is "gb" but the CareerBuilder code is "UK". So getCountryByCode("gb")
	 * returns null, while getCountryByCodeIndeed("GB") returns UK.
	 */
	UK(              R.string.flag_uk_text,              R.drawable.flag_uk,                 "api.simplyhired.co.uk", "gb", "UK", "en_GB", "GBR"),

    /**
     * From here on, no constant has a SimplyHired host. Five-argument entries like this one go
     * through the shorter constructor, which sets null CareerBuilder and Careerjet codes and takes
     * the third string as the JobServe code.
     */
    BAHRAIN(             R.string.flag_bahrain_text,             R.drawable.flag_bahrain,                null, "bh", "BHR"),
    CHILE(               R.string.flag_chile_text,               R.drawable.flag_chile,                  null, "cl", null, "es_CL", "CHL"),
    COLOMBIA(            R.string.flag_colombia_text,            R.drawable.flag_colombia,               null, "co", "COL"),
    CZECH_REPUBLIC(      R.string.flag_czech_republic_text,      R.drawable.flag_czech_republic,         null, "cz", null, "cs_CZ", "CZE"),
    DENMARK(             R.string.flag_denmark_text,             R.drawable.flag_denmark,                null, "dk", "DK", "da_DK", "DNK"),
    FINLAND(             R.string.flag_finland_text,             R.drawable.flag_finland,                null, "fi", null, "fi_FI", "FIN"),
    /**
     * GREECE has a CareerBuilder code but no Careerjet locale. This matches its presence in
     * COUNTRIES_CAREER_BUILDER and its absence from COUNTRIES_CAREERJET.
     */
    GREECE(              R.string.flag_greece_text,              R.drawable.flag_greece,                 null, "gr", "GR", null, "GRC"),
    HONG_KONG(           R.string.flag_hong_kong_text,           R.drawable.flag_hong_kong,              null, "hk", null, "en_HK", "HKG"),
    HUNGARY(             R.string.flag_hungary_text,             R.drawable.flag_hungary,                null, "hu", null, "hu_HU", "HUN"),
    INDONESIA(           R.string.flag_indonesia_text,           R.drawable.flag_indonesia,              null, "id", "IDN"),
    ISRAEL(              R.string.flag_israel_text,              R.drawable.flag_israel,                 null, "il", "ISR"),
    KUWAIT(              R.string.flag_kuwait_text,              R.drawable.flag_kuwait,                 null, "kw", "KWT"),
    LUXEMBOURG(          R.string.flag_luxembourg_text,          R.drawable.flag_luxembourg,             null, "lu", null, "fr_LU", "LUX"),
    MALAYSIA(            R.string.flag_malaysia_text,            R.drawable.flag_malaysia,               null, "my", null, "en_MY", "MYS"),
    NEW_ZEALAND(         R.string.flag_new_zealand_text,         R.drawable.flag_new_zealand,            null, "nz", null, "en_NZ", "NZL"),
    NORWAY(              R.string.flag_norway_text,              R.drawable.flag_norway,                 null, "no", "NO", "no_NO", "NOR"),
    OMAN(                R.string.flag_oman_text,                R.drawable.flag_oman,                   null, "om", null, "en_OM", "OMN"),
    PAKISTAN(            R.string.flag_pakistan_text,            R.drawable.flag_pakistan,               null, "pk", null, "en_PK", "PAK"),
    PERU(                R.string.flag_peru_text,                R.drawable.flag_peru,                   null, "pe", null, "es_PE", "PER"),
    PHILIPPINES(         R.string.flag_philipinnes_text,         R.drawable.flag_philipinnes,            null, "ph", null, "en_PH", "PHL"),
    POLAND(              R.string.flag_poland_text,              R.drawable.flag_poland,                 null, "pl", "PL", "pl_PL", "POL"),
    PORTUGAL(            R.string.flag_portugal_text,            R.drawable.flag_portugal,               null, "pt", null, "pt_PT", "PRT"),
    QATAR(               R.string.flag_qatar_text,               R.drawable.flag_qatar,                  null, "qa", null, "en_QA", "QAT"),
    ROMANIA(             R.string.flag_romania_text,             R.drawable.flag_romania,                null, "ro", "RO", null, "ROU"),
    RUSSIA(              R.string.flag_russia_text,              R.drawable.flag_russia,                 null, "ru", null, "ru_RU", "RUS"),
    SAUDI_ARABIA(        R.string.flag_saudi_arabia_text,        R.drawable.flag_saudi_arabia,           null, "sa", "SAU"),
    SINGAPORE(           R.string.flag_singapore_text,           R.drawable.flag_singapore,              null, "sg", "SG", "en_SG", "SGP"),
    SWEDEN(              R.string.flag_sweden_text,              R.drawable.flag_sweden,                 null, "se", "SE", "sv_SE", "SWE"),
    TAIWAN(              R.string.flag_taiwan_text,              R.drawable.flag_taiwan,                 null, "tw", null, "en_TW", "TWN"),
    TURKEY(              R.string.flag_turkey_text,              R.drawable.flag_turkey,                 null, "tr", null, "tr_TR", "TUR"),
    UNITED_ARAB_EMIRATES(R.string.flag_united_arab_emirates_text,R.drawable.flag_united_arab_emirates,   null, "ae", null, "en_AE", "ARE"),
    VENEZUELA(           R.string.flag_venezuela_text,           R.drawable.flag_venezuela,              null, "ve", null, "es_VE", "VEN"),
    /**
     * SERBIA is the only constant left out of COUNTRIES_INDEED, so getCountryByCodeIndeed("cs")
     * returns null even though its Indeed code is "cs". getCountryByCode("cs") still finds it
     * through the CareerBuilder code, and getLocaleCountry can return it because it scans
     * COUNTRIES_ALL.
     */
    SERBIA(              R.string.flag_serbia_text,              R.drawable.flag_serbia,                 null, "cs", "CS", null, "SRB"),

    /**
     * COUNTRIES_ALL below names each of the 54 constants exactly once. The lookups search that
     * array, in its order, rather than the declaration order.
     */
    ;
    // @formatter:on

    public static final CountryEnum[] COUNTRIES_ALL = {
            ARGENTINA, AUSTRALIA, AUSTRIA, BELGIUM, BRAZIL, CANADA, CHINA, FRANCE,
            GERMANY, INDIA, IRELAND, ITALY, JAPAN, KOREA, MEXICO, NETHERLANDS, SOUTH_AFRICA, SPAIN, SWITZERLAND, UK, USA,
            BAHRAIN, CHILE, COLOMBIA, CZECH_REPUBLIC, DENMARK, FINLAND, GREECE,  HONG_KONG, HUNGARY,
            INDONESIA   , ISRAEL, KUWAIT, LUXEMBOURG, MALAYSIA, NEW_ZEALAND, NORWAY, OMAN, PAKISTAN,
            PERU, PHILIPPINES, POLAND, PORTUGAL, QATAR, ROMANIA, RUSSIA,SAUDI_ARABIA,
            SINGAPORE, SWEDEN, TAIWAN, TURKEY, UNITED_ARAB_EMIRATES, VENEZUELA, SERBIA};

    /**
     * Holds the same 54 constants as COUNTRIES_ALL, with BAHRAIN and HONG_KONG placed earlier. As
     * a result, isJobServeAllowed is true for every non-null country.
     */
    public static final CountryEnum[] COUNTRIES_JOB_SERVE = {
            ARGENTINA, AUSTRALIA, AUSTRIA, BAHRAIN, BELGIUM, BRAZIL, CANADA, CHINA, FRANCE, GERMANY, HONG_KONG,
            INDIA, IRELAND, ITALY, JAPAN, KOREA, MEXICO, NETHERLANDS, SOUTH_AFRICA, SPAIN, SWITZERLAND, UK, USA,
            CHILE, COLOMBIA, CZECH_REPUBLIC, DENMARK, FINLAND, GREECE, HUNGARY,
            INDONESIA   , ISRAEL, KUWAIT, LUXEMBOURG, MALAYSIA, NEW_ZEALAND, NORWAY, OMAN, PAKISTAN,
            PERU, PHILIPPINES, POLAND, PORTUGAL, QATAR, ROMANIA, RUSSIA,SAUDI_ARABIA,
            SINGAPORE, SWEDEN, TAIWAN, TURKEY, UNITED_ARAB_EMIRATES, VENEZUELA, SERBIA};

    /**
     * Contains exactly the 21 constants that have a non-null SimplyHired host. Any country passing
     * isSimplyHiredAllowed therefore gets a host from getSimplyHiredUrl.
     */
    private static final CountryEnum[] COUNTRIES_SIMPLY_HIRED = {
            ARGENTINA, AUSTRALIA, AUSTRIA, BELGIUM,
            BRAZIL, CANADA, CHINA, FRANCE, GERMANY, INDIA, IRELAND, ITALY, JAPAN, KOREA,
            MEXICO, NETHERLANDS, SOUTH_AFRICA, SPAIN, SWITZERLAND, UK, USA};

    /**
     * Contains every constant except SERBIA. COUNTRIES_LINKEDIN and COUNTRIES_STACK_OVERFLOW refer
     * to this same array, and getCountryByCodeIndeed searches only here.
     */
    private static final CountryEnum[] COUNTRIES_INDEED = {
            ARGENTINA, AUSTRALIA, AUSTRIA, BELGIUM,
            BRAZIL, CANADA, CHINA, FRANCE, GERMANY, INDIA, IRELAND, ITALY, JAPAN, KOREA,
            MEXICO, NETHERLANDS, SOUTH_AFRICA, SPAIN, SWITZERLAND, UK, USA,
            BAHRAIN, CHILE, COLOMBIA, CZECH_REPUBLIC, DENMARK, FINLAND, GREECE,  HONG_KONG, HUNGARY,
            INDONESIA   , ISRAEL, KUWAIT, LUXEMBOURG, MALAYSIA, NEW_ZEALAND, NORWAY, OMAN, PAKISTAN,
            PERU, PHILIPPINES, POLAND, PORTUGAL, QATAR, ROMANIA, RUSSIA,SAUDI_ARABIA,
            SINGAPORE, SWEDEN, TAIWAN, TURKEY, UNITED_ARAB_EMIRATES, VENEZUELA};

    private static final CountryEnum[] COUNTRIES_AUTHENTIC_JOBS = {
            USA};

    /**
     * Contains the same 22 constants that carry a non-null CareerBuilder code. So a country
     * accepted by isCareerBuilderAllowed is one that getCountryByCode can return.
     */
    private static final CountryEnum[] COUNTRIES_CAREER_BUILDER = {
            BELGIUM, BRAZIL, CANADA, SWITZERLAND, CHINA, SERBIA, GERMANY, DENMARK, SPAIN, FRANCE, GREECE,
            IRELAND, INDIA, ITALY, NETHERLANDS, NORWAY, POLAND, ROMANIA, SWEDEN, SINGAPORE, UK, USA};

    /**
     * Contains the same 45 constants whose Careerjet locale is non-null. GREECE, ROMANIA, SERBIA
     * and the six five-argument entries are left out.
     */
    private static final CountryEnum[] COUNTRIES_CAREERJET = {
            ARGENTINA, AUSTRALIA, AUSTRIA, BELGIUM,
            BRAZIL, CANADA, CHINA, FRANCE, GERMANY, INDIA, IRELAND, ITALY, JAPAN, KOREA,
            MEXICO, NETHERLANDS, SOUTH_AFRICA, SPAIN, SWITZERLAND, UK, USA,
            CHILE, CZECH_REPUBLIC, DENMARK, FINLAND, HONG_KONG, HUNGARY,
            LUXEMBOURG, MALAYSIA, NEW_ZEALAND, NORWAY, OMAN, PAKISTAN,
            PERU, PHILIPPINES, POLAND, PORTUGAL, QATAR, RUSSIA, SINGAPORE,
            SWEDEN, TAIWAN, TURKEY, UNITED_ARAB_EMIRATES, VENEZUELA};

    /**
     * Like COUNTRIES_USA_JOBS and COUNTRIES_NRD_JOBS, this accepts only USA.
     */
    private static final CountryEnum[] COUNTRIES_GITHUB_JOBS = {USA};

    private static final CountryEnum[] COUNTRIES_USA_JOBS = {USA};

    /**
     * Refers to the very same array object as COUNTRIES_INDEED, so LinkedIn support always follows
     * Indeed's list. This fits with getLinkedinCountryCode returning the Indeed code.
     */
    private static final CountryEnum[] COUNTRIES_LINKEDIN = COUNTRIES_INDEED;

    /**
     * The eleven countries for which isAdzunaAllowed returns true.
     */
    private static final CountryEnum[] COUNTRIES_ADZUNA = {AUSTRALIA, BRAZIL, CANADA, FRANCE, GERMANY,
    	INDIA, NETHERLANDS, POLAND, RUSSIA, SOUTH_AFRICA, UK};

    /**
     * Also the same array object as COUNTRIES_INDEED, so isStackOverflowAllowed and
     * isIndeedAllowed always agree.
     */
    private static final CountryEnum[] COUNTRIES_STACK_OVERFLOW = COUNTRIES_INDEED;

    private static final CountryEnum[] COUNTRIES_NRD_JOBS = {USA};

    private final int textId;
    private final int imageId;
    /**
     * Null for every constant from BAHRAIN onward.
     */
    private final String simplyHiredUrl;
    /**
     * Never null in the shown constants; getLocaleCountry relies on this because it calls
     * equalsIgnoreCase on it.
     */
    private final String indeedCountryCode;
    /**
     * Null when the country has no CareerBuilder code; getCountryByCode skips such constants.
     */
    private final String careerBuilderCountryCode;
    /**
     * Null for GREECE, ROMANIA, SERBIA and every constant built with the five-argument
     * constructor.
     */
    private final String careerjetLocalCode;
    private final String jobServeCountryCode;

    /**
     * Shorthand for countries with neither a CareerBuilder code nor a Careerjet locale. The fifth
     * argument lands in jobServeCountryCode, not in careerBuilderCountryCode.
     */
    private CountryEnum(final int textId, final int imageId, final String simplyHiredUrl,
                        final String indeedCountryCode, final String jobServeCode)
    {
        this(textId, imageId, simplyHiredUrl, indeedCountryCode, null, null, jobServeCode);
    }

    private CountryEnum(final int textId, final int imageId, final String simplyHiredUrl,
                       final String indeedCountryCode, final String careerBuilderCountryCode,
                       final String careerjetLocalCode, final String jobServeCountryCode)
    {
        this.textId = textId;
        this.imageId = imageId;
        this.simplyHiredUrl = simplyHiredUrl;
        this.indeedCountryCode = indeedCountryCode;
        this.careerBuilderCountryCode = careerBuilderCountryCode;
        this.careerjetLocalCode = careerjetLocalCode;
        this.jobServeCountryCode = jobServeCountryCode;
    }

    public int getTextId() {
        return textId;
    }

    public int getImageId() {
        return imageId;
    }

    public String getSimplyHiredUrl() {
        return simplyHiredUrl;
    }

    public String getIndeedCountryCode() {
        return indeedCountryCode;
    }

    public String getCareerBuilderCountryCode() {
        return careerBuilderCountryCode;
    }

    public String getCareerjetLocalCode() {
        return careerjetLocalCode;
    }

    public String getJobServeCountryCode() {
        return jobServeCountryCode;
    }

	/**
	 * Returns the Indeed code because LinkedIn uses the Indeed country list; for example, UK
	 * yields "gb".
	 */
	public String getLinkedinCountryCode() {
		return indeedCountryCode; //the same
	}

    /**
     * Compares the default locale's region with each Indeed code in COUNTRIES_ALL order, ignoring
     * case. For example, an en_GB locale gives "GB", which matches UK's "gb". Returns null when no
     * code matches, such as for a locale without a region.
     */
    public static final CountryEnum getLocaleCountry()
    {
        final String localCountryCode = Locale.getDefault().getCountry();

        for (CountryEnum country : COUNTRIES_ALL) {
            if (country.indeedCountryCode.equalsIgnoreCase(localCountryCode)) {
                return country;
            }
        }

        return null;
    }

    /**
     * Reverse of getImageId: returns the constant whose flag drawable id equals the argument, or
     * null for any other id.
     */
    public static final CountryEnum getCountryByFlag(final int flagResourceId)
    {
        for (CountryEnum country : COUNTRIES_ALL) {
            if (flagResourceId == country.imageId) {
                return country;
            }
        }

        return null;
    }

    /**
     * Matches against the CareerBuilder code, not the Indeed code. The argument must be non-null
     * because it is the receiver of equalsIgnoreCase. Constants with a null CareerBuilder code
     * never match, because equalsIgnoreCase(null) returns false.
     */
    public static final CountryEnum getCountryByCode(final String code)
    {
        for (CountryEnum country : COUNTRIES_ALL) {
            if (code.equalsIgnoreCase(country.careerBuilderCountryCode)) {
                return country;
            }
        }

        return null;
    }

    public static final CountryEnum getCountryByCodeIndeed(final String code)
    {
        // Searches COUNTRIES_INDEED instead of COUNTRIES_ALL, so SERBIA is never returned. A null
        // code throws NullPointerException.
        for (CountryEnum country : COUNTRIES_INDEED) {
            if (code.equalsIgnoreCase(country.indeedCountryCode)) {
                return country;
            }
        }

        return null;
    }

    /**
     * Each is...Allowed check scans its array with ==, which is enough for enum constants. A null
     * argument matches no element, so the result is false.
     */
    public static final boolean isSimplyHiredAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_SIMPLY_HIRED) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * True for every constant except SERBIA, since it reads the same array as isLinkedInAllowed
     * and isStackOverflowAllowed.
     */
    public static final boolean isIndeedAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_INDEED) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for USA.
     */
    public static final boolean isAuthenticJobsAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_AUTHENTIC_JOBS) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * True exactly for the countries that have a CareerBuilder code.
     */
    public static final boolean isCareerBuilderAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_CAREER_BUILDER) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * True exactly for the countries with a Careerjet locale, so getCareerjetLocalCode is non-null
     * whenever this returns true.
     */
    public static final boolean isCareerjetAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_CAREERJET) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    public static final boolean isGitHubJobsAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_GITHUB_JOBS) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * Since COUNTRIES_JOB_SERVE holds every constant, the only false result is for null.
     */
    public static final boolean isJobServeAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_JOB_SERVE) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    public static final boolean isUsaJobsAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_USA_JOBS) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * Always gives the same answer as isIndeedAllowed, because both scan one shared array.
     */
    public static final boolean isLinkedInAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_LINKEDIN) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for the eleven countries in COUNTRIES_ADZUNA.
     */
    public static final boolean isAdzunaAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_ADZUNA) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * Always gives the same answer as isIndeedAllowed, because both scan one shared array.
     */
    public static final boolean isStackOverflowAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_STACK_OVERFLOW) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ignores its argument and consults no list, returning true for every country and even for
     * null.
     */
    public static final boolean isElanceAllowed(final CountryEnum testCountryEnum)
    {
    	return true;
    }

    /**
     * True only for USA.
     */
    public static final boolean isNrdJobsAllowed(final CountryEnum testCountryEnum)
    {
        for (CountryEnum countryEnum : COUNTRIES_NRD_JOBS) {
            if (countryEnum == testCountryEnum) {
                return true;
            }
        }

        return false;
    }
}
