package com.zaltatro.ktv.android.dynamic;

import com.zaltatro.proto.sing.Event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Prepares a page of the friends' opus feed for the list: an opus shows once, in its first
 * (newest) event of the page.
 */
public class DynamicEventFilter {

    public static List<Event.EventInfo> filter(List<Event.EventInfo> events) {
        List<Event.EventInfo> shown = new ArrayList<Event.EventInfo>();
        Set<Long> opusIds = new HashSet<Long>();
        for (Event.EventInfo event : events) {
            if (opusIds.add(event.getOpusBaseInfo().getOpusId())) {
                shown.add(event);
            }
        }
        return shown;
    }
}
