package com.cysanex.getajob.data;

import java.util.Locale;

/**
 * The currency of a job's country and how an amount is written in it: USD gives "$52,000", EUR
 * gives "52 000 €". Countries not listed here have no currency, and their amounts stay plain
 * numbers.
 */
public enum CurrencyEnum
{
    // @formatter:off
    USD("$",           true,  ',',  CountryEnum.USA),
    CAD("C$",          true,  ',',  CountryEnum.CANADA),
    AUD("A$",          true,  ',',  CountryEnum.AUSTRALIA),
    NZD("NZ$",         true,  ',',  CountryEnum.NEW_ZEALAND),
    SGD("S$",          true,  ',',  CountryEnum.SINGAPORE),
    HKD("HK$",         true,  ',',  CountryEnum.HONG_KONG),
    MXN("MX$",         true,  ',',  CountryEnum.MEXICO),
    BRL("R$",          true,  '.',  CountryEnum.BRAZIL),
    GBP("\u00a3",      true,  ',',  CountryEnum.UK),
    INR("\u20b9",      true,  ',',  CountryEnum.INDIA),
    JPY("\u00a5",      true,  ',',  CountryEnum.JAPAN),
    CNY("CN\u00a5",    true,  ',',  CountryEnum.CHINA),
    ZAR("R",           true,  ' ',  CountryEnum.SOUTH_AFRICA),
    CHF("CHF ",        true,  '\'', CountryEnum.SWITZERLAND),
    EUR("\u20ac",      false, ' ',  CountryEnum.AUSTRIA, CountryEnum.BELGIUM, CountryEnum.FINLAND, CountryEnum.FRANCE,
            CountryEnum.GERMANY, CountryEnum.GREECE, CountryEnum.IRELAND, CountryEnum.ITALY, CountryEnum.LUXEMBOURG,
            CountryEnum.NETHERLANDS, CountryEnum.PORTUGAL, CountryEnum.SPAIN),
    SEK("kr",          false, ' ',  CountryEnum.SWEDEN),
    NOK("kr",          false, ' ',  CountryEnum.NORWAY),
    DKK("kr.",         false, '.',  CountryEnum.DENMARK),
    PLN("z\u0142",     false, ' ',  CountryEnum.POLAND),
    CZK("K\u010d",     false, ' ',  CountryEnum.CZECH_REPUBLIC),
    RUB("\u20bd",      false, ' ',  CountryEnum.RUSSIA),
    ;
    // @formatter:on

    private final String symbol;
    private final boolean isSymbolFirst;
    private final char groupingSeparator;
    private final CountryEnum[] countries;

    private CurrencyEnum(final String symbol, final boolean isSymbolFirst, final char groupingSeparator, final CountryEnum... countries)
    {
        this.symbol = symbol;
        this.isSymbolFirst = isSymbolFirst;
        this.groupingSeparator = groupingSeparator;
        this.countries = countries;
    }

    /**
     * The currency of the given country, or null when the country (or null itself) has none here.
     */
    public static final CurrencyEnum find(final CountryEnum countryEnum)
    {
        for (CurrencyEnum currency : values()) {
            for (CountryEnum country : currency.countries) {
                if (country == countryEnum) {
                    return currency;
                }
            }
        }

        return null;
    }

    /**
     * Whole amount with thousands grouped: 52000 gives "$52,000" in USD and "52 000 €" in EUR.
     */
    public String format(final int amount)
    {
        final String number = String.format(Locale.US, "%,d", amount).replace(',', groupingSeparator);
        return isSymbolFirst ? symbol + number : number + " " + symbol;
    }
}
