/*
 * Gives the app's screens one shared helper that shows a string resource id in a short toast.
 */
package client.iukviewer.object.iuk;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

	/**
	 * Shows the string with this id in a short toast.
	 */
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
