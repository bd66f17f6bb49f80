package com.custom;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bellefen.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the app: logging, text, time, stream and list-view utilities.
 */
public class Configs {

	static final String[][] ENTITIES = { { "&quot;", "\"" }, { "&#039;", "'" }, { "&apos;", "'" }, { "&lt;", "<" }, { "&gt;", ">" },
			{ "&nbsp;", " " }, { "&pound;", "\u00a3" }, { "&euro;", "\u20ac" }, { "&amp;", "&" } };

	public static void log(String TAG, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/* HTML entities to text; tags are left as they are */
	public static String replaceString(String str) {
		for (String[] entity : ENTITIES) {
			str = replaceString(str, entity[0], entity[1]);
		}
		Matcher m = Pattern.compile("&#(\\d+);").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String replaceString(String str, String from, String to) {
		return str.replace(from, to);
	}

	public static String toUpper(String str) {
		return str.toUpperCase(Locale.US);
	}

	public static String toLower(String str) {
		return str.toLowerCase(Locale.US);
	}

	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/* The time, in milliseconds, that lies the given hours ahead */
	public static Long getExpiredTimeInHours(int hours) {
		return System.currentTimeMillis() + hours * DateUtils.HOUR_IN_MILLIS;
	}

	/* Copies in to out, closes both and returns the bytes copied (null on a read or write error) */
	public static byte[] CopyStream(int bufferSize, InputStream in, OutputStream out) {
		ByteArrayOutputStream copied = new ByteArrayOutputStream();
		byte[] buffer = new byte[bufferSize];
		try {
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
				copied.write(buffer, 0, count);
			}
			out.flush();
			in.close();
			out.close();
		} catch (IOException e) {
			log("Configs.CopyStream", "" + e);
			return null;
		}
		return copied.toByteArray();
	}

	/* Makes a list inside a scroll view as tall as all its rows */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Before its first layout the list has no width yet: measure against the screen's
		int width = listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/* "struck text": the first part crossed out in the given colour */
	public static Spannable StrikeThroughText(String struck, String text, int color) {
		SpannableString span = new SpannableString(struck + " " + text);
		span.setSpan(new StrikethroughSpan(), 0, struck.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), 0, struck.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static String convertDateTo(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
		} catch (Exception e) {
			log("Configs.convertDateTo", "" + e);
			return date;
		}
	}
}
