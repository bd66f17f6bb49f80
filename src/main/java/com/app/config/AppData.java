package com.app.config;

import com.custom.Configs;

import java.util.Arrays;
import java.util.List;

/**
 * The per-country settings. globalValues(code) picks the country; a code the app does not serve
 * gives countryName() "NOT_FOUND". allCountries and countryFullName share one order.
 */
public class AppData {

	/**
	 * The API base URL, a setting ending in "/": it points at the stand-in server on this machine
	 * (stubs/server.py); tests and the start set it to the port they started it on.
	 */
	public static String API_URL = "http://localhost:8580/api/";

	public static final String COUNTRY_UK = "uk";

	public List<String> allCountries = Arrays.asList("us", "ca", "uk");
	public List<String> countryFullName = Arrays.asList("United States", "Canada", "United Kingdom");

	static final String[] apiIDs = { "android-us", "android-ca", "android-uk" };
	static final String[] apiTokens = { "us-7f3a", "ca-2b9c", "uk-5d1e" };
	static final String[] defaultCityIds = { "37", "50", "60" };

	/* Position of the current country in allCountries; -1 when none is chosen */
	static int position = -1;

	public void globalValues(String countryCode) {
		position = allCountries.indexOf(Configs.toLower(countryCode));
	}

	public String countryName() {
		return position < 0 ? "NOT_FOUND" : allCountries.get(position);
	}

	public String fullName() {
		return position < 0 ? "" : countryFullName.get(position);
	}

	public int getPosCountry() {
		return position;
	}

	public String apiURL() {
		return API_URL;
	}

	public String apiID() {
		return position < 0 ? "" : apiIDs[position];
	}

	public String apiTOKEN() {
		return position < 0 ? "" : apiTokens[position];
	}

	public String defaultCityId() {
		return position < 0 ? "" : defaultCityIds[position];
	}

	/* The web site of the current country; notification links into it open inside the app */
	public String defaultUrl() {
		return "https://www.bellefen.com/" + countryName() + "/";
	}
}
