/*
 * Shows a single text view whose string depends on the selectClock extra.
 */
package syvavo.spidermanlwp_nomarket;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The upsell screen; the widget opens it with extra "selectClock" to offer the clock.
 */
public class UpsellActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// A missing extra reads as false, so the plain upsell text is the default.
		text.setText(getIntent().getBooleanExtra("selectClock", false) ? R.string.upsell_clock_text : R.string.upsell_text);
		setContentView(text);
	}
}
