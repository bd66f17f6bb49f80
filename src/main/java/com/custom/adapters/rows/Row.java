/*
 * Holds one title string, fixed once the row is built.
 */
package com.custom.adapters.rows;

public class Row {
	public final String title;

	public Row(String title) {
		this.title = title;
	}

}
