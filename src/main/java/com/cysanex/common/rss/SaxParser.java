/*
 * Runs Android's Xml.parse with the given SAX handler on a stream or a string. Any SAXException or
 * IOException is logged and rethrown as an XML_PARSING S11Exception carrying the original as
 * cause. Parsed data reaches the caller only through the handler's own state.
 */
package com.cysanex.common.rss;

import android.util.Log;
import android.util.Xml;

import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParser {

	public static final void parseXml(DefaultHandler handler, InputStream in, Xml.Encoding encoding) throws S11Exception {
		try {

			Xml.parse(in, encoding, handler);

		} catch (SAXException ex) {
			Log.e("SaxParser", "SAX parser problem: " + ex.toString());
			throw new S11Exception(ErrorEnum.XML_PARSING, "", ex);
		} catch (IOException ex) {
			Log.e("SaxParser", "IO problem: " + ex.toString());
			throw new S11Exception(ErrorEnum.XML_PARSING, "", ex);
		}
	}

	public static final void parseXml(DefaultHandler handler, InputStream in) throws S11Exception {
		// UTF-8 is assumed when no encoding is given.
		parseXml(handler, in, Xml.Encoding.UTF_8);
	}

	public static final void parseXml(DefaultHandler handler, String in) throws S11Exception {
		try {
			// Xml.parse on a string declares no IOException, so only SAX errors are wrapped here.
			Xml.parse(in, handler);
		} catch (SAXException ex) {
			Log.e("SaxParser", "SAX parser problem: " + ex.toString());
			throw new S11Exception(ErrorEnum.XML_PARSING, "", ex);
		}
	}

}
