package com.callator.mobile.model.comparator;

import com.callator.mobile.model.Ad;

import java.util.Comparator;

/** Orders ads by when they were last seen, never-seen ones first. */
public class LastSeenComparator implements Comparator<Ad> {

    @Override
    public int compare(Ad a, Ad b) {
        // A null last-seen counts as 0, so never-seen ads sort before every seen one.
        long la = a.getLastSeen() == null ? 0 : a.getLastSeen().getTime();
        long lb = b.getLastSeen() == null ? 0 : b.getLastSeen().getTime();
        // Compares rather than subtracting, so no long difference has to fit an int.
        return la < lb ? -1 : (la == lb ? 0 : 1);
    }
}
