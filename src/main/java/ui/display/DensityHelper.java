/*
 * Keeps a static display density, 3 until init reads the scaled density from the context's display
 * metrics.
 */
package ui.display;

import android.content.Context;

public class DensityHelper {

	private static float density = 3;
	private static boolean initialized = false;

	public static void init(Context context) {
		
		// Set before reading the metrics, so it is true even if that read throws.
		initialized = true;
		density = context.getResources().getDisplayMetrics().scaledDensity;

	}
}
