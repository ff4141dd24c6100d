/*
 * Extracts a .zip archive into a target folder entry by entry with ZipInputStream. Before any
 * directory or file is created, ensureZipPathSafety resolves canonical paths and turns down
 * entries that would land outside the target folder, which aborts the whole extraction. unZip
 * returns false for a name without a lowercase "zip" extension, for I/O errors, for a turned-down
 * entry, or for an archive with no entries.
 */
package com.ixnevio.gamecenter.utl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtl {

	public static boolean unZip(String zipFile, String targetFolder) {
        YLog.getInstance().ykLog(YLog.TAG,zipFile);
        YLog.getInstance().ykLog(YLog.TAG,targetFolder);
		// The extension check is case-sensitive, so "a.ZIP" returns false.
		String fileExt = zipFile.trim().substring(zipFile.trim().lastIndexOf(".") + 1);
		if (!"zip".equals(fileExt)) {
			// 不是zip的直接返回false
			return false;
		}
		int entryNum = 0;
		try (ZipInputStream zipInput = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zipInput.getNextEntry()) != null) {
				entryNum++;
				if (entry.isDirectory()) {
					File directory = new File(targetFolder, entry.getName());
					// 校验路径是否安全
					if (ensureZipPathSafety(directory, targetFolder)) {
						if (!directory.exists()) {
							if (!directory.mkdirs())
								return false;
						}
					} else {
						System.out.println("zip error");
						// 文件路劲非法
						return false;
					}
					zipInput.closeEntry();
				} else {
					int n;
					// No parent directories are created for file entries here. A file whose folder
					// doesn't exist yet makes FileOutputStream throw, which ends in false.
					File newFile = new File(targetFolder, entry.getName());
					if (!ensureZipPathSafety(newFile, targetFolder)) {
						// 非法路径
						System.out.println("zip error1");
						return false;
					}
					// An existing file with the same name is overwritten.
					FileOutputStream fos = new FileOutputStream(newFile);
					DataOutputStream dos = new DataOutputStream(fos);
					byte[] buffer = new byte[1024];
					while ((n = zipInput.read(buffer)) != -1)
						dos.write(buffer, 0, n);

					dos.close();
					fos.close();
					zipInput.closeEntry();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		boolean success = true;
		// entryNum counts directory entries as well as files, so an archive holding only folders
		// still succeeds.
		if (entryNum == 0) {
			// 压缩包里面没有文件直接返回false
			success = false;
		}
		return success;
	}
	
	private static boolean ensureZipPathSafety (File f,String targetFolder){
	    try {
			String curpath=new File(targetFolder).getCanonicalPath ();
			String despath=f.getCanonicalPath();
			// 目标路径必须位于解压目录之内
			if (!despath.equals(curpath) && !despath.startsWith(curpath + File.separator)){
			    return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
