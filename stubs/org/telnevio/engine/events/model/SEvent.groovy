// Stand-in for the process engine (not the real one): events and their handlers.
package org.telnevio.engine.events.model

import groovy.transform.TupleConstructor

@TupleConstructor
class SEvent {
    String type
    Object object
}

@TupleConstructor(callSuper = true, includeSuperProperties = true)
class SUpdateEvent extends SEvent {
    Map<String, Object> updatedFields
}

interface SHandler<T extends SEvent> {
    void execute(T event) throws SHandlerExecutionException

    boolean isInterested(T event)

    String getIdentifier()
}

class SHandlerExecutionException extends Exception {
}
