/*
 * Checks the shared helpers on a plain Activity: the error toast, the single progress dialog, the
 * confirm dialog, the daily action log with its pruning of old files, the logger's message format,
 * and the fixed UIDs that count as new. The log test points the log's static folder at a temporary
 * folder so that it writes nowhere else.
 */
package com.rennelio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.rennelio.dao.DialogCallback;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import object.miniplayer.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void errorToastIsLongAndCentred() {
		DialogUtil.showErrorToast(activity(), "no camera");
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("no camera", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.CENTER, toast.getGravity());
	}

	@Test
	public void progressDialogIsDimmedAndOneAtATime() {
		Activity activity = activity();
		// The first dialog must be showing with a fixed title, a window alpha of 0.7 and a dim
		// behind it.
		DialogUtil.showProgressDialog(activity);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof ProgressDialog && first.isShowing());
		assertEquals("正在同步......", shadowOf(first).getTitle().toString());
		WindowManager.LayoutParams lp = first.getWindow().getAttributes();
		assertEquals(0.7f, lp.alpha, 0.001f);
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0 && lp.dimAmount > 0);

		// A second call must close the first dialog and show a new one, and hide then closes
		// whichever dialog is current.
		DialogUtil.showProgressDialog(activity, "Loading");
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertEquals("Loading", shadowOf(second).getTitle().toString());
		assertFalse(first.isShowing());
		DialogUtil.hideProgressDialog();
		assertFalse(second.isShowing());
	}

	@Test
	public void confirmDialogCallsSureThenCloses() {
		// calls[0] counts sure clicks and calls[1] counts cancel clicks.
		final int[] calls = new int[2];
		Dialog dialog = DialogUtil.showDialogOperateSure(activity(), new DialogCallback() {
			public void onSureClick() {
				calls[0]++;
			}

			public void onCancelClick() {
				calls[1]++;
			}
		});
		// The dialog comes back unshown, so the test shows it before clicking.
		assertFalse(dialog.isShowing());
		dialog.show();
		// Clicking doc_cancel_igview must count once as sure, never as cancel, and must close the
		// dialog.
		dialog.findViewById(R.id.doc_cancel_igview).performClick();
		assertEquals(1, calls[0]);
		assertEquals(0, calls[1]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void actionLogAppendsToTheDaysFileAndPrunesOldFiles() throws Exception {
		File dir = new File(folder.getRoot(), "log");
		// The folder does not exist yet, so there is no log file before the first write.
		ActionLog.filePath = dir.getPath() + "/";
		assertFalse(ActionLog.isExitLogFile());
		File today = new File(dir, new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".log");

		ActionLog.recordStringLog("first");
		// Text ending in a run of equals signs must not be written.
		ActionLog.recordStringLog("skipped======");
		ActionLog.recordStringLog("second");
		String log = new String(Files.readAllBytes(today.toPath()), "UTF-8");
		// The log must open with a dashed line holding a timestamp, followed by each entry with a
		// space after it.
		assertTrue(log.matches("(?s)-+\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d-+\nfirst .*second .*"));
		assertFalse(log.contains("skipped"));
		assertTrue(ActionLog.isExitLogFile());

		// With today's file there, no pruning.
		for (int i = 0; i < 30; i++) {
			File old = new File(dir, "old" + i + ".log");
			old.createNewFile();
			// old0 is the oldest, and each following file is one second newer.
			old.setLastModified(1_000_000_000_000L + i * 1000L);
		}
		ActionLog.recordStringLog("third");
		// The 30 old files plus today's make 31.
		assertEquals(31, dir.list().length);
		// A new day's file with 31 others: the 10 oldest go.
		today.delete();
		// With today's file deleted, old0 to old30 make 31 files, old30 just made, so old0 to old9
		// (the oldest by time) go; 21 are left beside the new day's file.
		new File(dir, "old30.log").createNewFile();
		ActionLog.recordStringLog("fourth");
		List<String> left = Arrays.asList(dir.list());
		assertEquals(22, left.size());
		assertFalse(left.contains("old9.log"));
		assertTrue(left.contains("old10.log"));
		assertTrue(today.exists());

		ActionLog.deleteLogFile();
		// deleteLogFile removes the whole folder.
		assertFalse(dir.exists());

		// A folder that can't be made or listed: the text is lost, and the caller goes on.
		ActionLog.filePath = today.getPath() + "/";
		today.getParentFile().mkdirs();
		today.createNewFile();
		ActionLog.recordStringLog("lost");
		assertEquals(0, today.length());
	}

	@Test
	public void loggerWritesEveryLevelWithItsCaller() {
		ShadowLog.clear();
		Throwable cause = new Throwable();
		ILogger.v("a");
		ILogger.v("b", cause);
		ILogger.d("c");
		ILogger.d("d", cause);
		ILogger.i("e");
		ILogger.i("f", cause);
		ILogger.w("g");
		ILogger.w("h", cause);
		ILogger.e("i");
		ILogger.e("j", cause);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tag-iuk");
		assertEquals(10, logs.size());
		int[] types = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
		String[] levels = {"verbose", "debug", "info", "warn", "error"};
		// Each message names the calling class and method, then the level and the text, as in the
		// caller followed by debug->c.
		String caller = HelpersTest.class.getName() + ".loggerWritesEveryLevelWithItsCaller(): ";
		for (int i = 0; i < 10; i++) {
			ShadowLog.LogItem item = logs.get(i);
			// Entries come in pairs per level: the even one carries no throwable and the odd one
			// carries the very same cause.
			assertEquals(types[i / 2], item.type);
			assertEquals(caller + levels[i / 2] + "->" + (char) ('a' + i), item.msg);
			if (i % 2 == 0) {
				assertNull(item.throwable);
			} else {
				assertSame(cause, item.throwable);
			}
		}
	}

	@Test
	public void onlyTheTwoFixedUidsAreNew() {
		// Only these two exact strings count as new; lower case, or one changed character, does
		// not.
		assertTrue(CommonUtil.isNewUidType("HVC056672EFCDF"));
		assertTrue(CommonUtil.isNewUidType("HVC056677BADDE"));
		assertFalse(CommonUtil.isNewUidType("hvc056672efcdf"));
		assertFalse(CommonUtil.isNewUidType("HVC056672EFCDE"));
	}
}
