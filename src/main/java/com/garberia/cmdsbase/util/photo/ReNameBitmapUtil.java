package com.garberia.cmdsbase.util.photo;

import java.io.File;
import java.io.IOException;

public class ReNameBitmapUtil {

	/**
	 * 重命名文件
	 * 
	 * @param dir
	 *            目录
	 * @param oldFilename
	 *            原文件名
	 * @param newFilename
	 *            新文件名
	 * @throws IOException
	 */
	public static void reNameFile(File dir, String oldFilename, String newFilename) throws IOException {
		File bitmap = new File(dir + File.separator + oldFilename);
		// A missing source is created empty first, so a successful rename leaves an empty file
		// under the new name. The result of renameTo is ignored.
		if (!bitmap.exists()) {
			bitmap.createNewFile();
		}
		bitmap.renameTo(new File(dir + File.separator + newFilename));
	}
}
