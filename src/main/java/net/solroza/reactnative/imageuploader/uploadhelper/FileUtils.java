/*
 * Copies and deletes files in the app's cache directory, and hashes files with MD5. The
 * constructor stores the cache directory's absolute path, which every instance method builds paths
 * from. listAllFiles walks that directory and hands each name to copyImageToExternal, which copies
 * it into a folder under the external storage root. deleteAllImages removes each entry, and
 * copyDatabaseToExternal copies one cache file to a fixed external path. computeMd5Hex turns
 * computeMd5's digest into a lowercase hex string.
 */
package net.solroza.reactnative.imageuploader.uploadhelper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {

    public Context context;

    /**
     * Set once in the constructor; a path with no trailing separator.
     */
    public String cacheDir = null;
    public static final String TAG = "ImageUploader";

    public FileUtils(Context context) {
        this.context = context;
        cacheDir = context.getCacheDir().getAbsolutePath();
    }

    public void listAllFiles()
    {
        new StringBuilder().append("listAllTheFiles :: Directory : ").append(cacheDir);
        File directory = new File(cacheDir);

        // get all the files from a directory
        if(directory.isDirectory()){

            // Names include subdirectories, which copyImageToExternal passes over.
            String[] fList = directory.list();
            for(int i = 0; i < fList.length; i++){

                new StringBuilder().append("listAllTtheFiles :: imgDirectory : ").append(fList[i]);
                copyImageToExternal(fList[i]);
            }
        }
    }

    public void deleteAllImages()
    {
        new StringBuilder().append("deleteAllImages :: Directory : ").append(cacheDir);
        File directory = new File(cacheDir);

        // get all the files from a directory
        if(directory.isDirectory()){

            String[] fList = directory.list();
            for(int i = 0; i < fList.length; i++){

                File file = new File(directory, fList[i]);
                // A subdirectory that is not empty cannot be deleted this way and is left in
                // place.
                file.delete();

                new StringBuilder().append("deleteAllImages :: imgDirectory : ").append(fList[i]);
            }
        }
    }

    public void copyImageToExternal(String copyFileName)
    {
        try {

            File imgDirectory = new File(cacheDir);
            File outDirectory = new File(Environment.getExternalStorageDirectory() + "/DSA_IMAGES/");

            new StringBuilder().append("copyFile :: imgDirectory : ").append(imgDirectory);
            new StringBuilder().append("copyFile :: outDirectory : ").append(outDirectory);

            if (!outDirectory.exists()) {

                // Created on the first copy and reused after that.
                outDirectory.mkdirs();
            }

            File sourceLocation = new File(imgDirectory + "/" + copyFileName);
            File targetLocation = new File(outDirectory + "/" + copyFileName);

            new StringBuilder().append("copyFile :: sourceLocation : ").append(sourceLocation);
            new StringBuilder().append("copyFile :: targetLocation : ").append(targetLocation);

            InputStream in = null;
            OutputStream out = null;

            try {

                // directories are skipped
                if (!sourceLocation.isDirectory()) {
                    in = new FileInputStream(sourceLocation);
                    // An existing target with the same name is truncated and overwritten.
                    out = new FileOutputStream(targetLocation);

                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    in.close();
                    out.close();
                }

            } catch (FileNotFoundException e) {

                new StringBuilder().append("copyFile :: FileNotFoundException : ").append(e.getMessage());
            } catch (IOException e) {

                new StringBuilder().append("copyFile :: IOException : ").append(e.getMessage());
            } catch (Exception e) {

                new StringBuilder().append("copyFile :: Exception : ").append(e.getMessage());
            } finally {

                // Closes whichever stream was opened even if the copy failed partway; a close
                // failure is caught by the outer try.
                if (in != null) in.close();
                if (out != null) out.close();
            }

        } catch (IOException e) {
        }
    }

    public void copyDatabaseToExternal(String copyFileName)
    {
        try {

            // The name is appended with no separator, so it must start with one: "/x.db" gives
            // "<cache>/x.db", while "x.db" gives "<cache>x.db".
            String dbPath = cacheDir + copyFileName;
            // A fixed target name, so each call overwrites the previous copy.
            String targetLocation = Environment.getExternalStorageDirectory() + "/database_copy.db";

            File f = new File(dbPath);

            InputStream in = null;
            OutputStream out = null;

            try {

                in = new FileInputStream(f);
                out = new FileOutputStream(targetLocation);

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                out.flush();
                out.close();
                in.close();

            } catch (FileNotFoundException e) {
                new StringBuilder().append("copySqlitDb :: FileNotFoundException : ").append(e.getMessage());
            } catch (IOException e) {
                new StringBuilder().append("copySqlitDb :: IOException : ").append(e.getMessage());
            } catch (Exception e) {
                new StringBuilder().append("copycopySqlitDbFile :: Exception : ").append(e.getMessage());
            } finally {

                if (in != null) in.close();
                if (out != null) out.close();
            }

        } catch (IOException ex) {
        }
    }


    /**
     * Reads the whole file through a 1 KB buffer and returns the 16-byte digest; I/O errors and a
     * missing file are thrown to the caller.
     */
    public static byte[] computeMd5(String fileName) throws Exception {
        InputStream inputStream = new FileInputStream(fileName);
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int numberOfReadBytes = 0;

        do {
            numberOfReadBytes = inputStream.read(buffer);
            // A read of 0 bytes is skipped, and the loop ends only at -1.
            if (numberOfReadBytes > 0) {
                digest.update(buffer, 0, numberOfReadBytes);
            }
        } while (numberOfReadBytes != -1);
        inputStream.close();

        return digest.digest();
    }

    public static String computeMd5Hex(String fileName) throws Exception {
        byte[] digest = computeMd5(fileName);
        String result = "";

        for (int index = 0; index < digest.length; ++index) {
            // Masking turns the signed byte into 0..255, and adding 256 makes every value a
            // three-digit hex number starting with 1. Dropping that 1 keeps two digits with any
            // leading zero: 0x0A gives 266, "10a", then "0a", and -1 gives 511, "1ff", then "ff",
            // so the result has 32 characters.
            int current = (int) digest[index]  & 0xff;
            current += 256;
            result += Integer.toString(current, 16).substring(1);
        }

        return result;
    }
}
