package com.cysanex.stubs.device;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stands in for the device's Expat parser behind android.util.Xml.parse, whose native library the
 * Robolectric host lacks. The JDK's namespace-aware SAX parser sends the same events. Tests that
 * parse XML through Xml.parse name it in @Config(shadows = ShadowXml.class).
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			newReader(contentHandler).parse(new InputSource(new StringReader(xml)));
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
			throws IOException, SAXException {
		InputSource source = new InputSource(in);
		// UTF_8 becomes UTF-8, ISO_8859_1 becomes ISO-8859-1 and so on.
		source.setEncoding(encoding.name().replace('_', '-'));
		newReader(contentHandler).parse(source);
	}

	private static XMLReader newReader(ContentHandler contentHandler) throws SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			return reader;
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
