/*
 * Installs bundled resources by copying files from a "vivounionsdk" asset folder into app storage.
 * deleteRecursively removes a file or a whole directory tree, deleting children first.
 * copyFromAssets uses it to empty the destination's parent directory, recreates that directory and
 * the file, and then streams the asset in 8 KB chunks. Instances hold the application context, a
 * main-looper handler, a marker and an install path under the files directory.
 */
package com.vivo.unionsdk.resource;

import android.content.Context;
import android.os.Handler;

import com.vivo.unionsdk.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResourceInstaller {

    /**
     * Declares no methods, so any implementing object can be passed to the constructor.
     */
    public static interface Marker {

    }

    private Context context = null;
    private Handler handler = null;
    private String installDir;
    private Marker task;

    /**
     * Keeps the application context rather than the caller's; installDir is the files directory
     * plus "vivounionsdk".
     */
    ResourceInstaller(Context context, Marker task) {
        this.context = context.getApplicationContext();
        this.task = task;
        this.handler = new Handler(this.context.getMainLooper());
        installDir = this.context.getFilesDir().getAbsolutePath() + File.separator + "vivounionsdk";
    }

    public String getInstallDir() {
        return null;
    }

    /**
     * A path that is neither a file nor a directory, such as one that does not exist, is left
     * alone; delete results are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();

            // listFiles returns null on an I/O error, and the directory delete is then attempted
            // directly.
            if ((files == null) || (files.length == 0)) {
                file.delete();
                return;
            }

            // Children go first because File.delete cannot remove a non-empty directory.
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }

            file.delete();
        }
    }

    /**
     * 拷贝文件，会先清空目标文件所在的目录
     *
     * @param assetsPath asset相对路径
     * @param destFile   目的文件
     */
    public static boolean copyFromAssets(Context context, String assetsPath, File destFile) {
        // getParentFile is null for a bare file name, and then nothing is cleared or created.
        File parent = destFile.getParentFile();
        boolean success = false;
        if (null != parent) {
            deleteRecursively(parent);
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }

        // A failed createNewFile is only logged; the exists check below decides whether to
        // continue.
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                Logger.e("ResourceInstaller", "copyFileFromAssets exception: ", e);
            }
        }

        if (!destFile.exists()) {
            Logger.e("ResourceInstaller", "copyFileFromAssets, destFile can not be created, path = " + destFile.getAbsolutePath());
            return false;
        }

        InputStream is = null;
        BufferedInputStream bis = null;
        OutputStream bos = null;

        try {
            // For example, assetsPath "a/b.dat" opens "vivounionsdk/a/b.dat" inside the APK
            // assets.
            String fromPath = "vivounionsdk" + File.separator + assetsPath;
            is = context.getAssets().open(fromPath);

            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buffer = new byte[8 * 1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = bis.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            bos.close();
            bis.close();
            // True only after every byte has been written and flushed; any exception leaves false
            // and possibly a partly written file.
            success = true;
        } catch (Exception e) {
            Logger.i("ResourceInstaller", "copyFileFromAssets exception: ", e);
        } finally {
            // Each stream is closed on its own path, and close errors are swallowed so that the
            // result decided above is still returned.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }
}
