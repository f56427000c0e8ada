/*
 * Persists strings in the app's private files directory. saveLastAccount and readLastAccount keep
 * one account name as Base64 text in a file called "last". encryptToFile and decryptFromFile store
 * any string AES-encrypted in a file named after the key, where the same key string is both file
 * name and cipher key, so a value can only be read back with the key it was saved under. Both
 * pairs overwrite on save and give null when nothing readable is stored.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CookieEncryptUtil {

    /**
     * Returns the file named fileName under the files directory, creating it empty if missing;
     * null when creation fails or throws.
     */
    private static File getOrCreateFile(Context context, String fileName) {
        File destFile = new File(context.getApplicationContext().getFilesDir(), fileName);
        Logger.i("CookieEncryptUtil", "file.exists():" + destFile.exists() + " file.getAbsolutePath():" + destFile.getAbsolutePath());
        try {
            boolean flag = false;
            if (!destFile.exists()) {
                flag = destFile.createNewFile();
            } else {
                flag = true;
            }
            if (!flag) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return destFile;
    }

    /**
     * Writes the Base64 form of accountName to "last", replacing earlier contents because
     * FileOutputStream truncates. Empty or null names are refused with false.
     */
    public static boolean saveLastAccount(Context context, String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }
        String encodeStr = Base64Util.encode(accountName);
        OutputStream out = null;
        try {
            File file = new File(context.getApplicationContext().getFilesDir() + File.separator + "last");
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            out.write(encodeStr.getBytes());
            out.flush();
            return true;
        } catch (Exception e) {
            Logger.e("CookieEncryptUtil", "updateLastAccount failed");
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.e("CookieEncryptUtil", "updateLastAccount failed");
                    // A close failure overrides the earlier true, so the caller sees false even
                    // after the bytes were written and flushed.
                    return false;
                }
            }
        }
    }

    /**
     * Returns the decoded account from "last", or null if the file is absent or any step throws.
     */
    public static String readLastAccount(Context context) {
        FileInputStream fi = null;
        try {
            File file = new File(context.getApplicationContext().getFilesDir() + File.separator + "last");
            if (!file.exists()) {
                return null;
            }
            fi = new FileInputStream(file);
            // The buffer is sized to the whole file and filled by a single read of the short text
            // saveLastAccount writes.
            byte[] code = new byte[(int) file.length()];
            fi.read(code);
            if (code == null) {
                return null;
            }
            return Base64Util.decode(new String(code));
        } catch (Exception e) {
            return null;
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    Logger.e("CookieEncryptUtil", "updateLastAccount failed");
                }
            }
        }
    }

    /**
     * Unlike getOrCreateFile this never creates anything, so reading a missing key yields null
     * instead of an empty file.
     */
    private static File getExistingFile(Context context, String fileName) {
        File destFile = new File(context.getApplicationContext().getFilesDir(), fileName);
        Logger.i("CookieEncryptUtil", "file.exists():" + destFile.exists() + " file.getAbsolutePath():" + destFile.getAbsolutePath());
        if (destFile.exists()) {
            return destFile;
        }
        return null;
    }

    /**
     * Encrypts originStr with strKey and writes the ciphertext to a file named strKey, replacing
     * earlier contents. Returns false for empty arguments, an unusable file or a cipher failure
     * such as a key of the wrong length; IO errors from opening or closing the file are rethrown
     * unchecked.
     */
    public static boolean encryptToFile(Context context, String strKey, String originStr) {
        try {
            Logger.d("CookieEncryptUtil", "encrypt start");
            if (TextUtils.isEmpty(strKey) || TextUtils.isEmpty(originStr)) {
                Logger.e("CookieEncryptUtil", "encrypt failed strKey or originStr is null!");
                return false;
            }
            File destFile = getOrCreateFile(context, strKey);
            if (destFile == null) {
                Logger.e("CookieEncryptUtil", "encrypt failed destFile is null!");
                return false;
            }

            byte[] encryptedStrByteArray;
            try {
                // Catching Exception here also catches the checked exceptions that aesEncrypt
                // rethrows undeclared.
                encryptedStrByteArray = AesCipherUtil.aesEncrypt(strKey, originStr);
            } catch (Exception e) {
                Logger.e("CookieEncryptUtil", "encrypt failed!");
                return false;
            }

            InputStream is = new ByteArrayInputStream(encryptedStrByteArray);
            OutputStream os = new FileOutputStream(destFile);
            byte[] b = new byte[1024];
            int i;
            try {
                // Copies the ciphertext in 1024-byte chunks; ByteArrayInputStream returns -1 at
                // its end, which ends the loop.
                while ((i = is.read(b)) > 0) {
                    os.write(b, 0, i);
                }
            } catch (Exception e) {
                Logger.e("CookieEncryptUtil", "encrypt failed write file error!");
                return false;
            } finally {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            Logger.d("CookieEncryptUtil", "encrypt success!");
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads the whole file named strKey, decrypts it with strKey and decodes the plaintext as
     * UTF-8. Null when the file is missing; read or decrypt errors are logged and also give null,
     * while errors opening or closing the file are rethrown unchecked.
     */
    public static String decryptFromFile(Context context, String strKey) {
        try {
            Logger.d("CookieEncryptUtil", "decrypt start");
            File destFile = getExistingFile(context, strKey);
            if (destFile == null) {
                Logger.e("CookieEncryptUtil", "decrypt failed destFile is null!");
                return null;
            }

            FileInputStream fi = new FileInputStream(destFile);

            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            int i;
            byte[] buffer = new byte[1024];
            String decryptedString = null;
            try {
                // The file is gathered in memory first because doFinal needs the complete
                // ciphertext.
                while ((i = fi.read(buffer)) != -1) {
                    fos.write(buffer, 0, i);
                }
                byte[] decryptedData = fos.toByteArray();
                decryptedData = AesCipherUtil.aesDecrypt(strKey, decryptedData);
                if (decryptedData != null) {
                    decryptedString = new String(decryptedData, "UTF-8");
                }
            } catch (Exception e) {
                Logger.e("CookieEncryptUtil", "decrypt failed read file error! e = " + e.toString());
            } finally {
                if (fi != null) {
                    fi.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }

            Logger.d("CookieEncryptUtil", "decrypt success");
            return decryptedString;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
