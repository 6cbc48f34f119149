/*
 * Keeps a single lock file, threadLock.txt in the app's cache directory, whose text is the write
 * time in milliseconds and the current process id joined by an underscore. ensureLockFile is the
 * entry point: it creates the file when absent, rewrites it when the recorded pid is not this
 * process's, and returns true in those two cases. isValidProcessId and isLockExpired parse the
 * text from readLockFile, taking the timestamp from the first field and the pid from the second.
 * Every method builds the same path from the stored Context, and write errors are swallowed rather
 * than reported.
 */
package net.solroza.reactnative.imageuploader.uploadhelper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;

public class ThreadUtils {

    /**
     * Used only to find the cache directory, so it must be non-null before any file method runs.
     */
    public Context context;

    public ThreadUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns epoch milliseconds as a decimal string, for example "1700000000000"; the Timestamp
     * wrapper gives back the same value as System.currentTimeMillis().
     */
    public static String getTimeStamp() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        long currentTimeStampInMillis = timestamp.getTime(); // Calc Current TimeStamp in mills
        return String.valueOf(currentTimeStampInMillis);
    }

    /**
     * Creates or truncates threadLock.txt, since FileOutputStream is opened without append mode.
     * Exceptions are caught and ignored, so a failed write can leave the file missing or partial
     * with no signal to the caller.
     */
    public void createLockFile() {

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            File lockFileDirectory =  new File(this.context.getCacheDir().getAbsolutePath());

            File lockFile = new File(lockFileDirectory , "threadLock.txt");

            fileOutputStream = new FileOutputStream(lockFile);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);

            // Lock content is "<timestamp>_<pid>"
            String lockTxt = getTimeStamp() + "_" + android.os.Process.myPid();

            bufferedWriter.write(lockTxt);
            bufferedWriter.close();
            fileOutputStream.close();
            outputStreamWriter.close();

        } catch (IOException e) {

        } catch (Exception e) {

        } finally {
            // Runs on every path, so the streams are also released when the write throws before
            // the explicit close calls are reached.
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
                if (outputStreamWriter != null)
                    outputStreamWriter.close();
                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Checks presence only; the content is not read or validated here.
     */
    public boolean isLockFileExists() {
        File lockFileDirectory =  new File(this.context.getCacheDir().getAbsolutePath());

        File lockFileAt = new File(lockFileDirectory , "threadLock.txt");
        if (lockFileAt.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For a file holding "1700000000000_4321", a process with pid 4321 gets false and the file is
     * left alone, while pid 5000 gets the file rewritten and true. Expiry is not consulted.
     */
    public boolean ensureLockFile() {
        if (!isLockFileExists()) {
            createLockFile();
            return true;
        } else {
            if (!isValidProcessId()){
                // update lock file to update its pid and timeStamp
                updateLockFile();
                return true;
            }
        }
        return false;
    }

    public boolean isValidProcessId() {
        boolean isValidPid = false;
        // readLockFile returns null when the file can't be read; that is treated as not ours.
        String lockFileTxt = readLockFile();
        if (lockFileTxt == null) {
            return isValidPid;
        }
        // Splits on underscore, so "1700000000000_4321" gives ["1700000000000", "4321"]; a file
        // with no underscore is treated as not ours.
        String[] lockPidStr = lockFileTxt.split("\\_");
        if (lockPidStr.length < 2) {
            return isValidPid;
        }
        int currentProcessId = android.os.Process.myPid();
        // If the second field is not a number, Integer.valueOf throws NumberFormatException, which
        // is not caught here and reaches the caller.
        int savedPid = Integer.valueOf(lockPidStr[1]);
        if (currentProcessId == savedPid) {
            isValidPid = true;
        }
        return isValidPid;
    }

    /**
     * Expects readable lock text with a numeric first field. With a stored value of 1700000000000,
     * a current time of 1700000060000 gives an elapsed 60000 ms, which counts as expired, while
     * 1700000059999 does not.
     */
    public boolean isLockExpired() {
        boolean isLockExpired = false;
        String lockFileTxt = readLockFile();
        String[] lockPidStr = lockFileTxt.split("\\_");
        long currentTimeMill = Long.valueOf(getTimeStamp());
        long savedTimeMill = Long.valueOf(lockPidStr[0]);

        long elapsedTime = currentTimeMill - savedTimeMill;

        if (elapsedTime >= 60 *1000) {
            isLockExpired = true;
        }
        return isLockExpired;
    }

    /**
     * Joins all lines without separators, so "123_45" followed by a newline reads back as
     * "123_45". Returns null when the file is missing or a read fails.
     */
    public String readLockFile() {
        File lockFileDirectory =  new File(this.context.getCacheDir().getAbsolutePath());
        File lockFile = new File(lockFileDirectory , "threadLock.txt");
        //Read text from file
        StringBuffer text = new StringBuffer();
        // Stays null when the file could not be read completely
        String lockFileTxt = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(lockFile);
            bufferedReader = new BufferedReader(fileReader);
            String line = null;

            while ((line = bufferedReader.readLine()) !=null) {
                text.append(line);
            }

            // Assigned only after the loop completes, so an exception during reading keeps the
            // result null.
            lockFileTxt = text.toString();
            bufferedReader.close();
        }
        catch (FileNotFoundException ex) {
        }
        catch (java.io.IOException e) {
        }
        catch (Exception e) {
        } finally {

            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (java.io.IOException e) {
            }
        }

        return lockFileTxt;
    }

    /**
     * Writes the same "<timestamp>_<pid>" text as createLockFile, after first deleting any
     * existing file. The delete result is ignored, and the stream would truncate the file
     * regardless.
     */
    public void updateLockFile() {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            File lockFileDirectory =  new File(this.context.getCacheDir().getAbsolutePath());

            File lockFile = new File(lockFileDirectory , "threadLock.txt");

            // Remove file if already exists
            if (lockFile.exists()) {
                lockFile.delete();
            }
            fileOutputStream = new FileOutputStream(lockFile);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);

            String lockTxt = getTimeStamp() + "_" + android.os.Process.myPid();

            bufferedWriter.write(lockTxt);
            bufferedWriter.close();
            fileOutputStream.close();
            outputStreamWriter.close();

        } catch (IOException e) {

        } catch (Exception e) {

        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
                if (outputStreamWriter != null)
                    outputStreamWriter.close();
                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (IOException e) {
            }

        }

    }

}
