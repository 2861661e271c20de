// Stand-in for Urban Airship: com.urbanairship.AirshipConfigOptions, read from
// assets/airshipconfig.properties when the app has one.
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

	public boolean inProduction;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		AirshipConfigOptions options = new AirshipConfigOptions();
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open("airshipconfig.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// No file: the defaults stand.
		}
		options.inProduction = Boolean.parseBoolean(properties.getProperty("inProduction", "false"));
		return options;
	}
}
