/*
 * Reads a property-list XML stream into a list of one-entry maps, each mapping a string to a list
 * of values. The constructor parses at once, and getStateResult returns the same list that parsing
 * filled.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class XMLPropertyListConfiguration {

	private ArrayList<HashMap<String, Object>> stateNameArl = new ArrayList<HashMap<String, Object>>();

	public XMLPropertyListConfiguration(InputStream is) {
		this.parse(is);
	}

	public ArrayList<HashMap<String, Object>> getStateResult() {
		return stateNameArl;
	}



	public void parse(InputStream is) {
		try {
			boolean done = false;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, null);
			int eventType = pullParser.getEventType();
			boolean bFirstFind = false;
			boolean parsingArray = false;
			ArrayList<Object> array = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if (name.equalsIgnoreCase("key")) {
						// The text of a key element is read and dropped.
						pullParser.nextText();
					} else if (name.equalsIgnoreCase("string")) {
						String strTemp = pullParser.nextText();
						// Outside an inner array, a string starts a new entry with an empty list;
						// inside one, strings and reals are added to the latest list. Example:
						// outer array, then string A, then an inner array with string x and real 1
						// gives [{A: [x, "1"]}], with the real kept as text.
						if (parsingArray) {
							array.add(strTemp);
						} else {
							array = new ArrayList<Object>();
							HashMap<String, Object> dict = new HashMap<String, Object>();
							dict.put(strTemp, array);
							stateNameArl.add(dict);
						}
					} else if (name.equalsIgnoreCase("real")) {
						String strTemp = pullParser.nextText();
						if (parsingArray) {
							array.add(strTemp);
						}
					} else if (name.equalsIgnoreCase("array")) {
						// the first array is the outer container
						if (!bFirstFind) {
							bFirstFind = true;
						} else {
							parsingArray = true;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = pullParser.getName();
					// Any closing array tag ends the inner-array state.
					if (name.equalsIgnoreCase("array")) {
						parsingArray = false;
					} else if (name.equalsIgnoreCase("plist")) {
						done = true;
					}
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			// An error stops parsing, and entries already read stay in the result.
			e.printStackTrace();
		}
	}

}
