/*
 * Common view of any recorded event: its time, numeric type code and reference ID.
 */
package lk.dialog.cemstatslibrary.containers.events;

import java.util.Date;

public interface CEMEventDetails {
    Date getTimestamp();
    Integer getEventTypeID();
    String getReferenceID();
}
