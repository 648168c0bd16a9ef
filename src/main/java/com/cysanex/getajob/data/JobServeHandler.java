package com.cysanex.getajob.data;

import android.content.Context;
import android.text.format.Time;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Streams a JobServe XML feed into the given ResultSetData. Tag names match case-sensitively.
 */
public class JobServeHandler extends DefaultHandler {
   //---------------------------------
   // Data structures/variables
   //---------------------------------
   private final Context context;
   private ResultSetData resultSetData;
   private ResultData resultData;
   private double latitude, longitude;
   public boolean inJob;
   private StringBuilder builder;
   private SimpleDateFormat dateFormat;



   //---------------------------------
   // Constructor
   //---------------------------------
   public JobServeHandler(Context context, ResultSetData resultSetData) {
      super();
      this.context = context;
      this.resultSetData = resultSetData;
      // Create a new dateFormat that will parse the DatePosted string into a java.util.Date
      dateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
      // The trailing Z marks UTC
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      this.inJob = false;

   }



   //---------------------------------
   // SAX Overrides
   //---------------------------------
   // Called when tag characters are hit
   @Override
   public void characters(char[] ch, int start, int length)
         throws SAXException {
      // Text can arrive in several chunks, so it is appended until the end tag reads it.
      builder.append(ch, start, length);
   }
   // Called when the end of an element is reached
   @Override
   public void endElement(String uri, String localName, String name)
         throws SAXException {

      // If we're in a Job element, deal with each of the
      // children elements
      if (inJob) {
         // Only read between a Job start and end tag; same-named tags elsewhere are ignored.
         if ("Position".equals(localName)) {
            resultData.title = builder.toString();
         } else if ("RecruiterName".equals(localName)) {
            resultData.company = builder.toString();
         } else if ("Text".equals(localName)) {
            // Any Text element inside a Job sets the location; a later one overwrites an earlier
            // one.
            resultData.location = builder.toString();
         } else if ("Country".equals(localName)) {
            resultData.locationCountry = builder.toString();
         } else if ("JobType".equals(localName)) {
            resultData.jobType = builder.toString();
         } else if ("DatePosted".equals(localName)) {
            // store the date as Android Time type
            resultData.datePublished = new Time("GMT");
            String pubDate = builder.toString();
            try {
               Date date = dateFormat.parse(pubDate);
               resultData.datePublished.set(date.getTime());
            } catch (ParseException e) {
               // leave datePublished unset
            }
         } else if ("HtmlDescription".equals(localName)) {
            resultData.description = builder.toString();
         } else if ("AdvertiserName".equals(localName)) {
            resultData.source = builder.toString();
         } else if ("Permalink".equals(localName)) {
            resultData.sourceUrl = builder.toString();
         } else if ("Salary".equals(localName)) {
            resultData.salary = builder.toString();
         } else if ("Duration".equals(localName)) {
            resultData.period = builder.toString();
         } else if ("Latitude".equals(localName)) {
            String temp = builder.toString();
            // Empty text keeps the coordinate at 0; non-numeric text throws NumberFormatException
            // out of the parse.
            if ((temp != null) && (temp.length() > 0)) latitude = Double.parseDouble(builder.toString());
         } else if ("Longitude".equals(localName)) {
            String temp = builder.toString();
            if ((temp != null) && (temp.length() > 0)) longitude = Double.parseDouble(builder.toString());
         } else if ("Job".equals(localName)) {
            // create a lat/lng object with the latitude and longitude, when the job gave them
            if ((latitude != 0) || (longitude != 0)) resultData.latLng = new LatLng(latitude, longitude);
            // The job joins the list only once its end tag is reached.
            resultSetData.resultDataList.add(resultData);
            inJob = false;
         }
      } else {
         if ("JobCount".equals(localName)) {
            // JobCount is read only outside a Job; non-numeric text throws NumberFormatException.
            resultSetData.totalFoundCount = Integer.parseInt(builder.toString());
         }
      }
   }
   // Called at the start of the document
   @Override
   public void startDocument() throws SAXException {
      builder = new StringBuilder();
   }
   // Called at the start of each element
   @Override
   public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

      // If the element is a Job, instantiate the associated object
      if ("Job".equals(localName)) {
         resultData = new ResultData(context, JobProviderEnum.JOB_SERVE);
         // Reset per Job so coordinates never carry over from the previous one.
         latitude = 0;
         longitude = 0;
         inJob = true;
      }

      // just clean the string builder each time we start a new tag
      builder.setLength(0);

   }
}
