/*
 * Detects a debugger through three separate probes: parsing the kernel's /proc/net/tcp socket
 * table, reading the TracerPid entry of /proc/self/status, and asking the runtime whether a Java
 * debugger is attached. The two file probes read line by line and close their reader in finally. A
 * parsing error is swallowed and gives false, while an IOException from close propagates to the
 * caller.
 */
package net.solroza.dialogsc.tracker.debugger;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FindDebugger
{

    public static String tracerPidKey = "TracerPid";

    /**
     * One row of /proc/net/tcp; only the first three values passed in are parsed, each as
     * hexadecimal.
     */
    public static class tcp
    {
        public int localAddress;
        public long localPort;
        public int remoteAddress;

        public int uid;
        public int index;

        /**
         * Arguments are mapped by position, not by name: the first goes to localAddress, the
         * second to localPort and the third to remoteAddress. Example: a row starting "0:
         * 0100007F:13AD" gives localAddress 0, localPort 0x0100007F and remoteAddress 0x13AD,
         * which is 5037.
         */
        public tcp (String _index, String _lAddr, String _lPort, String _rAddr, String _rPort, String _state, String _tx, String _queue, String _timerWhen, String _tr, String _tmWhen, String _uid, String _timeout, String inode)
        {
            this.localAddress = Integer.parseInt(_index, 16);
            this.localPort = Long.parseLong(_lAddr, 16);
            this.remoteAddress = Integer.parseInt(_lPort, 16);
        }

        /**
         * Expects a row split on non-word characters, where the leading spaces yield an empty
         * tok[0]; a row with fewer than 15 tokens throws ArrayIndexOutOfBoundsException.
         */
        static public tcp fromTokens(String[] tok)
        {
            return new tcp(tok[1], tok[2], tok[3], tok[4], tok[5], tok[6], tok[7], tok[8], tok[9], tok[10], tok[11], tok[12], tok[13], tok[14]);
        }
    }

    /**
     * Reads every row, takes the remoteAddress field of the first row whose localPort field is 0,
     * and reports true if any row with a nonzero localPort field has that same value. With the
     * mapping in tcp, this means one local port bound both on an all-zero address and on a
     * specific address.
     */
    public static boolean isDebuggerPortOpen() throws IOException
    {
        boolean isDebug = false;

        BufferedReader reader = null;

        try
        {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/net/tcp")), 1000);

            // Skips the column header row.
            reader.readLine();
            ArrayList<tcp> arrs = new ArrayList<tcp>();

            String line;

            while ((line = reader.readLine()) != null)
            {
                tcp _tcp = tcp.fromTokens(line.split("\\W+"));
                arrs.add(_tcp);
            }

            // -1 marks that no row had a zero localPort field; parsed ports are non-negative, so
            // it cannot match a real value.
            int localHost = -1;

            for (tcp i : arrs)
            {
                if (i.localPort == 0)
                {
                    localHost = i.remoteAddress;
                    break;
                }
            }

            if (localHost != -1)
            {
                for (tcp i : arrs)
                {
                    if (i.localPort != 0
                            && i.remoteAddress == localHost)
                    {
                        isDebug = true;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // unreadable or malformed table: keep the result found so far
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }

        return isDebug;
    }


    /**
     * Finds the first line starting with TracerPid in any letter case and decodes the number after
     * the key and one separator character. Example: "TracerPid:\t1234" gives 1234, so true, and
     * "TracerPid:\t0" gives false. Without such a line it returns false.
     */
    static public boolean isTracerAttached() throws IOException
    {
        BufferedReader reader = null;

        try
        {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/self/status")), 1000);

            String line;

            while ((line = reader.readLine()) != null)
            {
                // Requiring the line to be longer than the key keeps substring(length + 1) in
                // range.
                if (line.length() > tracerPidKey.length()
                        && line.substring(0, tracerPidKey.length())
                        .equalsIgnoreCase(tracerPidKey))
                {
                    int result = Integer.decode(line
                            .substring(tracerPidKey.length() + 1).trim());

                    if (result > 0)
                    {

                        return true;
                    }

                    return false;
                }
            }
        }
        catch (Exception e)
        {
            // unreadable status or bad value: treat as not traced
        }
        finally
        {
            reader.close();
        }

        return false;
    }

    /**
     * Sees only a debugger attached to the runtime over JDWP, not a ptrace tracer of the process.
     */
    static public boolean isDebuggerConnected()
    {
        return Debug.isDebuggerConnected();
    }
}
