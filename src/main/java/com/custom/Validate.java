package com.custom;

/**
 * Form checks: each returns "" when the value passes, else one line of message ending in "\n".
 * An empty message gives the default line for that field name.
 */
public class Validate {

	public static String Required(String value, String name, String message) {
		if (!value.trim().equals("")) {
			return "";
		}
		return (message.equals("") ? name + " is required." : message) + "\n";
	}

	/* A spinner fails while it still shows its placeholder (or nothing) */
	public static String Spinner(String value, String name, String placeholder, String message) {
		if (!value.equals("") && !value.equals(placeholder)) {
			return "";
		}
		return (message.equals("") ? "Please select " + name + "." : message) + "\n";
	}
}
