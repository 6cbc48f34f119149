package lk.dialog.cemstatslibrary.containers.network;

/**
 * This class holds the information regarding the data point reachability with the server endpoint.
 */
public class ConnectivityInfo {


    /*Minimum delay from the ping response*/
    public Double minDelay;

    /*Maximum delay from the ping response*/
    public Double maxDelay;

    //Average delay from the ping response
    public Double averageDelay;

    /*Number of echoes from the ping response*/
    public Integer numberOfEchoes;

    /*Number of pings carried out to obtain the reachability information*/
    public Integer numberOfPings;

    /*Packet size*/
    public Integer packetSize;

    /**
     * Boxed, so null when the ping produced no delay values; unboxing into a double would then
     * throw.
     */
    public Double getAverageDelay() {
        return averageDelay;
    }

    public Double getMaxDelay() {
        return maxDelay;
    }

    public Double getMinDelay() {
        return minDelay;
    }

    /**
     * Compared with getNumberOfPings, this gives the share of pings that were answered.
     */
    public Integer getNumberOfEchoes() {
        return numberOfEchoes;
    }

    public Integer getNumberOfPings() {
        return numberOfPings;
    }

    /**
     * Null when not set; no unit is fixed by this class.
     */
    public Integer getPacketSize() {
        return packetSize;
    }

    public void setAverageDelay(Double averageDelay) {
        this.averageDelay = averageDelay;
    }

    public void setMaxDelay(Double maxDelay) {
        this.maxDelay = maxDelay;
    }

    public void setMinDelay(Double minDelay) {
        this.minDelay = minDelay;
    }

    public void setNumberOfEchoes(Integer numberOfEchoes) {
        this.numberOfEchoes = numberOfEchoes;
    }

    public void setNumberOfPings(Integer numberOfPings) {
        this.numberOfPings = numberOfPings;
    }

    public void setPacketSize(Integer packetSize) {
        this.packetSize = packetSize;
    }
}
