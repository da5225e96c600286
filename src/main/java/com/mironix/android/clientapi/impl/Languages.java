/*
 * Holds fixed English and German install-prompt strings in a static map built once at class load.
 * Lookups use a language code ("en" or "de") and an element key ("installMessage" or "ok").
 */
package com.mironix.android.clientapi.impl;

import java.util.HashMap;

public class Languages {

	private static HashMap<String, HashMap<String, String>> translations = new HashMap<String, HashMap<String, String>>();
	static {
		// ENGLISH
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("installMessage", "Welcome to the examplepay payment service, \n"
				+ "In order to use examplepay, our payment application will be installed on your phone.\n"
				+ " Please click on CONTINUE to start your examplepay experience...");
		map.put("ok", "Continue");
		translations.put("en", map);

		// GERMAN
		HashMap<String, String> map_de = new HashMap<String, String>();
		map_de.put("installMessage",
				"Herzlich willkommen beim examplepay Bezahlservice. \n"
						+ "Um examplepay nutzen zu k\u00c3\u00b6nnen, wird unsere Bezahl-App auf Ihrem Ger\u00c3\u20act installiert. \n"
						+ "Klicken Sie auf WEITER um k\u00c3\u0152nftig einfach und sicher mit examplepay zu bezahlen...");
		map_de.put("ok", "Weiter");
		translations.put("de", map_de);

	}

	/**
	 * Same lookup as getText with the language fixed to "en".
	 */
	public static String getEnglishText(String element) {
		String el = "";
		try {
			el = translations.get("en").get(element);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return el;
	}

	/**
	 * An unknown language throws inside the try and yields "", while an unknown element in a known
	 * language yields null from the inner map.
	 */
	public static String getText(String element, String language) {
		String el = "";
		try {
			el = translations.get(language).get(element);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return el;
	}
}
