// Stand-in for the process engine (not the real one): passes each fired event to the interested handlers of its type.
package org.telnevio.engine.events

import java.util.concurrent.CopyOnWriteArrayList

import org.telnevio.engine.events.model.SEvent
import org.telnevio.engine.events.model.SHandler

class EventService {
    private final Map<String, List<SHandler>> handlers = [:].asSynchronized()

    void addHandler(String type, SHandler handler) {
        handlers.computeIfAbsent(type) { new CopyOnWriteArrayList() }.add(handler)
    }

    void removeAllHandlers(SHandler handler) {
        handlers.values()*.remove(handler)
    }

    void fireEvent(SEvent event) {
        handlers.getOrDefault(event.type, []).findAll { it.isInterested(event) }*.execute(event)
    }
}
