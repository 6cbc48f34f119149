package lk.dialog.cemstatslibrary.containers.system;

/**
 * Battery state: level in percent (-1 when unknown), temperature in tenths of a degree Celsius,
 * voltage in millivolts.
 */
public class BatteryInfo
{
    public int level = -1;
    public boolean isCharging;
    /**
     * For example, 315 is 31.5 degrees Celsius.
     */
    public int temperature;
    /**
     * For example, 3900 is 3.9 volts.
     */
    public int voltage;
}
