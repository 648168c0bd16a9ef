/*
 * Lists the job-search providers the app can query and builds, for each one, the HTTP request URL
 * for a search. Each constant holds a display name and a page size, and getUrl switches on the
 * constant to turn one SearchData and a page number into that provider's own query syntax. Two
 * builders do the work: urlSb collects the final URL and sb collects the keyword expression, which
 * is URL-encoded before it joins urlSb. The paging arithmetic treats pageNumber as starting at 1.
 * Nothing is kept between calls, so each call builds its URL from its arguments alone.
 */
package com.cysanex.getajob.data;

import android.content.Context;

import com.cysanex.common.Utils;
import com.cysanex.common.unit.DistanceKilometersUnit;

import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Each constant's page size feeds the limit, offset and per-page parameters that getUrl writes for
 * that provider.
 */
public enum JobProviderEnum {
	SIMPLY_HIRED("SimplyHired"),
	INDEED("Indeed"),
	AUTHENTIC_JOBS("AuthenticJobs"),
	CAREER_BUILDER("CareerBuilder"),
	CAREERJET("Careerjet"),
	/**
	 * The size constants are named through the enum type because an unqualified use of a static
	 * field declared further down would be an illegal forward reference inside the constant list.
	 */
	GITHUB_JOBS("GitHubJobs", JobProviderEnum.PAGE_GITHUB_SIZE),
	JOB_SERVE("JobServe"),
	USA_JOBS("USAJobs", JobProviderEnum.PAGE_SIZE_USA_JOBS),
	LINKEDIN("LinkedIn"),
	ADZUNA("Adzuna"),
	/**
	 * The Stack Overflow branch of getUrl reads neither the page size nor the page number, so this
	 * value never reaches a URL.
	 */
	STACK_OVERFLOW("StackOverflow", -1),
	ELANCE("Elance");

	/**
	 * This is a literal, not derived from values(), and it equals the twelve constants above only
	 * while the two are kept in step.
	 */
	public static final int COUNT = 12;
	private final String name;
	private int pageSize;

	private static final int PAGE_GITHUB_SIZE = 50;
	private static final int PAGE_SIZE_USA_JOBS = 30;
	private static final int PAGE_DEFAULT_SIZE = 50;

	/**
	 * Used by the constants that need a page size other than the default.
	 */
	JobProviderEnum(String name, int pageSize) {
		this.name = name;
		this.pageSize = pageSize;
	}

	/**
	 * Constants built here get PAGE_DEFAULT_SIZE, which is 50.
	 */
	JobProviderEnum(String name) {
		this.name = name;
		this.pageSize = PAGE_DEFAULT_SIZE;
	}

	public String getName() {
		return name;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	/**
	 * The Simply Hired request carries its search terms as path segments rather than query
	 * parameters, so these pieces are joined in a fixed order: scheme, country host, API path,
	 * then /q-, /l- and /mi-, sorting, window size and page, and finally the query suffix ending
	 * in clip=.
	 */
	private static final String URL_SIMPLY_HIRED_PART_ONE = "http://";
	private static final String URL_SIMPLY_HIRED_PART_TWO = "/a/jobs-api/xml-v2";
	private static final String URL_SIMPLY_HIRED_SUFFIX = "?pshid=YOUR_SIMPLY_HIRED_PUBLISHER_ID&ssty=3&cflg=r&clip=";
	private static final String URL_SIMPLY_HIRED_KEYWORDS = "/q-";
	private static final String URL_SIMPLY_HIRED_LOCATION = "/l-";
	private static final String URL_SIMPLY_HIRED_RADIUS = "/mi-";
	private static final String URL_SIMPLY_HIRED_SORTING = "/sb-dd"; // Sort by date
	private static final String URL_SIMPLY_HIRED_WINDOW_SIZE = "/ws-50";
	private static final String URL_SIMPLY_HIRED_PAGE = "/pn-";
	private static final String URL_AUTHENTIC_JOBS = "http://www.authenticjobs.com/api/?api_key=YOUR_AUTHENTIC_JOBS_API_KEY&method=aj.jobs.search";
	private static final String URL_CAREER_BUILDER = "http://api.careerbuilder.com/v1/jobsearch?DeveloperKey=YOUR_CAREER_BUILDER_DEVELOPER_KEY";
	private static final String URL_CAREERJET = "http://public.api.careerjet.net/search?locale_code=";
	private static final String URL_GITHUB_JOBS = "http://jobs.github.com/positions.json?";
	private static final String URL_JOBSERVE = "http://services.jobserve.com/Jobs?Token=YOUR_JOBSERVE_TOKEN";
	private static final String URL_INDEED = "http://api.indeed.com/ads/apisearch?publisher=YOUR_INDEED_PUBLISHER_ID&v=2";
	private static final String URL_USA_JOBS = "http://api.usa.gov/jobs/search.json?";
	private static final String URL_NRD_JOB = "https://www.nrd.gov/jobSearch/raw/jobSearch?";
	private static final String URL_LINKEDIN = "http://api.linkedin.com/v1/job-search:(jobs:(id,company:(name),posting-date,position:(title,location,job-type:(name)),description,salary,site-job-url))?";
	/**
	 * The two format slots take the country code (%1$s) and the page number (%2$d), so the page
	 * travels in the path and results_per_page is fixed at 50 in the string.
	 */
	private static final String URL_ADZUNA = "http://api.adzuna.com/v1/api/jobs/%1$s/search/%2$d?app_id=YOUR_ADZUNA_APP_ID&app_key=YOUR_ADZUNA_APP_KEY&content-type=application/json&results_per_page=50";
	private static final String URL_STACK_OVERFLOW = "http://careers.stackoverflow.com/jobs/feed?";
	private static final String URL_ELANCE = "https://api.elance.com/api2/jobs?";
	
	/**
	 * Builds the search URL for this provider from queryData and a page number that starts at 1.
	 * Empty or null text fields are skipped and leave no parameter. Each branch returns its own
	 * URL, and some branches also read queryData.countryEnum.
	 */
	public String getUrl(final Context context, final SearchData queryData, int pageNumber) {
		StringBuilder urlSb = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		
		switch(this) {
		case SIMPLY_HIRED:
			urlSb.append(URL_SIMPLY_HIRED_PART_ONE);
			urlSb.append(queryData.countryEnum.getSimplyHiredUrl());
			urlSb.append(URL_SIMPLY_HIRED_PART_TWO);
			
			// For withWords "java android", the any-word case gives "java OR android", the
			// all-word case "java AND android" and the exact-phrase case "\"java android\"". Any
			// other keywordsUseIndex value adds nothing here.
			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				switch(queryData.keywordsUseIndex) {
				case SearchData.SEARCH_TYPE_AT_LEAST_ONE_WORD: // Any of the words
					StringTokenizer st = new StringTokenizer(queryData.withWords);
					while(st.hasMoreTokens()) {
						sb.append(st.nextToken());
						sb.append(" OR ");
					}
					// The loop leaves a trailing " OR ", which is four characters, so cutting four
					// turns "java OR android OR " into "java OR android". The length check guards
					// the case where the tokenizer finds no token, such as input made only of
					// spaces.
					if(sb.length() > 0) {
						sb.setLength(sb.length() - 4);
					}
					break;
					
				case SearchData.SEARCH_TYPE_ALL_THE_WORDS: // All the words
					// st is declared in the case above. Cases share the switch scope, so this one
					// only reassigns it. The same holds for the withoutWords tokenizers, which live
					// in their own block.
					st = new StringTokenizer(queryData.withWords);
					while(st.hasMoreTokens()) {
						sb.append(st.nextToken());
						sb.append(" AND ");
					}
					if(sb.length() > 0) {
						// " AND " is five characters, so this drops the separator left after the
						// last word.
						sb.setLength(sb.length() - 5);
					}
					break;
					
				case SearchData.SEARCH_TYPE_EXACT_PHRASE: // Exact phrase
					sb.append('"');
					sb.append(queryData.withWords);
					sb.append('"');
					break;
				}
			}
			// Each excluded word is prefixed with " NOT ", so "php perl" adds " NOT php NOT perl"
			// after the keyword expression.
			if(queryData.withoutWords != null && queryData.withoutWords.length() > 0) {
				StringTokenizer st = new StringTokenizer(queryData.withoutWords);
				while(st.hasMoreTokens()) {
					sb.append(" NOT ");
					sb.append(st.nextToken());
				}
			}
			// The title and company filters are added with AND after whatever keyword text came
			// before, using Simply Hired's title:( ) and company:( ) field syntax.
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append("title:(");
				sb.append(queryData.jobTitle);
				sb.append(')');
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append("company:(");
				sb.append(queryData.companyName);
				sb.append(')');
			}
			
			// The whole expression is encoded once, so spaces, quotes and parentheses go into the
			// path segment safely.
			if(sb.length() > 0) {
				urlSb.append(URL_SIMPLY_HIRED_KEYWORDS);
				urlSb.append(URLEncoder.encode(sb.toString()));
			}
			
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append(URL_SIMPLY_HIRED_LOCATION);
				urlSb.append(URLEncoder.encode(queryData.location));
				urlSb.append(URL_SIMPLY_HIRED_RADIUS);
				// A radius of 0 is sent as "exact" instead of a number.
				if(queryData.radiusInMiles == 0) {
					urlSb.append("exact");
				} else {
					urlSb.append(queryData.radiusInMiles);
				}
			}
			
			// The window size segment is fixed at 50 and does not read getPageSize.
			urlSb.append(URL_SIMPLY_HIRED_SORTING);
			urlSb.append(URL_SIMPLY_HIRED_WINDOW_SIZE);
			urlSb.append(URL_SIMPLY_HIRED_PAGE);
			urlSb.append(pageNumber);
			
			// A null local address is replaced with a fixed fallback so that clip= always has a
			// value.
			String ipAddress = Utils.getLocalIpAddress();
			if(ipAddress == null) {
				ipAddress = "203.0.113.1";
			}
			urlSb.append(URL_SIMPLY_HIRED_SUFFIX);
			urlSb.append(ipAddress);
			
			return urlSb.toString();
			
		// Builds the keyword expression the same way as Simply Hired, but title and company are
		// joined in as bare terms rather than as field filters.
		case INDEED:
			urlSb.append(URL_INDEED);
			
			if(queryData.withWords != null&& queryData.withWords.length() > 0) {
				switch(queryData.keywordsUseIndex) {
				case SearchData.SEARCH_TYPE_AT_LEAST_ONE_WORD: // Any of the words
					StringTokenizer st = new StringTokenizer(queryData.withWords);
					while(st.hasMoreTokens()) {
						sb.append(st.nextToken());
						sb.append(" OR ");
					}
					if(sb.length() > 0) {
						sb.setLength(sb.length() - 4);
					}
					break;
					
				case SearchData.SEARCH_TYPE_ALL_THE_WORDS: // All the words
					st = new StringTokenizer(queryData.withWords);
					while(st.hasMoreTokens()) {
						sb.append(st.nextToken());
						sb.append(" AND ");
					}
					if(sb.length() > 0) {
						sb.setLength(sb.length() - 5);
					}
					break;
					
				case SearchData.SEARCH_TYPE_EXACT_PHRASE: // Exact phrase
					sb.append('"');
					sb.append(queryData.withWords);
					sb.append('"');
					break;
				}
			}
			if(queryData.withoutWords != null && queryData.withoutWords.length() > 0) {
				StringTokenizer st = new StringTokenizer(queryData.withoutWords);
				while(st.hasMoreTokens()) {
					sb.append(" NOT ");
					sb.append(st.nextToken());
				}
			}
			// Unlike Simply Hired, the title is added without a field prefix, so it is searched as
			// ordinary text.
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append(queryData.jobTitle);
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append(queryData.companyName);
			}

			if(sb.length() > 0) {
				urlSb.append("&q=");
				urlSb.append(URLEncoder.encode(sb.toString()));
			}
			
			// The radius is passed on as raw miles, without rounding.
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append("&l=");
				urlSb.append(URLEncoder.encode(queryData.location));
				urlSb.append("&radius=");
				urlSb.append(queryData.radiusInMiles);
			}
			
			urlSb.append("&sort=date");
			urlSb.append("&fromage=any");
			urlSb.append("&limit=");
			urlSb.append(getPageSize());
			urlSb.append("&start=");
			// Indeed's start is a zero-based result offset, so page 3 with a page size of 50 gives
			// start=100.
			urlSb.append((pageNumber - 1) * getPageSize());
			urlSb.append("&latlong=1");
			urlSb.append("&co=");
			urlSb.append(queryData.countryEnum.getIndeedCountryCode());
			
			// ipAddress was declared in the Simply Hired case. Cases share the switch scope, so
			// this case only assigns it.
			ipAddress = Utils.getLocalIpAddress();
			if(ipAddress == null) {
				ipAddress = "203.0.113.1";
			}
			urlSb.append("&userip=");
			urlSb.append(ipAddress);
			urlSb.append("&useragent=");
			urlSb.append(URLEncoder.encode("Mozilla/5.0 (Linux; U; Android 1.5; fr-fr; HTC Magic Build/CRB17) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1"));
			
			return urlSb.toString();
			
		// Authentic Jobs takes a comma-separated keyword list, and excluded words are not sent to
		// this provider.
		case AUTHENTIC_JOBS:
			urlSb.append(URL_AUTHENTIC_JOBS);
			
			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				switch(queryData.keywordsUseIndex) {
				case SearchData.SEARCH_TYPE_AT_LEAST_ONE_WORD: // Any of the words
					StringTokenizer st = new StringTokenizer(queryData.withWords);
					while(st.hasMoreTokens()) {
						sb.append(st.nextToken());
						sb.append(",");
					}
					if(sb.length() > 0) {
						sb.setLength(sb.length() - 1);
					}
					break;
					
				// The all-words case falls through to the exact-phrase case, so both send
				// withWords as it was typed.
				case SearchData.SEARCH_TYPE_ALL_THE_WORDS:
					
				case SearchData.SEARCH_TYPE_EXACT_PHRASE:
					sb.append(queryData.withWords);
					break;
				}
			}
			// The job title becomes one more comma-separated keyword, while the company name gets
			// its own parameter below.
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(queryData.jobTitle);
			}
			if(sb.length() > 0) {
				urlSb.append("&keywords=");
				urlSb.append(URLEncoder.encode(sb.toString()));
			}
			
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				urlSb.append("&company=");
				urlSb.append(URLEncoder.encode(queryData.companyName));
			}
			
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append("&location=");
				urlSb.append(URLEncoder.encode(queryData.location));
			}
			
			urlSb.append("&perpage=");
			urlSb.append(getPageSize());
			urlSb.append("&page=");
			urlSb.append(pageNumber);
			urlSb.append("&sort=date-posted-desc");

			return urlSb.toString();
			
		// CareerBuilder also uses comma-separated keywords. Both the any-word and all-word modes
		// tokenize, and excluded words are not sent.
		case CAREER_BUILDER:
			urlSb.append(URL_CAREER_BUILDER);

			if(queryData.withWords != null&& queryData.withWords.length() > 0) {
				switch(queryData.keywordsUseIndex) {
				case SearchData.SEARCH_TYPE_AT_LEAST_ONE_WORD:
				case SearchData.SEARCH_TYPE_ALL_THE_WORDS:
					StringTokenizer st = new StringTokenizer(queryData.withWords);
					while(st.hasMoreTokens()) {
						sb.append(st.nextToken());
						sb.append(',');
					}
					if(sb.length() > 0) {
						sb.setLength(sb.length() - 1);
					}
					break;
					
				case SearchData.SEARCH_TYPE_EXACT_PHRASE: // Exact phrase
					sb.append(queryData.withWords);
					break;
				}
			}
			
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(queryData.jobTitle);
			}
			if(sb.length() > 0) {
				urlSb.append("&Keywords=");
				urlSb.append(URLEncoder.encode(sb.toString()));				
			}
			
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				urlSb.append("&CompanyName=");
				urlSb.append(URLEncoder.encode(queryData.companyName));				
			}
			
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append("&Location=");
				urlSb.append(URLEncoder.encode(queryData.location));
				urlSb.append("&Radius=");
				// The radius is rounded up to the nearest of 5, 10, 20, 30, 50, 100 or 150. For
				// example, 25 miles passes the >20 check and becomes 30, 200 is capped at 150, and
				// 0 or a negative value gives 0.
				int radius;
				if(queryData.radiusInMiles > 100) {
					radius = 150;
				} else if(queryData.radiusInMiles > 50) {
					radius = 100;
				} else if(queryData.radiusInMiles > 30) {
					radius = 50;
				} else if(queryData.radiusInMiles > 20) {
					radius = 30;
				} else if(queryData.radiusInMiles > 10) {
					radius = 20;
				} else if(queryData.radiusInMiles > 5) {
					radius = 10;
				} else if(queryData.radiusInMiles > 0) {
					radius = 5;
				} else {
					radius = 0;
				}
				urlSb.append(radius);
			}
			
			urlSb.append("&CountryCode=");
			urlSb.append(queryData.countryEnum.getCareerBuilderCountryCode());
			
			urlSb.append("&PageNumber=");
			urlSb.append(pageNumber);
			
			urlSb.append("&PerPage=");
			urlSb.append(getPageSize());
			
			urlSb.append("&OrderBy=Date");
			
			// Excluding national listings is only asked for when a location narrows the search.
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append("&ExcludeNational=true");
			}
			
			return urlSb.toString();

		// Careerjet gets the words, title and company joined by spaces into one keywords value,
		// with no boolean operators and no excluded words.
		case CAREERJET:
			urlSb.append(URL_CAREERJET);
			urlSb.append(queryData.countryEnum.getCareerjetLocalCode());

			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				sb.append(queryData.withWords);
			}
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.jobTitle);
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.companyName);
			}
			if(sb.length() > 0) {
				urlSb.append("&keywords=");
				urlSb.append(URLEncoder.encode(sb.toString()));
			}
			
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append("&location=");
				urlSb.append(URLEncoder.encode(queryData.location));
			}
			
			urlSb.append("&start_num=");
			// Careerjet's start_num counts from 1, so page 2 with a page size of 50 gives
			// (2-1)*50+1 = 51.
			urlSb.append((pageNumber - 1)*getPageSize()+1);
			
			urlSb.append("&pagesize=");
			urlSb.append(getPageSize());

			urlSb.append("&sort=date");

			return urlSb.toString();
			
		// The base URL already ends in '?', so the flag decides whether the next parameter needs a
		// leading '&'.
		case GITHUB_JOBS:
			boolean hasAlreadyOneParameter = false;

			urlSb.append(URL_GITHUB_JOBS);

			
			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				sb.append(queryData.withWords);
			}
			
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.jobTitle);
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.companyName);
			}
			
			if(sb.length() > 0) {
				urlSb.append("description=");
				urlSb.append(URLEncoder.encode(sb.toString()));
				hasAlreadyOneParameter = true;
			}
			if(queryData.location != null && queryData.location.length() > 0) {
				if(hasAlreadyOneParameter) {
					urlSb.append("&location=");
				} else {
					urlSb.append("location=");
				}
				urlSb.append(URLEncoder.encode(queryData.location));
				hasAlreadyOneParameter = true;
			}
			
			if(hasAlreadyOneParameter) {
				urlSb.append("&page=");
			}else {
				urlSb.append("page=");
			}
			// GitHub pages are zero-based, so page 1 is sent as page=0.
			urlSb.append(pageNumber - 1);

			return urlSb.toString();

		// JobServe uses the same OR/AND/NOT and quoted-phrase expression as Indeed, and sends it
		// in the Skills parameter.
		case JOB_SERVE:
			urlSb.append(URL_JOBSERVE);

			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				switch(queryData.keywordsUseIndex) {
				case SearchData.SEARCH_TYPE_AT_LEAST_ONE_WORD: // Any of the words
					StringTokenizer st = new StringTokenizer(queryData.withWords);
					while(st.hasMoreTokens()) {
						sb.append(st.nextToken());
						sb.append(" OR ");
					}
					if(sb.length() > 0) {
						sb.setLength(sb.length() - 4);
					}
					break;
					
				case SearchData.SEARCH_TYPE_ALL_THE_WORDS: // All the words
					st = new StringTokenizer(queryData.withWords);
					while(st.hasMoreTokens()) {
						sb.append(st.nextToken());
						sb.append(" AND ");
					}
					if(sb.length() > 0) {
						sb.setLength(sb.length() - 5);
					}
					break;
					
				case SearchData.SEARCH_TYPE_EXACT_PHRASE: // Exact phrase
					sb.append('"');
					sb.append(queryData.withWords);
					sb.append('"');
					break;
				}
			}
			if(queryData.withoutWords != null && queryData.withoutWords.length() > 0) {
				StringTokenizer st = new StringTokenizer(queryData.withoutWords);
				while(st.hasMoreTokens()) {
					sb.append(" NOT ");
					sb.append(st.nextToken());
				}
			}
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append(queryData.jobTitle);
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append(queryData.companyName);
			}

			if(sb.length() > 0) {
				urlSb.append("&Skills=");
				urlSb.append(URLEncoder.encode(sb.toString()));
			}
			
			// The country is always sent as the first location entry, even when no location text
			// is given.
			urlSb.append("&Locations[0][Country]=");
			urlSb.append(queryData.countryEnum.getJobServeCountryCode());
			
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append("&Locations[0][Text]=");
				urlSb.append(URLEncoder.encode(queryData.location));
				
				urlSb.append("&MaxDistance=");
				
				// The radius stays in miles for USA and UK and is converted to kilometers for
				// every other country.
				if(queryData.countryEnum == CountryEnum.USA
				|| queryData.countryEnum == CountryEnum.UK) {
					urlSb.append(queryData.radiusInMiles);
				} else {
					urlSb.append(DistanceKilometersUnit.convertMilesTo(queryData.radiusInMiles, DistanceKilometersUnit.DistanceKilometersUnitEnum.KILOMETERS));
				}
			}

			urlSb.append("&SortOrder=EXPLORER_DATE_DESC");
			urlSb.append("&PageSize=" + getPageSize());
			urlSb.append("&Page=");
			urlSb.append(pageNumber);

			return urlSb.toString();

		// USA Jobs takes one free-text query. Location and company are woven in with IN and AT, so
		// "nurse" with location "Denver" becomes "nurse IN Denver".
		case USA_JOBS:
			urlSb.append(URL_USA_JOBS);

			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				sb.append(queryData.withWords);
			}
			
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.jobTitle);
			}
			if(queryData.location != null && queryData.location.length() > 0) {
				if(sb.length() > 0) {
					sb.append(" IN ");
				} else {
					sb.append("IN ");
				}
				sb.append(queryData.location);
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(sb.length() > 0) {
					sb.append(" AT ");
				} else {
					sb.append("AT ");
				}
				sb.append(queryData.companyName);
			}
			if(sb.length() > 0) {
				urlSb.append("query=");
				urlSb.append(URLEncoder.encode(sb.toString()));
			}
			
			// The query parameter was written only when sb is non-empty, so the same test decides
			// whether size needs a leading '&'.
			if(sb.length() > 0) {
				urlSb.append("&size=");
			} else {
				urlSb.append("size=");
			}
			urlSb.append(getPageSize());
			urlSb.append("&from=");
			// The from offset is zero-based, so page 2 with this provider's page size of 30 gives
			// from=30.
			urlSb.append((pageNumber - 1)*getPageSize());

			return urlSb.toString();

		// Each optional parameter uses the flag to choose a leading '&'. The country and location
		// parameters are instead written with a trailing '&' that is cut off afterwards.
		case LINKEDIN:
			urlSb.append(URL_LINKEDIN);
			
			// The flag was declared in the GitHub case and still holds that case's last assignment
			// in this shared switch scope, so it must be reset here.
			hasAlreadyOneParameter = false;

			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				urlSb.append("keywords=");
				urlSb.append(URLEncoder.encode(queryData.withWords));
				hasAlreadyOneParameter = true;
			}

			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(hasAlreadyOneParameter) {
					urlSb.append("&job-title=");
				} else {
					urlSb.append("job-title=");
				}
				urlSb.append(URLEncoder.encode(queryData.jobTitle));
				hasAlreadyOneParameter = true;
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(hasAlreadyOneParameter) {
					urlSb.append("&company-name=");
				} else {
					urlSb.append("company-name=");
				}
				urlSb.append(URLEncoder.encode(queryData.companyName));
				hasAlreadyOneParameter = true;
			}
			
			if(hasAlreadyOneParameter) {
				urlSb.append("&country-code=");
			} else {
				urlSb.append("country-code=");
			}
			urlSb.append(queryData.countryEnum.getLinkedinCountryCode());
			// The country code is always written and followed by '&', so there is always at least
			// one trailing '&' for the cut below to remove, whether or not a location follows.
			urlSb.append('&');
			
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append("postal-code=");
				urlSb.append(URLEncoder.encode(queryData.location));
				urlSb.append("&distance=");
				urlSb.append(queryData.radiusInMiles);
				urlSb.append('&');
			}
			// Remove the last &
			urlSb.setLength(urlSb.length() - 1);

			urlSb.append("&sort=DD");
			urlSb.append("&count=");
			urlSb.append(getPageSize());
			urlSb.append("&start=");
			// LinkedIn's start is a zero-based offset, the same as Indeed's.
			urlSb.append((pageNumber - 1)*getPageSize());

			return urlSb.toString();
			
		case ADZUNA:
			// Paging is carried in the formatted path, so no page parameter is added below.
			urlSb.append(String.format(URL_ADZUNA, queryData.countryEnum.getLinkedinCountryCode(), pageNumber));
			// Adzuna has a separate parameter for each keyword mode, so withWords is sent raw
			// rather than turned into an OR/AND expression.
			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				switch(queryData.keywordsUseIndex) {
				case SearchData.SEARCH_TYPE_AT_LEAST_ONE_WORD: // Any of the words
					urlSb.append("&what_or=");
					urlSb.append(URLEncoder.encode(queryData.withWords));
					break;
					
				case SearchData.SEARCH_TYPE_ALL_THE_WORDS: // All the words
					urlSb.append("&what_and=");
					urlSb.append(URLEncoder.encode(queryData.withWords));
					break;
					
				case SearchData.SEARCH_TYPE_EXACT_PHRASE: // Exact phrase
					urlSb.append("&what_phrase=");
					urlSb.append(URLEncoder.encode(queryData.withWords));
					break;
				}
			}
			if(queryData.withoutWords != null && queryData.withoutWords.length() > 0) {
				urlSb.append("&what_exclude=");
				urlSb.append(URLEncoder.encode(queryData.withoutWords));
			}
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				urlSb.append("&title_only=");
				urlSb.append(URLEncoder.encode(queryData.jobTitle));
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				urlSb.append("&company=");
				urlSb.append(URLEncoder.encode(queryData.companyName));
			}
			// The radius is converted from miles to kilometers and written as a double, so 10
			// miles is sent as a decimal kilometer value rather than an integer.
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append("&where=");
				urlSb.append(URLEncoder.encode(queryData.location));
				
				urlSb.append("&distance=");
				urlSb.append(Double.toString(DistanceKilometersUnit.convertMilesTo(queryData.radiusInMiles, DistanceKilometersUnit.DistanceKilometersUnitEnum.KILOMETERS)));
			}
			
			urlSb.append("&sort_direction=down");
			urlSb.append("&sort_by=date");

			return urlSb.toString();
			
		// Stack Overflow's location parameter is always present. It is the location followed by a
		// comma and the localized country name, or the country name alone when no location is
		// given.
		case STACK_OVERFLOW:
			urlSb.append(URL_STACK_OVERFLOW);

			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				sb.append(queryData.withWords);
			}
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.jobTitle);
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.companyName);
			}
			if(sb.length() > 0) {
				urlSb.append("searchTerm=");
				urlSb.append(URLEncoder.encode(sb.toString()));
				urlSb.append("&location=");
			} else {
				urlSb.append("location=");
			}
			
			if(queryData.location != null && queryData.location.length() > 0) {
				urlSb.append(URLEncoder.encode(queryData.location));
				urlSb.append(',');
				// This branch is the only place getUrl reads context, which it uses to resolve the
				// country's display text.
				urlSb.append(URLEncoder.encode(context.getString(queryData.countryEnum.getTextId())));

				urlSb.append("&range=");
				urlSb.append(Double.toString(DistanceKilometersUnit.convertMilesTo(queryData.radiusInMiles, DistanceKilometersUnit.DistanceKilometersUnitEnum.KILOMETERS)));
				urlSb.append("&distanceUnits=Km");
			} else {
				urlSb.append(URLEncoder.encode(context.getString(queryData.countryEnum.getTextId())));
			}

			return urlSb.toString();

		// Elance gets the words, title and company joined by spaces into keywords. The page
		// parameter is always sent, with a leading '&' only when keywords came first.
		case ELANCE:
			urlSb.append(URL_ELANCE);

			if(queryData.withWords != null && queryData.withWords.length() > 0) {
				sb.append(queryData.withWords);
			}
			if(queryData.jobTitle != null && queryData.jobTitle.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.jobTitle);
			}
			if(queryData.companyName != null && queryData.companyName.length() > 0) {
				if(sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(queryData.companyName);
			}
			if(sb.length() > 0) {
				urlSb.append("keywords=");
				urlSb.append(URLEncoder.encode(sb.toString()));
				urlSb.append("&page=");
			} else {
				urlSb.append("page=");
			}
			urlSb.append(pageNumber);
			urlSb.append("&sortCol=startDate");
			urlSb.append("&sortOrder=desc");
			urlSb.append("&rpp=");
			urlSb.append(getPageSize());

			return urlSb.toString();
		}
		// Java needs a return after the switch statement even though every constant has a case
		// that returns, so a constant added without a case makes getUrl return null.
		return null;
	}
}
