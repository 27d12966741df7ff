package com.garberia.cmdsbase.util.photo;

import java.io.File;

public class FileUtils {

	/** True when the file's extension (any case) is one of the given lower-case extensions. */
	public static boolean isFitFileType(String[] extensions, File file) {
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}
}
