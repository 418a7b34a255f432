/*
 * Checks that the handler for instance 7 is interested only in an update of that instance whose
 * new stateId is 2 (completed) or 3 (aborted). It also checks that execute writes a status and
 * message into the shared body map and sets executed.
 */
package com.telnevio.pm.handlers

import org.telnevio.engine.core.process.instance.model.SProcessInstance
import org.telnevio.engine.events.model.SEvent
import org.telnevio.engine.events.model.SUpdateEvent
import spock.lang.Specification

class ProcessInstanceCompletedEventHandlerTest extends Specification {

    /**
     * Handed to the handler, which fills it on execute; the then block compares the whole map.
     */
    Map body = [:]
    ProcessInstanceCompletedEventHandler handler = new ProcessInstanceCompletedEventHandler(7L, body)

    def "isInterested only in an update of its own instance to completed or aborted"() {
        expect:
        handler.isInterested(event) == interested

        where:
        event                                                                              | interested
        new SUpdateEvent('U', new SProcessInstance(id: 7), [stateId: 3])                   | true
        new SUpdateEvent('U', new SProcessInstance(id: 8), [stateId: 2])                   | false
        new SUpdateEvent('U', new SProcessInstance(id: 7), [stateId: 1])                   | false
        new SEvent('U', new SProcessInstance(id: 7))                                        | false
        new SUpdateEvent('U', new SProcessInstance(id: 7), null)                            | false
    }

    def "execute falls back to 500 and an empty message"() {
        when:
        handler.execute(new SEvent('U', new SProcessInstance(id: 7, stringIndex1: index1, stringIndex2: index2)))

        then:
        handler.executed
        // '99' and '99999999999', which overflows an int, both expect the integer 500, while '599'
        // stays the string '599'; a blank or null index 2 gives ''.
        body == [status: status, message: message]

        where:
        index1        | index2 | status | message
        '99'          | ' '    | 500    | ''
        '99999999999' | 'ok'   | 500    | 'ok'
        '599'         | null   | '599'  | ''
    }
}
