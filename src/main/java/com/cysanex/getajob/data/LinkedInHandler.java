/*
 * Fills a ResultSetData from a LinkedIn-style jobs XML stream read by a SAX parser, creating one
 * ResultData for each job element. startDocument must run first to create the shared builder. For
 * each element, startElement clears the builder and may switch the current section, and characters
 * adds the element's text. endElement then stores that text in a field chosen by both the current
 * section and the closing tag. The section is what tells the several name tags apart, and closing
 * tags step it back to the enclosing section.
 */
package com.cysanex.getajob.data;

import android.content.Context;
import android.text.format.Time;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LinkedInHandler extends DefaultHandler {
    // in which sort of tag are we in?
    private static final int SECTION_COMPANY = 1;
    private static final int SECTION_POSITION = 2;
    private static final int SECTION_JOB_TYPE = 3;
    private static final int SECTION_LOCATION = 4;
    private static final int SECTION_COUNTRY = 5;
    private static final int SECTION_POSTING_DATE = 6;
    // the result set being filled
    private final ResultSetData resultSetData;
    // the job currently being parsed
    private ResultData resultData;
    // this will actually hold the data as we receive characters
    private StringBuilder builder;
    // the section currently being parsed
    private int inSection;

    private final Context context;

    public LinkedInHandler(Context context, ResultSetData resultSetData) {
        this.context = context;
        this.resultSetData = resultSetData;
        // Section 0 means job level, the only place where the default case records site-job-url,
        // description and salary.
        inSection = 0;
    }

    // this is called every time a character is read by the parser while inside a tag
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        builder.append(ch, start, length);
    }

    // this is called at the end of each tag
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // The nesting this expects is job-type and location inside position, and country inside
        // location. Their closing tags return to the parent section, while company, position and
        // posting-date return to 0.
        switch (inSection) {
            case SECTION_COMPANY: {
                if ("name".equals(localName)) {
                    resultData.company = builder.toString();
                } else if ("company".equals(localName)) {
                    inSection = 0;
                }
                break;
            }
            case SECTION_POSITION: {
                if ("title".equals(localName)) {
                    resultData.title = builder.toString();
                } else if ("position".equals(localName)) {
                    inSection = 0;
                }
                break;
            }
            case SECTION_JOB_TYPE: {
                if ("name".equals(localName)) {
                    resultData.jobType = builder.toString();
                } else if ("job-type".equals(localName)) {
                    // Steps back to position rather than 0, so a title that comes after the job
                    // type still lands in resultData.title.
                    inSection = SECTION_POSITION;
                }
                break;
            }
            case SECTION_LOCATION: {
                if ("name".equals(localName)) {
                    resultData.location = builder.toString();
                } else if ("location".equals(localName)) {
                    inSection = SECTION_POSITION;
                }
                break;
            }
            case SECTION_COUNTRY: {
                if ("code".equals(localName)) {
                    // The country code is mapped through CountryEnum to a string resource id and
                    // resolved with the Context, so locationCountry holds display text rather than
                    // the code.
                    resultData.locationCountry = context.getString(CountryEnum.getCountryByCodeIndeed(builder.toString()).getTextId());
                } else if ("country".equals(localName)) {
                    inSection = SECTION_LOCATION;
                }
                break;
            }
            case SECTION_POSTING_DATE: {
                if ("year".equals(localName)) {
                    // This relies on startElement having created datePublished when posting-date
                    // opened; year, month and day are then set as separate fields.
                    resultData.datePublished.year = Integer.parseInt(builder.toString());
                } else if ("month".equals(localName)) {
                    // Time counts months from 0, so a month of 3 is stored as 2.
                    resultData.datePublished.month = Integer.parseInt(builder.toString()) - 1;
                } else if ("day".equals(localName)) {
                    resultData.datePublished.monthDay = Integer.parseInt(builder.toString());
                } else if ("posting-date".equals(localName)) {
                    // Computes the day of the year the date sections compare.
                    resultData.datePublished.normalize(false);
                    inSection = 0;
                }
                break;
            }
            default: {
                // Reached only at job level, so these tags are ignored while any section is open.
                if ("site-job-url".equals(localName)) {
                    resultData.sourceUrl = builder.toString();
                } else if ("description".equals(localName)) {
                    resultData.description = builder.toString();
                } else if ("salary".equals(localName)) {
                    resultData.salary = builder.toString();
                }
            }
        }
    }

    // this is called once when we start reading the stream of data
    @Override
    public void startDocument() throws SAXException {
        builder = new StringBuilder();
    }

    // this is called at the start of each tag
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // Sections are set only by opening tags; a nested opening tag overwrites the outer
        // section, which endElement restores when the nested tag closes.
        if ("company".equals(localName)) {
            inSection = SECTION_COMPANY;
        } else if ("position".equals(localName)) {
            inSection = SECTION_POSITION;
        } else if ("job-type".equals(localName)) {
            inSection = SECTION_JOB_TYPE;
        } else if ("location".equals(localName)) {
            inSection = SECTION_LOCATION;
        } else if ("country".equals(localName)) {
            inSection = SECTION_COUNTRY;
        } else if ("posting-date".equals(localName)) {
            inSection = SECTION_POSTING_DATE;
            resultData.datePublished = new Time("GMT");
        } else if ("job".equals(localName)) {
            // The job is added to the list before its children are read, so later tags fill the
            // same object that is already in the list.
            resultData = new ResultData(context, JobProviderEnum.LINKEDIN);
            resultSetData.resultDataList.add(resultData);
            inSection = 0;
        } else if ("jobs".equals(localName)) {
            // The total count comes from an attribute of the jobs element rather than from its
            // text, so it is read here instead of in endElement.
            resultSetData.totalFoundCount = Integer.parseInt(attributes.getValue("total"));
        }
        // empty the old string builder
        builder.setLength(0);
    }
}
