/*
 * Helpers for an app update flow: comparing dotted version strings, reading and writing a one-line
 * version file, copying files or whole directory trees, downloading a URL to a file, and showing
 * an error dialog that closes the activity. All methods are static and share no state. The
 * path-based file helpers report failure by returning false or by printing and swallowing
 * exceptions. The stream copy and the download wrap I/O errors in a checked Exception instead.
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

public class UpdateAppUtl {


    /**
     * @return -1 原版本低 1 原版高 0 相同
     */
    public static int compareVersion(String originVersion, String newVersion) {

        // Identical strings return 0 before any splitting.
        if ((originVersion.equals(newVersion))) {
            //如果是完全相等
            return 0;
        }

        // Segments are compared as integers, so "1.2.10" against "1.2.9" gives 10-9=1 and returns
        // 1.
        String[] originVersionArray = originVersion.split("\\.");//注意此处为正则匹配，不能用"."；
        String[] newVersionArray = newVersion.split("\\.");
        int idx = 0;
        int minLength = Math.min(originVersionArray.length, newVersionArray.length);//取最小长度值
        int diff = 0;

        while (idx < minLength) {
            int originVersionCode;//原版本号
            int newVersionCode;//我们要发布的版本号
            try {
                originVersionCode = Integer.parseInt(originVersionArray[idx]);
                newVersionCode = Integer.parseInt(newVersionArray[idx]);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.toString());
                // A segment that is not a number falls back to String.compareTo and never yields 0
                // here. For example, "1.10" against "1.9b" fails on "9b", and since '1' sorts
                // before '9' the result is -1.
                if (originVersion.compareTo(newVersion) < 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
            diff = originVersionCode - newVersionCode;
            if (diff != 0) {
                break;
            }
            //originVersionArray和newVersionArray如果从头部开始就相等，就会继续循环比较
            ++idx;
        }

        if (diff == 0) {
            //前面各段相同时，多出的段中有大于0的一方版本较高
            try {
                for (int i = idx; i < originVersionArray.length; i++) {
                    if (Integer.parseInt(originVersionArray[i]) > 0) {
                        return 1;
                    }
                }
                for (int i = idx; i < newVersionArray.length; i++) {
                    if (Integer.parseInt(newVersionArray[i]) > 0) {
                        return -1;
                    }
                }
            } catch (Exception e) {
                // A non-numeric extra part falls back to plain string order, as above.
                return originVersion.compareTo(newVersion) < 0 ? -1 : 1;
            }
            return 0;
        }
        // Here the loop stopped at the first differing segment, and the sign of that difference
        // decides the result.
        return diff > 0 ? 1 : -1;
    }

    //读取文件內容
    public static String readSaveVer(String Path) {
        // Returns "" when the path is not an existing file or reading fails. An empty file makes
        // readLine return null, which is then returned.
        String ver = "";
        File file = new File(Path);
        try {
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                ver = br.readLine();
                br.close();
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
        }
        return ver;
    }
    /**
     * Creates missing parent directories and the file itself. FileOutputStream truncates the file,
     * so afterwards it holds only ver. Exceptions are printed and swallowed.
     */
    public static void writeSaveVer(String filePath, String ver) {
        File file = new File(filePath);
        try {
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if (!file.isFile()) {
                file.createNewFile();
            }
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            osw.append(ver);
            osw.flush();
            osw.close();
        } catch (Exception e) {
            System.out.println(e);
            System.out.println("读取文件内容出错");
        }
    }
    /**
     * Writes like writeSaveVer but creates no directories, so a missing parent ends in a printed,
     * swallowed exception.
     */
    public static void writeSaveUpdata(String filePath, String strValue) {
        File file = new File(filePath);
        try {
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            osw.append(strValue);
            osw.flush();
            osw.close();
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
        }
    }
    //复制文件
    // 1.如果targetFileName已存在，isOverlay为true则先删除
    // 2.如果不存在targetFile文件夹，自动生成
    public static boolean copyFile(String sourceFile,
                                   String targetFileName, boolean isOverlay) {
        // Returns false when the source is missing or is not a regular file, or when the target's
        // parent directory can't be created.
        File file = new File(sourceFile);
        if (!file.exists()) {
            // 源文件必须存在
            return false;
        }

        if (!file.isFile()) {
            // 源文件必须是文件
            return false;
        }

        file = new File(targetFileName);

        if (file.exists()) {
            if (isOverlay) {
                // 删除目标文件
                new File(targetFileName).delete();
            }
        } else {// 文件不存在，判断路径在不在
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    return false;
                }
            }
        }

        int byteread = 0; // 读取的字节数
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFileName);
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];

            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            // The finally block closes both streams after the return value is chosen. Failures
            // while closing are only printed.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 复制整个文件夹内容，
     *
     * @param oldPath 准备拷贝的目录
     * @param newPath 指定绝对路径的新目录
     */
    public static boolean copyDirectory(String oldPath, String newPath,
                                        boolean isOverlay) {
        File file = new File(oldPath);
        if (!file.exists()) {
            // 源文件必须存在
            return false;
        }

        if (!file.isDirectory()) {
            // 源文件必须是文件夹
            return false;
        }
        // A trailing separator lets child paths be built by concatenation, e.g. "/a/b" plus
        // "x.txt" gives "/a/b/x.txt".
        if (!newPath.endsWith(File.separator)) {
            newPath = newPath + File.separator;
        }
        File fileTarget = new File(newPath);
        // 判断目录是不是存在
        if (fileTarget.exists()) {
            // An existing target directory is accepted only when isOverlay is true; otherwise the
            // copy returns false before anything is written.
            if (isOverlay) {
                // 删除目录
                new File(newPath).delete();
            } else {
                return false;
            }
        } else {
            System.out.println("目的目录不存在，准备创建。。。");
            //复制的目录不存在
            if (!fileTarget.mkdirs()) {
                System.out.println("复制目录失败：创建目的目录失败！");
                return false;
            }
        }

        boolean flag = true;
        // 获取源文件夹当前下的文件或目录
        File[] files = file.listFiles();
        // Files go through copyFile and subdirectories recurse with the same isOverlay. The first
        // failing child stops the loop and makes the whole call return false, and children copied
        // before it remain in place.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //源文件
                flag = copyFile(files[i].getAbsolutePath(),
                        newPath + files[i].getName(), isOverlay);
                if (!flag)
                    break;
            } else if (files[i].isDirectory()) {
                flag = copyDirectory(files[i].getAbsolutePath(), newPath
                        + files[i].getName(), isOverlay);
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
     * 拷贝文件
     */
    public static boolean copyFile(InputStream file, String targetFileName,
                                   boolean isOverlay) throws Exception {
        // Copies from a stream the caller supplies. The finally block closes that stream, so the
        // caller can't use it afterwards. Returns false only when the parent directory can't be
        // made; I/O errors are rethrown wrapped.
        File target = new File(targetFileName);

        if (target.exists()) {
            if (isOverlay) {
                // 删除目标文件
                new File(targetFileName).delete();
            }
        } else {// 文件不存在，判断路径在不在
            if (!target.getParentFile().exists()) {
                if (!target.getParentFile().mkdirs()) {
                    return false;
                }
            }
        }

        int byteread = 0; // 读取的字节数
        InputStream in = file;
        OutputStream out = null;

        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[16384];

            // The loop ends when read returns 0 or -1.
            while ((byteread = in.read(buffer)) > 0) {
                out.write(buffer, 0, byteread);
            }
            return true;
        } catch (Exception e) {
                throw new Exception(e);
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /*
     * 下载文件
     */
    public static boolean downfile(Activity context, String urlStr, String path)
            throws Exception {
        // Deletes any existing file at path or creates its parent directory, then streams the
        // URL's body into the file. Returns false only if the directory can't be created. Other
        // errors are rethrown wrapped, and true means the whole body was written.
        OutputStream oss = null;
        InputStream is = null;
        File target = new File(path);
        try {
            if (target.exists()) {
                // 删除目标文件
                new File(path).delete();
            } else {// 文件不存在，判断路径在不在
                if (!target.getParentFile().exists()) {
                    if (!target.getParentFile().mkdirs()) {
                        return false;
                    }
                }
            }

            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            // Each timeout is 10*1000 ms, i.e. 10 seconds for connecting and 10 for each read.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            is = connection.getInputStream();
            oss = new FileOutputStream(path);
            byte[] buffer = new byte[2048];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                oss.write(buffer, 0, length);
            }
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            try {
                if (oss != null)
                    oss.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /*
     * 网络错误提示框
     */
    public static void networkError(final Activity context, final String msg, final ErrorInterface errorInterface) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle(ResourceUtils.getString(context, "tip"));
        // Both buttons dismiss the dialog and finish the activity, and
        // setCanceledOnTouchOutside(false) keeps a tap outside from closing it.
        builder.setPositiveButton(ResourceUtils.getString(context, "confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.finish();
            }
        });
        builder.setNegativeButton(ResourceUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
