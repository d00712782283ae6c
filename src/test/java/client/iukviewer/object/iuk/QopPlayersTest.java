/*
 * Runs the same player tests against both player screens, each fed a small file that the test
 * writes. A frame file is a run of records: a 16-byte header of four big-endian ints (marker,
 * payload size, height, width), then a 12-byte 4x2 YUV payload, so each record takes 28 bytes. The
 * screens are expected to report progress as bytes read. A helper runs the main looper in real
 * time so that the player thread's messages reach the views before the checks.
 */
package client.iukviewer.object.iuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import client.iukviewer.object.iuk.other.QopLocalPlayActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Both players' jobs, on small files that each test writes. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QopPlayersTest {

	/**
	 * Every test runs once per class and is named by that class.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> players() {
		return Arrays.asList(new Object[] {QopPlayActivity.class}, new Object[] {QopLocalPlayActivity.class});
	}

	/** Y, U and V of red, green and blue. */
	private static final int[][] RED_GREEN_BLUE = {{82, 90, 240}, {145, 54, 34}, {41, 240, 110}};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Class<? extends Activity> player;
	private ActivityController<? extends Activity> controller;
	private Activity screen;

	public QopPlayersTest(Class<? extends Activity> player) {
		this.player = player;
	}

	/** A record of a 4x2 frame whose left half has one colour and right half another. */
	private static void record(DataOutputStream out, int marker, int size, int height, int width, int[] left, int[] right)
			throws IOException {
		out.writeInt(marker);
		out.writeInt(size);
		out.writeInt(height);
		out.writeInt(width);
		// The payload is always 12 bytes, whatever size the header claims, so even a bad header
		// leaves the next record 28 bytes further on.
		byte[] payload = new byte[12];
		// The first 8 bytes are the Y plane, row by row: columns 0 and 1 take the left colour and
		// columns 2 and 3 the right, so byte 6 (row 1, column 2) is right. One U byte and one V
		// byte then cover each 2x2 half.
		for (int i = 0; i < 8; i++) {
			payload[i] = (byte) (i % 4 < 2 ? left[0] : right[0]);
		}
		payload[8] = (byte) left[1];
		payload[9] = (byte) right[1];
		payload[10] = (byte) left[2];
		payload[11] = (byte) right[2];
		out.write(payload);
	}

	private static void frame(DataOutputStream out, int[] left, int[] right) throws IOException {
		record(out, 0x10, 12, 2, 4, left, right);
	}

	private File file(ByteArrayOutputStream bytes) throws IOException {
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bytes.writeTo(out);
		}
		return file;
	}

	private File frames(int count) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < count; i++) {
			// Frame i pairs colour i mod 3 with colour (i+2) mod 3, so with three frames the last
			// one is blue on the left and green on the right, as the first test checks.
			frame(out, RED_GREEN_BLUE[i % 3], RED_GREEN_BLUE[(i + 2) % 3]);
		}
		return file(bytes);
	}

	private void start(String path) {
		controller = Robolectric.buildActivity(player, new Intent().putExtra("qop_path", path)).setup();
		screen = controller.get();
	}

	/** Lets the player thread run, handing its messages to the screen as the main thread does. */
	private void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private SeekBar seekBar() {
		return (SeekBar) screen.findViewById(R.id.seek_play);
	}

	/**
	 * Null while nothing has been shown; a drawable that is not a BitmapDrawable would throw here.
	 */
	private Bitmap shown() {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageview)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	private int playIcon() {
		return shadowOf(((ImageView) screen.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
	}

	private static void assertColour(int expected, int pixel) {
		// Colours come back through a YUV to RGB conversion, so each channel may be off by up to
		// 23; the failure message is the pixel in hex.
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 24
				&& Math.abs(Color.green(pixel) - Color.green(expected)) < 24
				&& Math.abs(Color.blue(pixel) - Color.blue(expected)) < 24);
	}

	@Test
	public void playShowsEachFrameAndTheBytesRead() throws Exception {
		File file = frames(3);
		long begin = System.currentTimeMillis();
		start(file.getPath());
		// Three 28-byte records make 84, which both texts and the bar are expected to reach.
		String length = file.length() + "";
		while (!text(R.id.tv_play_index).equals(length) && System.currentTimeMillis() - begin < 5000) {
			run(10);
		}
		// Playback must take at least 160 ms, so the player has to pace its frames rather than
		// race through the file.
		assertTrue(System.currentTimeMillis() - begin >= 160);
		assertEquals(length, text(R.id.tv_play_index));
		assertEquals(length, text(R.id.tv_play_all_time));
		assertEquals(file.length(), seekBar().getMax());
		assertEquals(file.length(), seekBar().getProgress());
		Bitmap last = shown();
		assertEquals(4, last.getWidth());
		assertEquals(2, last.getHeight());
		assertColour(Color.BLUE, last.getPixel(0, 0));
		assertColour(Color.GREEN, last.getPixel(3, 1));
	}

	@Test
	public void playButtonPausesAndResumes() throws Exception {
		// Sixty records (1680 bytes) keep the player busy through all the waits.
		start(frames(60).getPath());
		run(300);
		// ed_play shows while playing and ed_stop while paused.
		assertEquals(R.drawable.ed_play, playIcon());
		screen.findViewById(R.id.play).performClick();
		assertEquals(R.drawable.ed_stop, playIcon());
		assertFalse(seekBar().isEnabled());
		run(200);
		// Progress after pausing must be above zero and must not move during the next 300 ms.
		int paused = seekBar().getProgress();
		assertTrue(paused > 0);
		run(300);
		assertEquals(paused, seekBar().getProgress());

		screen.findViewById(R.id.play).performClick();
		assertEquals(R.drawable.ed_play, playIcon());
		assertTrue(seekBar().isEnabled());
		run(300);
		assertTrue(seekBar().getProgress() > paused);
	}

	@Test
	public void backArrowClosesAndLeavingEndsThePlayer() throws Exception {
		start(frames(60).getPath());
		run(200);
		screen.findViewById(R.id.nav_back).performClick();
		assertTrue(screen.isFinishing());
		controller.pause().stop();
		run(200);
		int stopped = seekBar().getProgress();
		run(300);
		assertEquals(stopped, seekBar().getProgress());
		// Stopping short of the end shows that leaving ended playback, not the file running out.
		assertTrue(stopped < seekBar().getMax());
	}

	@Test
	public void returningToTheScreenPlaysAgain() throws Exception {
		start(frames(60).getPath());
		run(200);
		controller.pause().stop();
		run(200);
		// Restarting and resuming must start the player again, so progress grows.
		controller.restart().resume();
		run(200);
		int playing = seekBar().getProgress();
		run(300);
		assertTrue(seekBar().getProgress() > playing);
	}

	@Test
	public void badRecordEndsPlaybackAndAMissingFileShowsNothing() throws Exception {
		int[] red = RED_GREEN_BLUE[0];
		int[] green = RED_GREEN_BLUE[1];
		// Each bad header sits between a red frame and a green one, and reading must stop at it.
		// The index therefore stays at the first record's 28 bytes, and the last shown pixel stays
		// red without ever reaching the green frame behind it.
		int[][] bad = {
				{0x11, 12, 2, 4}, // another marker
				{0x10, 12, 0, 4}, // no height
				{0x10, 12, 2, -4}, // negative width
				{0x10, 11, 2, 4}, // payload shorter than width*height*3/2
				{0x10, 100, 2, 4}, // payload longer than what is left
		};
		for (int[] header : bad) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			frame(out, red, red);
			record(out, header[0], header[1], header[2], header[3], green, green);
			frame(out, green, green);
			start(file(bytes).getPath());
			run(500);
			assertEquals(Arrays.toString(header), "28", text(R.id.tv_play_index));
			assertColour(Color.RED, shown().getPixel(3, 1));
		}

		// A missing file must leave both texts empty and show no image.
		start(new File(folder.getRoot(), "missing.qop").getPath());
		run(200);
		assertEquals("", text(R.id.tv_play_all_time));
		assertEquals("", text(R.id.tv_play_index));
		assertNull(shown());
	}

	@Test
	public void readVedioFileDecodesEachImageAndKeepsTheCount() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int[] colours = {Color.RED, Color.BLUE};
		// This format differs: each record is marker 0x10, the PNG's byte length and the PNG
		// itself, with the image count written once at the end.
		for (int colour : colours) {
			Bitmap image = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
			image.eraseColor(colour);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, png);
			out.writeInt(0x10);
			out.writeInt(png.size());
			png.writeTo(out);
		}
		out.writeInt(colours.length);
		File file = file(bytes);
		// A path that does not exist keeps the screen's own playback from showing anything before
		// the direct call.
		start(new File(folder.getRoot(), "none").getPath());

		// Called on the test thread, so the image is checked without running the looper.
		player.getMethod("readVedioFile", String.class).invoke(screen, file.getPath());
		Bitmap last = shown();
		assertEquals(3, last.getWidth());
		assertEquals(5, last.getHeight());
		// PNG is lossless, so the pixel must match exactly.
		assertEquals(Color.BLUE, last.getPixel(1, 2));
		// The private size field must hold the count read from the file's end.
		java.lang.reflect.Field size = player.getDeclaredField("size");
		size.setAccessible(true);
		assertEquals(colours.length, size.getInt(screen));
	}
}
