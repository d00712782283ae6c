/*
 * Runs one screen under Robolectric as the phone would, driven by system properties. It builds the
 * activity from an Intent carrying the given extras, then lets the main looper and worker threads
 * run for a set number of seconds. Last, it prints every text view that has an id and saves a
 * drawing of the window.
 */
package client.iukviewer.object.iuk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: opens one screen from its Intent, as the phone would.
 * mvn -q test -Dtest=Launch -Dactivity=SettingOther -Dcameraid=CAM1 -Dcamera_name=Door -Dseconds=2
 * Prints the texts the screen shows and saves a PNG of it (-Dpng, target/&lt;activity&gt;.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "SettingOther");
		Intent intent = new Intent();
		// Only extras given as properties are put, so an unset one is absent rather than null.
		for (String extra : new String[] {"cameraid", "camera_name", "qop_path"}) {
			if (System.getProperty(extra) != null) {
				intent.putExtra(extra, System.getProperty(extra));
			}
		}
		// A wrong name throws ClassNotFoundException, and a class that is not an Activity throws
		// ClassCastException.
		Class<? extends Activity> screen = Class.forName("client.iukviewer.object.iuk." + name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "2"));
		while (System.currentTimeMillis() < end) {
			// The real sleep lets worker threads progress, and idle then runs what they posted to
			// the paused main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// createBitmap rejects a zero width or height, so this needs the decor view to be laid out
		// already.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = System.getProperty("png", "target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png);
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			String id = view.getResources().getResourceEntryName(view.getId());
			String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println(id + ": " + ((TextView) view).getText() + checked);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
