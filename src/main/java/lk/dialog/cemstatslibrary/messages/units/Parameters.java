package lk.dialog.cemstatslibrary.messages.units;

/**
 * Extra settings of a test. genericCount is the number of pings of a ping test and the number of
 * chunks each way of a bandwidth test; location adds a location fix to each result.
 */
public class Parameters
{
    /**
     * For example, 10 means ten pings, or ten chunks up and ten chunks down.
     */
    public int genericCount;
    /**
     * False by default, so results carry no location fix unless asked for.
     */
    public boolean location;

    public int getGenericCount() {
        return genericCount;
    }

    public boolean isLocation() {
        return location;
    }

    public void setGenericCount(int genericCount) {
        this.genericCount = genericCount;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }
}
