/*
 * Checks the camera settings screen end to end. Each test opens the screen for a camera id and
 * drives its bars, check box and popups with real touches and clicks. It then opens a fresh screen
 * for the same id to see that the change reached the camera and reads back. Values persist per id,
 * so every test uses an id of its own, and main-looper messages run after each action so that
 * replies land before the checks.
 */
package client.iukviewer.object.iuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import object.p2pipcam.nativecaller.NativeCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera settings screen's jobs, against the camera stand-in, each on a camera of its own. */
@RunWith(RobolectricTestRunner.class)
public class SettingOtherTest {

	private static ActivityController<SettingOther> build(String did) {
		Intent intent = new Intent().putExtra("cameraid", did).putExtra("camera_name", "Door");
		// setup runs create through resume, and the idle after it lets the camera's replies,
		// posted to the main looper, fill the views.
		ActivityController<SettingOther> controller = Robolectric.buildActivity(SettingOther.class, intent).setup();
		idle();
		return controller;
	}

	private static SettingOther open(String did) {
		return build(did).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(SettingOther screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void tap(SettingOther screen, int id) {
		screen.findViewById(id).performClick();
		// The idle delivers anything the click posted before the caller checks the views.
		idle();
	}

	/** Taps the arrow or text that opens a popup, then the choice in it. */
	private static PopupWindow choose(SettingOther screen, int opener, int choice) {
		tap(screen, opener);
		// This is the newest popup made in the app, and it must be showing before its choice is
		// tapped.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(choice).performClick();
		idle();
		return popup;
	}

	/** Touches the bar at a fraction of its track and lets go, as a finger does. */
	private static void drag(SeekBar bar, float fraction) {
		// x is the left padding plus the given fraction of the track: a 200-pixel bar with 10 on
		// each side and 0.3 gives 10 + 0.3 × 180 = 64.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at one spot set the progress and end tracking, which is when the screen
		// is expected to send the value.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void openShowsTheCameraValuesAndClosesTheSpinner() {
		SettingOther screen = open("s1");
		// The spinner opened for loading must carry date_get_params and must be closed once the
		// values arrive.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog);
		assertEquals(screen.getString(R.string.date_get_params), shadowOf((ProgressDialog) spinner).getMessage().toString());
		assertFalse(spinner.isShowing());
		// Defaults on open: brightness and contrast 128, 25 fps, bitrate 1024, VGA, the
		// play_bitrate_speed text, no mirroring, light off and English.
		assertEquals("128", text(screen, R.id.other_brightness_right));
		assertEquals("128", text(screen, R.id.other_contrast_right));
		assertEquals(128, ((SeekBar) screen.findViewById(R.id.brightseekBar1)).getProgress());
		assertEquals(128, ((SeekBar) screen.findViewById(R.id.brightseekBar2)).getProgress());
		assertEquals("25", text(screen, R.id.otherFrameRate));
		assertEquals("1024", text(screen, R.id.otherBitrateRight));
		assertEquals(1024, ((SeekBar) screen.findViewById(R.id.bitrateSkb)).getProgress());
		assertEquals("VGA", text(screen, R.id.other_edit_vga));
		assertEquals(screen.getString(R.string.play_bitrate_speed), text(screen, R.id.other_edit_image));
		assertFalse(((CheckBox) screen.findViewById(R.id.other_Mirroring_horizontal)).isChecked());
		assertEquals("Turn off", text(screen, R.id.other_edit_led));
		assertEquals(screen.getString(R.string.languageEnglish), text(screen, R.id.other_language_setting));
	}

	@Test
	public void barsShowTheirNumberAndSendTheValueOnRelease() {
		SettingOther screen = open("s2");
		int[][] bars = {{R.id.brightseekBar1, R.id.other_brightness_right},
				{R.id.brightseekBar2, R.id.other_contrast_right}, {R.id.bitrateSkb, R.id.otherBitrateRight}};
		int[] values = new int[3];
		for (int i = 0; i < 3; i++) {
			SeekBar bar = (SeekBar) screen.findViewById(bars[i][0]);
			// The fractions are spread so that no bar lands on a default; the check below guards
			// this, since a default would read back even if nothing were sent.
			drag(bar, new float[] {0.1f, 0.3f, 0.9f}[i]);
			values[i] = bar.getProgress();
			assertEquals(values[i] + "", text(screen, bars[i][1]));
		}
		// A second screen on the same id must show each sent value in both its bar and its text.
		SettingOther again = open("s2");
		for (int i = 0; i < 3; i++) {
			assertTrue(values[i] != 128 && values[i] != 1024);
			assertEquals(values[i], ((SeekBar) again.findViewById(bars[i][0])).getProgress());
			assertEquals(values[i] + "", text(again, bars[i][1]));
		}
	}

	@Test
	public void mirrorBoxTurnsTheFlipOnAndOff() throws Exception {
		// The first tap on a fresh camera turns mirroring on and the second turns it off, and a
		// new screen reads back each state.
		tap(open("s3"), R.id.other_Mirroring_horizontal);
		SettingOther again = open("s3");
		CheckBox box = (CheckBox) again.findViewById(R.id.other_Mirroring_horizontal);
		assertTrue(box.isChecked());
		tap(again, R.id.other_Mirroring_horizontal);
		assertFalse(((CheckBox) open("s3").findViewById(R.id.other_Mirroring_horizontal)).isChecked());

		// Showing a reported 2 checks the box and sends nothing back, so the camera keeps its 2.
		NativeCaller.PPPPCameraControl("s3-2", 5, 2);
		assertTrue(((CheckBox) open("s3-2").findViewById(R.id.other_Mirroring_horizontal)).isChecked());
		// Read by reflection because a checked box cannot tell a 2 from a 1.
		Field flip = SettingOther.class.getDeclaredField("flip");
		flip.setAccessible(true);
		assertEquals(2, flip.getInt(open("s3-2")));
	}

	@Test
	public void frameRateListSetsTheTextAndTheCamera() {
		// The choices and rates line up by index.
		int[] choices = {R.id.other25Rate, R.id.other20Rate, R.id.other15Rate, R.id.other10Rate, R.id.other5Rate};
		int[] rates = {25, 20, 15, 10, 5};
		SettingOther screen = open("s4");
		for (int i = 0; i < choices.length; i++) {
			PopupWindow list = choose(screen, R.id.otherFrameRate, choices[i]);
			assertFalse(list.isShowing());
			assertEquals(rates[i] + "", text(screen, R.id.otherFrameRate));
			// A new screen after each choice shows that the rate reached the camera.
			assertEquals(rates[i] + "", text(open("s4"), R.id.otherFrameRate));
		}
		// 5 fps on VGA reads back as the quality mode.
		assertEquals(screen.getString(R.string.play_bitrate_quality), text(open("s4"), R.id.other_edit_image));
	}

	@Test
	public void languageListSetsTheTextAndTheCamera() {
		int[] choices = {R.id.languageSilent, R.id.languageChina, R.id.languageEnglish};
		SettingOther screen = open("s5");
		for (int choice : choices) {
			PopupWindow list = choose(screen, R.id.other_language_setting, choice);
			assertFalse(list.isShowing());
			// The label is taken from the popup itself, so the check does not depend on the
			// language strings.
			String label = ((TextView) list.getContentView().findViewById(choice)).getText().toString();
			assertEquals(label, text(screen, R.id.other_language_setting));
			assertEquals(label, text(open("s5"), R.id.other_language_setting));
		}
	}

	@Test
	public void imageModePresetSendsBitrateAndFrameRateThenTheResolutionLater() throws Exception {
		SettingOther screen = open("s6");
		// Tapping button_bit_4 leaves the popup open and keeps the mode text at
		// play_bitrate_speed.
		PopupWindow popup = choose(screen, R.id.other_image_model, R.id.button_bit_4);
		assertTrue(popup.isShowing());
		assertEquals(screen.getString(R.string.play_bitrate_speed), text(screen, R.id.other_edit_image));

		popup.getContentView().findViewById(R.id.button_bit_3).performClick();
		long start = System.currentTimeMillis();
		CountDownLatch presetDone = new CountDownLatch(1);
		// The latch is queued behind any earlier work on the serial executor, so it opens only
		// after the preset's delayed step has run.
		AsyncTask.SERIAL_EXECUTOR.execute(presetDone::countDown);
		assertFalse(popup.isShowing());
		assertEquals(screen.getString(R.string.play_bitrate_mid), text(screen, R.id.other_edit_image));

		// After 1.5 s, bitrate 1500 and 15 fps must already be sent while the resolution is still
		// VGA.
		Thread.sleep(1500);
		SettingOther during = open("s6");
		assertEquals("1500", text(during, R.id.otherBitrateRight));
		assertEquals("15", text(during, R.id.otherFrameRate));
		assertEquals("VGA", text(during, R.id.other_edit_vga));

		assertTrue(presetDone.await(20, TimeUnit.SECONDS));
		// The resolution change may come no sooner than 10 s after the tap, and it then reads back
		// as QVGA with the play_bitrate_mid text.
		assertTrue(System.currentTimeMillis() - start >= 10000);
		SettingOther after = open("s6");
		assertEquals("QVGA", text(after, R.id.other_edit_vga));
		assertEquals(screen.getString(R.string.play_bitrate_mid), text(after, R.id.other_edit_image));
	}

	@Test
	public void lightPopupTurnsTheLightOnAndOff() {
		SettingOther screen = open("s7");
		// button_in_1 turns the light on with the yellow_open toast and button_in_2 turns it off
		// with yellow_close, and both states must read back.
		PopupWindow popup = choose(screen, R.id.other_yellow_led, R.id.button_in_1);
		assertFalse(popup.isShowing());
		assertEquals("Turn on", text(screen, R.id.other_edit_led));
		assertEquals(screen.getString(R.string.yellow_open), ShadowToast.getTextOfLatestToast());
		assertEquals("Turn on", text(open("s7"), R.id.other_edit_led));

		choose(screen, R.id.other_yellow_led, R.id.button_in_2);
		assertEquals("Turn off", text(screen, R.id.other_edit_led));
		assertEquals(screen.getString(R.string.yellow_close), ShadowToast.getTextOfLatestToast());
		assertEquals("Turn off", text(open("s7"), R.id.other_edit_led));
	}

	@Test
	public void resolutionPopupSetsVgaOrQvga() {
		SettingOther screen = open("s8");
		PopupWindow popup = choose(screen, R.id.other_resolution_down, R.id.button_q_2);
		assertFalse(popup.isShowing());
		assertEquals("QVGA", text(screen, R.id.other_edit_vga));
		SettingOther again = open("s8");
		assertEquals("QVGA", text(again, R.id.other_edit_vga));
		// QVGA on its own must read back with the play_bitrate_mid text.
		assertEquals(screen.getString(R.string.play_bitrate_mid), text(again, R.id.other_edit_image));

		choose(screen, R.id.other_resolution_down, R.id.button_q_1);
		assertEquals("VGA", text(screen, R.id.other_edit_vga));
		assertEquals("VGA", text(open("s8"), R.id.other_edit_vga));
	}

	@Test
	public void resetRestoresTheFactoryVideoSettingsAndCloses() {
		SettingOther screen = open("s9");
		SeekBar brightness = (SeekBar) screen.findViewById(R.id.brightseekBar1);
		// Brightness and frame rate are moved first, and the reopen confirms that the new
		// brightness was sent, so the reset has something to undo.
		drag(brightness, 0.9f);
		choose(screen, R.id.otherFrameRate, R.id.other5Rate);
		assertEquals(brightness.getProgress() + "", text(open("s9"), R.id.other_brightness_right));

		// Reset must put both bars back at 128, show ptz_default_vedio_params and close the
		// screen, leaving 128 and 25 fps to read back.
		tap(screen, R.id.other_reset_default);
		assertEquals(128, brightness.getProgress());
		assertEquals(128, ((SeekBar) screen.findViewById(R.id.brightseekBar2)).getProgress());
		assertEquals(screen.getString(R.string.ptz_default_vedio_params), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		SettingOther again = open("s9");
		assertEquals("128", text(again, R.id.other_brightness_right));
		assertEquals("25", text(again, R.id.otherFrameRate));
	}

	@Test
	public void okShowsAToastAndClosesAndCancelSlidesAway() {
		SettingOther screen = open("s10");
		// OK must show the str_setting_account_ok toast and close the screen.
		tap(screen, R.id.other_ok);
		assertEquals(screen.getString(R.string.str_setting_account_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		SettingOther other = open("s10");
		tap(other, R.id.other_cancel);
		assertTrue(other.isFinishing());
		// Cancel must slide away, with out_to_right as the entering animation and in_from_left as
		// the leaving one.
		assertEquals(R.anim.out_to_right, shadowOf(other).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.in_from_left, shadowOf(other).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void badRepliesAndRepliesAfterDestroyLeaveTheScreenAsItWas() {
		ActivityController<SettingOther> controller = build("s11");
		SettingOther screen = controller.get();
		String english = screen.getString(R.string.languageEnglish);
		// A reply that is not JSON, or that names language 7, must leave the English label in
		// place.
		BridgeService.CallBack_CrossChannal("s11", "not json");
		idle();
		assertEquals(english, text(screen, R.id.other_language_setting));
		BridgeService.CallBack_CrossChannal("s11", "{\"language\":7}");
		idle();
		assertEquals(english, text(screen, R.id.other_language_setting));

		// Once destroyed, the screen must act on no reply of any of the three kinds, so every view
		// keeps its opening value.
		controller.pause().stop().destroy();
		BridgeService.CallBack_CrossChannal("s11", "{\"language\":0}");
		BridgeService.CallBack_CameraParams("s11", 1, 10, 10, 0, 0, 3, 5, 0, 250);
		BridgeService.CallBack_Net("s11", 1);
		idle();
		assertEquals(english, text(screen, R.id.other_language_setting));
		assertEquals("128", text(screen, R.id.other_brightness_right));
		assertEquals("Turn off", text(screen, R.id.other_edit_led));
	}
}
