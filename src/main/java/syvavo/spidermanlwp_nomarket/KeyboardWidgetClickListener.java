package syvavo.spidermanlwp_nomarket;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import valrarix._engine30.Log2;

class KeyboardWidgetClickListener implements Preference.OnPreferenceClickListener {
	
	final WallpaperSettings settings;
	
	KeyboardWidgetClickListener(WallpaperSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick (Preference p) {
		Log2.log("Purchase Keyboard");				
		
		// This opens the store link from a string resource. startActivity throws if no app handles
		// the view intent.
		String backupMarketUrl = settings.getResources().getString(R.string.market_keyboard_widget_url);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(backupMarketUrl));
		settings.startActivity(i);
		
		// Returning true marks the click as handled.
		return true;
	}
}
