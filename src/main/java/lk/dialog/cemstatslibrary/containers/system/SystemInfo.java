package lk.dialog.cemstatslibrary.containers.system;

/**
 * The device and its Android version.
 */
public class SystemInfo
{
    public String manufacturer;
    public String model;
    public String osVersion;
    /**
     * The platform's SDK number, such as 29 when osVersion is "10".
     */
    public int apiLevel;
}
