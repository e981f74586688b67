package valrarix.a;

import android.content.Context;

import java.util.ArrayList;

/**
 * Purchases: the product ids recorded as bought live in a preferences file under key
 * "purchases", separated by commas.
 */
public class c {

	public static ArrayList a(String prefsName, Context context) {
		ArrayList products = new ArrayList();
		String purchases = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("purchases", "");
		for (String product : purchases.split(",")) {
			if (product.length() > 0) {
				products.add(product);
			}
		}
		return products;
	}
}
