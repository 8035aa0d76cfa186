// Stand-in for the IoC framework's com.android.pc.util.Handler_Properties: reads a properties file from the app's assets.
package com.android.pc.util;

import com.android.pc.ioc.app.Ioc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Handler_Properties {

	/** Null when the asset cannot be read. */
	public static Properties loadConfigAssets(String name) {
		try (InputStream in = Ioc.getIoc().getApplication().getAssets().open(name)) {
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		} catch (IOException e) {
			return null;
		}
	}
}
