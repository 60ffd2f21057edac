// Stand-in for SwipeBackLayout (me.imid.swipebacklayout), which no registry serves: window
// helpers. The stand-in slides the content inside its own window, so the window need not be
// made translucent.
package me.imid.swipebacklayout.lib;

import android.app.Activity;

public class Utils {

	/**
	 * The body is empty here, unlike the library, which turns the window translucent so the
	 * activity below shows during a swipe.
	 */
	public static void convertActivityToTranslucent(Activity activity) {
	}
}
