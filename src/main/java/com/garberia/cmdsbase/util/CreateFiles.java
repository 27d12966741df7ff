package com.garberia.cmdsbase.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CreateFiles {

	/**
	 * Appends one line of raw device data to garberia/SweetSleep/data/&lt;sleepId&gt;.txt on external
	 * storage. Failures are only printed.
	 */
	public static void print2(String text, String sleepId) {
		File dir = new File(Environment.getExternalStorageDirectory(), "garberia/SweetSleep/data");
		dir.mkdirs();
		try (FileWriter writer = new FileWriter(new File(dir, sleepId + ".txt"), true)) {
			writer.write(text + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
