package app.cem.core.monitors.telephony;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.cem.core.monitors.StatCollector;
import lk.dialog.cemstatslibrary.containers.actions.Actions;
import lk.dialog.cemstatslibrary.containers.events.CEMEventDetails;
import lk.dialog.cemstatslibrary.containers.events.CallDropEventDetails;
import lk.dialog.cemstatslibrary.containers.events.InCallHandoffEventDetails;
import lk.dialog.cemstatslibrary.containers.events.NetworkChangeEventDetails;
import lk.dialog.cemstatslibrary.containers.events.VoiceCallEventDetails;
import lk.dialog.cemstatslibrary.containers.network.MobileNetworkInfo;

/**
 * Watches call state, serving cell, data network type and signal, and records the events they
 * make: a call that ends while the signal is gone is a call drop, other ended calls are calls, a
 * cell change during a call is an in-call handoff and a change of data network type is a network
 * change. The recorded events go out with the next test report (takeEvents).
 */
public class PhoneStateMonitor extends PhoneStateListener
{
    /**
     * Static and shared by every monitor. It is accessed only under the class lock, through record
     * and takeEvents.
     */
    private static final List<CEMEventDetails> events = new ArrayList<>();

    private final TelephonyManager tm;
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * -1 until the first signal report, so a call that ends before then is never a drop.
     */
    private int signalLevel = -1;
    private int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
    private MobileNetworkInfo servingCell;

    public PhoneStateMonitor(TelephonyManager tm)
    {
        this.tm = tm;
    }

    public static synchronized List<CEMEventDetails> takeEvents()
    {
        List<CEMEventDetails> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private static synchronized void record(CEMEventDetails event)
    {
        events.add(event);
    }

    private static String eventID()
    {
        // Millisecond based, so two events in the same millisecond get the same ID.
        return "EVT-" + System.currentTimeMillis();
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        signalLevel = signalStrength.getLevel();
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber)
    {
        // Only OFFHOOK to IDLE ends a call. RINGING to IDLE records nothing.
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK && state == TelephonyManager.CALL_STATE_IDLE)
        {
            // Level 0 counts as no signal.
            if (signalLevel == 0)
            {
                CallDropEventDetails drop = new CallDropEventDetails(eventID(), new Date(), Actions.EVENT_CALLDROP);
                // servingCell is null if no cell change has been seen yet.
                drop.setMobileNetworkInfo(servingCell);
                record(drop);
            }
            else record(new VoiceCallEventDetails(eventID(), new Date(), Actions.EVENT_CALL));
        }
        callState = state;
    }

    @Override
    public void onCellLocationChanged(CellLocation location)
    {
        // A fresh reading without neighbours. A GSM location then replaces CI, LAC and PSC.
        MobileNetworkInfo current = StatCollector.mobileNetworkInfo(tm, false);
        if (location instanceof GsmCellLocation)
        {
            GsmCellLocation cell = (GsmCellLocation) location;
            current.setCi(cell.getCid());
            current.setLac(cell.getLac());
            current.setPsc(cell.getPsc());
        }
        MobileNetworkInfo previous = servingCell;
        servingCell = current;
        // The first report only sets servingCell. A handoff needs a previous cell and an active
        // call, and it compares only CI and LAC.
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK && previous != null
                && (previous.getCi() != current.getCi() || previous.getLac() != current.getLac()))
        {
            InCallHandoffEventDetails handoff = new InCallHandoffEventDetails(eventID(), new Date(), Actions.EVENT_INCALL_HANDOFF);
            handoff.setPreviousMobileNetworkInfo(previous);
            handoff.setCurrentMobileNetworkInfo(current);
            record(handoff);
        }
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType)
    {
        int previous = this.networkType;
        this.networkType = networkType;
        // The first known type after UNKNOWN records nothing. A change to UNKNOWN is recorded, and
        // the next change away from it is not.
        if (previous != TelephonyManager.NETWORK_TYPE_UNKNOWN && networkType != previous)
        {
            // This constructor takes the date first and the ID last.
            NetworkChangeEventDetails change = new NetworkChangeEventDetails(new Date(), Actions.EVENT_NETWORKCHANGE, eventID());
            change.setReason(name(previous) + " -> " + name(networkType));
            record(change);
        }
    }

    private static String name(int networkType)
    {
        MobileNetworkInfo info = new MobileNetworkInfo();
        info.setNetworkMode(networkType);
        return info.getNetworkModeString();
    }
}
