/*
 * Gathers static file helpers used for local data: recursive delete and copy of files and folders,
 * one-line text read and write, a URL download to a file, version string comparison, and a dialog
 * that closes the activity. The recursive helpers call each other, with directory copy building on
 * file copy and directory delete on file delete. The copy and download helpers create missing
 * parent folders before writing. Most helpers report failure through a boolean or callback; the
 * stream copy and download rethrow it wrapped in a plain Exception.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil {

	/**
	 * 删除整个文件夹
	 * 
	 * @param directory：要删除的文件夹的所在位置
	 * @param callback
	 */
	public static void deleteDirectory(String directory, DeleteCallback callback) {
		// Any exception in the walk, including a null listFiles result reaching files.length, is
		// caught below and reported as finish(false).
		try {
			if (!directory.endsWith(File.separator)) {
				directory = directory + File.separator;
			}
			File dirFile = new File(directory);
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				// A missing path, or one that is a file rather than a folder, is reported as
				// success because there is nothing to remove.
				callback.finish(true);
				return;
			}
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					// The first file that deleteFile cannot find ends the loop, but the folder
					// delete and finish(true) below still run.
					if (!deleteFile(files[i].getAbsolutePath()))
						break;                  
				}
				// 删除子目录
				else {
					// Subfolders use the overload without a callback, so their results never reach
					// the caller's callback.
					deleteDirectory(files[i].getAbsolutePath());
				}
			}
			dirFile.delete();
			callback.finish(true);
			
		}
		catch (Exception e){
			YLog.getInstance().ykLog("delete directory failed");
			callback.finish(false);
			
		}
	}
	
	/**
	 * Same walk without a callback: it returns quietly on a missing path or a null listing and
	 * reports nothing.
	 */
	public static void deleteDirectory(String directory) {
		if (!directory.endsWith(File.separator)) {
			directory = directory + File.separator;
	  	}
		File dirFile = new File(directory);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
	  		return;
		}
		
		File[] files = dirFile.listFiles();
		if (files == null) {
			return ;
		}
		
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				if (!deleteFile(files[i].getAbsolutePath()))
					break;                  
			}
			// 删除子目录
			else {
				deleteDirectory(files[i].getAbsolutePath());
			}
		}
		dirFile.delete();
		
	}

	// 文件删除
	public static boolean deleteFile(String fileName) {
		boolean flag = false;
		File file = new File(fileName);
		// Returns true whenever the path names an existing regular file; the result of delete
		// itself is not checked.
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 *  获取指定文件大小 
	 * @param file
	 * @return 返回文件大小 
	 * @throws Exception 
	 */  
	public static long getFileSizes(File file) throws Exception{   long size = 0; 
		if (file.exists()){ 
			FileInputStream fis = new FileInputStream(file);
			// Takes available() on a fresh stream as the size; a missing file is logged and gives
			// 0.
			size = fis.available();
			fis.close();
		}  
		else{ 
			YLog.getInstance().ykLog("文件不存在");
		}  
		return size; 
	}
	

	  
	/**
	 *  比较版本号，格式如 1.0.0.1
	 */
	public static int compareVersion(String server, String client) {
		// Returns a positive value when server is newer, negative when older, and 0 when equal;
		// "1.10" against "1.9" compares 10 with 9 and gives 1, while "1.2" against "1.2.0" ends
		// with equal parts and an extra zero, so 0.
		if (server.equals(client))
			return 0;
		String[] str1 = server.split("\\.");
		String[] str2 = client.split("\\.");

		int n = Math.min(str1.length, str2.length);

		int i = 0, j = 0;
		int res = 0;
		try {
			while (i < n) {
				int x = Integer.parseInt(str1[i]);
				int y = Integer.parseInt(str2[i]);
				res = x - y;
				if (res != 0) {
					break;
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			// A part that is not a number makes the whole result plain string order, so "1.a"
			// against "1.b" gives -1.
			if (server.compareTo(client) < 0) {

				return -1;
			} else {
				return 1;
			}
		}

		// Extra trailing parts count only if they are greater than zero. A non-numeric part here
		// falls back to plain string order too.
		if (res == 0) {
			try {
				j = i;
				while (j < str1.length) {
					if (Integer.parseInt(str1[j]) > 0) {
						return 1;
					}
					j++;
				}
				j = i;
				while (j < str2.length) {
					if (Integer.parseInt(str2[j]) > 0) {
						return -1;
					}
					j++;
				}
			} catch (Exception e) {
				return server.compareTo(client) < 0 ? -1 : 1;
			}
		} else {
			if (res > 0) {
				res = 1;
			} else {

				res = -1;
			}
		}
		return res;
	}
	
	/**
	 * 读取本地文件内容
	 * @param  path  
	 * @return
	 */
	public static String readSaveVer(String path) {
		File file = new File(path);
		String saveStr = "";
		try {
			if (file.isFile() && file.exists()) { // 判断文件是否存在
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(file), "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(read);
			
				// Only the first line is returned; an empty file gives null from readLine, and a
				// missing file or read error gives the empty string.
				saveStr = bufferedReader.readLine();
				bufferedReader.close();
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
		}
		return saveStr;

	}

	//把内容存入文件
	public static void writeSaveVer(String path,String value) {

		File file = new File(path);
		try {
			  if(!file.getParentFile().exists()){
		            file.getParentFile().mkdirs();
		        }
			if (!file.isFile()) { // 判断文件是否存在
				file.createNewFile();
			
			}
			// FileOutputStream opens without append, so the value replaces any earlier content
			// instead of adding to it.
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
			writer.append(value);

			 writer.flush();
			writer.close();

		} catch (Exception e) {
			System.out.println(e);
			System.out.println("读取文件内容出错");
		}

	}
	
	//把内容存入文件
		public static void writeSaveUpdata(String path,String value) {
			
			// Unlike writeSaveVer, missing parent folders are not created; the resulting exception
			// is caught and only printed.
			File file = new File(path);
			try {
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
				writer.append(value);
				
				writer.flush();
				writer.close();
				
			} catch (Exception e) {
				
				System.out.println("读取文件内容出错");
			}
			
		}

	/**
	 * 拷贝文件
	 * @param cacheDir
	 * @param dstDir
	 * @param isdel
	 * @return
	 */
	public static boolean copyFile(String cacheDir, 
			String dstDir,boolean isdel) {
		// Returns false when the source is missing or not a regular file, when the parent folders
		// cannot be made, or when the copy throws.
		boolean bSuccess = true;
		File fileFrom = new File(cacheDir);
		if (!fileFrom.exists()) {
			return false;
		}
		if (!fileFrom.isFile()) {
			return false;
		}
		File fileTo = new File(dstDir);
		if (fileTo.exists()) {
			// With isdel false the existing target is still truncated by FileOutputStream below,
			// so the bytes are replaced either way.
			if (isdel) {
				File fdelete = new File(dstDir);
				 if (fdelete.exists()){
					 fdelete.delete();
				}
			}
		}else {
			if (!fileTo.getParentFile().exists()) {
	        	if(!fileTo.getParentFile().mkdirs()){//创建文件夹  
	        		return false;
	        	}
			}
		}
		
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try{
			fosfrom = new FileInputStream(fileFrom);
			fosto = new FileOutputStream(fileTo);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) != -1) {
				fosto.write(bt, 0, c);
			}
		} catch(Exception e){
			bSuccess = false;
		} finally {
			try {
				if (fosto != null)
					fosto.close();
				if (fosfrom != null)
					fosfrom.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return bSuccess;
	}
	
	/**
	 * 拷贝文件目录
	 * @param cacheDir
	 * @param dstDir
	 * @param coverFirst
	 * @return
	 */
	public static boolean copyDirectory(String cacheDir, String dstDir,
			boolean coverFirst) {
		File directoryFrom = new File(cacheDir);
		if (!directoryFrom.exists()) {
			return false;
		}
		if (!directoryFrom.isDirectory()) {
			return false;
		}
		if (!dstDir.endsWith(File.separator)) {
			dstDir += File.separator;
		}
		File directoryTo = new File(dstDir);
		// File.delete removes only an empty folder; copying goes on either way because copyFile
		// makes missing parents.
		if (directoryTo.exists()) {
			if (coverFirst) {
				new File(dstDir).delete();
			} else {
				return false;
			}
		} else {
			System.out.println("目的目录不存在，准备创建。。。");
			if (!directoryTo.mkdirs()) {
				System.out.println("复制目录失败：创建目的目录失败！");
				return false;
			}
		}
		boolean flag = true;
		File[] files = directoryFrom.listFiles();
		// Files and subfolders are copied in listing order, and the first failure stops the loop
		// and makes the result false.
		for (int i = 0; i < files.length; i++) {
			// 复制子文件
			if (files[i].isFile()) {
				flag = copyFile(files[i].getAbsolutePath(),
						dstDir + files[i].getName(), coverFirst);
				if (!flag)
					break;
			}

			// 复制子目录
			else if (files[i].isDirectory()) {
				flag = copyDirectory(files[i].getAbsolutePath(),
						dstDir + files[i].getName(), coverFirst);
				if (!flag)
					break;
			}
		}
		if (!flag) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Takes ownership of the given stream: it is read to its end and closed in the finally block,
	 * even on failure.
	 */
	public static boolean copyFile(InputStream fileFrom, String dstDir,
								   boolean isdel) throws Exception{
		File fileTo = new File(dstDir);
		if (fileTo.exists()) {
			if (isdel) {
				File fdelete = new File(dstDir);
				if (fdelete.exists()){
					fdelete.delete();
				}
			}
		}else {
			if (!fileTo.getParentFile().exists()) {
				if(!fileTo.getParentFile().mkdirs()){//创建文件夹
					return false;
				}
			}
		}

		InputStream fosfrom = fileFrom;
		OutputStream fosto = null;
		try{
			fosto = new FileOutputStream(fileTo);
			byte bt[] = new byte[16384];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
		} catch(Exception e){
			throw new Exception(e);
		} finally {
			try {
				if (fosto != null)
					fosto.close();
				if (fosfrom != null)
					fosfrom.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * Replaces any file at dst, creates missing parents, then streams the URL body in 2 KB chunks
	 * with 10-second connect and read timeouts; failures are rethrown wrapped.
	 */
	public static boolean downfile(Activity activity, String url, String dst) throws Exception {
		try {
			File mfile = new File(dst);
			if (mfile.exists()){
				File fdelete = new File(dst);
				fdelete.delete();
			}else {
				if (!mfile.getParentFile().exists()) {
					if(!mfile.getParentFile().mkdirs()){//创建文件夹
						return false;
					}
				}
			}
			URL m_url = new URL(url);
			URLConnection conn = m_url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream inputStream = conn.getInputStream();
			OutputStream outstr = new FileOutputStream(dst);
			byte[] bytes = new byte[1024 * 2];
			int c;
			while ((c = inputStream.read(bytes)) != -1) {
				outstr.write(bytes, 0, c);
			}
			outstr.close();
			inputStream.close();

			return true;
		}catch (Exception e){
			throw new Exception(e);
		}
	}

	/**
	 * 没有网络时，弹出确定退出游戏的Dialog
	 */
	public static void networkError(final Activity ctx, String msg,final ErrorInterface errorInterface){
		//调用Builder的构造函数来new一个AlertDialog Builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		//设置对话框的消息。
		builder.setMessage(msg);

		//设置对话框的标题。
		builder.setTitle(ResourceUtils.getString(ctx, "tip"));

		//设置(add)对话框的按钮。
		builder.setPositiveButton(ResourceUtils.getString(ctx, "confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ctx.finish();
			}
		});
		builder.setNegativeButton(ResourceUtils.getString(ctx, "cancel"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ctx.finish();
			}
		});

		//使dialog对象生成。
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		//使对话框真实显示出来。
		dialog.show();
	}

	/**
	 * Receives true when the folder was removed or did not exist, and false when the walk threw.
	 */
	public interface DeleteCallback {
		void finish(boolean success);
	}
}
