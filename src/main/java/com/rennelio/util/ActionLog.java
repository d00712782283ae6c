/*
 * Appends text, headed by a timestamp line, to one log file per day in a fixed external storage
 * directory, creating the directory and file when needed. When a new day's file is about to be
 * created, older files are pruned. All the work is static, and the singleton holds no state.
 */
package com.rennelio.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ActionLog {
	
	public static String filePath = Environment.getExternalStorageDirectory()
			+ "/+MINI_Player/";

	private volatile static ActionLog singleton;
	private static DateFormat df;
	private static DateFormat fileFormat;
	
	private ActionLog() {
		super();
	}
	
	/**
	 * Double-checked locking; the volatile field keeps another thread from seeing a half-built
	 * instance.
	 */
	public static ActionLog getSingleton() {
		if (singleton == null) {
			synchronized (ActionLog.class) {
				if (singleton == null) {
					singleton = new ActionLog();
				}
			}
		}
		return singleton;
	}
	
	/**
	 * Static synchronized, so concurrent writers take turns and the lazily built SimpleDateFormat
	 * objects, which are not thread-safe, are never shared mid-format. Text ending in ====== is
	 * dropped.
	 */
	public synchronized static void recordStringLog(String text) {
		if (!text.endsWith("======")) {
			if (df == null)
				df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (fileFormat == null)
				fileFormat = new SimpleDateFormat("yyyy_MM_dd");

			Date date = new Date();
			String nowTime = df.format(date);
			String fileTime = fileFormat.format(date);
			text = "------------------" + nowTime
					+ "----------------------\n" + text + " \n\n";

			File file = new File(filePath + fileTime + ".log");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				// Runs before the new file exists, so the count covers earlier days only.
				checkFileCount();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileWriter filerWriter = null;
			try {
				// true opens in append mode, so each call adds to the day's file.
				filerWriter = new FileWriter(file, true);
				BufferedWriter bufWriter = new BufferedWriter(filerWriter);
				bufWriter.write(text);
				bufWriter.newLine();
				bufWriter.close();
				filerWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// A failed write skips the closes above; this one releases the file.
				try {
					if (filerWriter != null)
						filerWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Once more than 30 entries exist, deletes the 10 with the oldest modification time, so 31
	 * files drop to 21. listFiles returns null if the directory cannot be listed, and then nothing
	 * is deleted.
	 */
	private static void checkFileCount() {
		File file = new File(filePath);
		File[] listFile = file.listFiles();
		if (listFile != null && listFile.length > 30) {
			Arrays.sort(listFile, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					long result = lhs.lastModified() - rhs.lastModified();
					if (result > 0)
						return 1;
					else if (result == 0)
						return 0;
					else
						return -1;
				}

				@Override
				public boolean equals(Object object) {
					return true;
				}

			});

			for (int i = 0; i < 10; i++) {
				listFile[i].delete();
			}
		}
	}
	
	public static boolean isExitLogFile() {
		File file = new File(filePath);
		if (file.exists() && file.length() > 3) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * File.delete removes a directory only when it is empty, so its files go first.
	 */
	public static void deleteLogFile() {
		File file = new File(filePath);
		if (file.exists()) {
			File[] logs = file.listFiles();
			for (int i = 0; logs != null && i < logs.length; i++)
				logs[i].delete();
			file.delete();
		}
	}
	
}
