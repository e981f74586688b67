/*
 * Loads the wallpaper's preference screen from XML and attaches a click handler to its
 * keyboard_widget entry.
 */
package syvavo.spidermanlwp_nomarket;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wallpaper_settings);
		// The XML must define keyboard_widget, or findPreference returns null and this line
		// throws.
		findPreference("keyboard_widget").setOnPreferenceClickListener(new KeyboardWidgetClickListener(this));
	}
}
