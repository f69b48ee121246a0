/*
 * Keeps app settings in the default SharedPreferences: a boolean flag per topic, keyed by the
 * topic title itself, and one "filters" string that holds every saved filter as "&name=f1,f2"
 * parts. saveFilter and deleteFilter both read that string through getFilters, edit it and write
 * it back. The public reload flags are plain fields that screens set and clear; ScreenArticles
 * checks reloadArticleScreen in onResume.
 */
package com.obrolin.mapress;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MSettings {

	public boolean refreshHomeScreen;
	public boolean removeHomeScreenSavedCat;
	public boolean reloadHomeScreen;
	public boolean reloadArticleScreen;

	public void setTopicState(Context context, String topicTitle,
			boolean inArray) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(topicTitle, inArray); // value to store
		editor.commit();

	}

	public boolean getTopicState(Context context, String topicTitle) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A title that was never stored reads as false.
		return sharedPref.getBoolean(topicTitle, false);

	}

	public void saveFilter(Context context, String name, String filter) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();

		String savedFilters = getFilters(context);

		// Example: from "" saving ("city","a") gives "&city=a"; saving ("city","b") next gives
		// "&city=b,a", so a new filter goes to the front of its name's list; duplicates are not
		// checked.
		if (!savedFilters.contains("&" + name + "=")) { // add name and its filter
			savedFilters += "&" + name + "=" + filter;
		} else { // add filter to existing name
			savedFilters = savedFilters.replace("&" + name + "=", "&" + name
					+ "=" + filter + ",");
		}

		Log.d("saved_filter", savedFilters);
		editor.putString("filters", savedFilters);
		editor.commit();

	}

	public void deleteFilter(Context context, String name, String filter) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();

		String savedFilters = getFilters(context);
		// Only the name's own part, "&name=f1,f2", is edited. It runs to the next "&", and a ","
		// is put at its end, so a whole filter there stands between "=" or "," and ",".
		int start = savedFilters.indexOf("&" + name + "=");
		if (start >= 0) {
			int end = savedFilters.indexOf("&", start + 1);
			if (end < 0)
				end = savedFilters.length();
			String part = savedFilters.substring(start, end) + ",";
			if (part.contains("=" + filter + ",")) {
				// Example: in "&city=b,a&x=c" deleting "a" takes part "&city=b,a,", turns it into
				// "&city=b," and then "&city=b", so the result is "&city=b&x=c".
				part = part.replace("=" + filter + ",", "=");
			} else if (part.contains("," + filter + ","))
				part = part.replace("," + filter + ",", ",");
			// Removing a name's only filter leaves "&city=" behind, so the name stays in the
			// string with an empty list.
			savedFilters = savedFilters.substring(0, start) + part.replaceAll(",$", "")
					+ savedFilters.substring(end);
		}

		Log.d("del_filter", savedFilters);
		editor.putString("filters", savedFilters);
		editor.commit();

	}

	public String getFilters(Context context) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns "" when no filter has ever been saved.
		return sharedPref.getString("filters", "");

	}

	public boolean isFirstTimeLaunch(Context context) {

		String savedFilters = PreferenceManager.getDefaultSharedPreferences(
				context).getString("filters", "");

		// Only a string that was never written counts; once any filter is saved, even a later
		// emptied "&name=" part keeps this false.
		if (savedFilters.equals("")) {
			return true;
		}
		return false;
	}

}
