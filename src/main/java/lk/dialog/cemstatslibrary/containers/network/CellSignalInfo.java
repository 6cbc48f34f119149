package lk.dialog.cemstatslibrary.containers.network;

/**
 * One cell the radio sees, the serving cell or a neighbour. The codes that a technology lacks stay 0
 * (LTE has tac and pci; WCDMA lac and psc; GSM lac).
 */
public class CellSignalInfo
{
    public String type;
    public boolean registered;
    /**
     * Read only the codes that belong to the cell's type; the others hold 0.
     */
    public int ci;
    public int lac;
    public int tac;
    public int psc;
    public int pci;
    public int dbm;
    public int asu;
    public int level;
}
