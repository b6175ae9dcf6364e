package de.fenvemex.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {

	/** Reads a raw resource with the given resourceId contained in R.java
	 * and returns its lines joined without line breaks.
	 */
	public static String readRawResource(Context context, int resourceId) throws IOException {
		StringBuilder builder = new StringBuilder();

		InputStream inputStream = context.getResources().openRawResource(resourceId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		reader.close();

		return builder.toString();
	}
}
