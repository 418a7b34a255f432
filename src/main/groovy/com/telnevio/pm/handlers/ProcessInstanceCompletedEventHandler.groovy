/*
 * Event handler that waits for one process instance to reach the completed or aborted state, then
 * fills the caller's map with a status and a message. isInterested filters update events by
 * instance id and new stateId. execute reads the instance's string indexes 1 and 2 as the status
 * and message, falling back to HTTP 500 and an empty message. It then sets a flag the caller can
 * poll through isExecuted.
 */
package com.telnevio.pm.handlers

import javax.servlet.http.HttpServletResponse

import org.apache.commons.lang3.StringUtils
import org.telnevio.engine.bpm.process.ProcessInstanceState
import org.telnevio.engine.core.process.instance.model.SProcessInstance
import org.telnevio.engine.events.model.SEvent
import org.telnevio.engine.events.model.SHandler
import org.telnevio.engine.events.model.SHandlerExecutionException
import org.telnevio.engine.events.model.SUpdateEvent

public class ProcessInstanceCompletedEventHandler implements SHandler<SEvent> {

    /**
     * A random value, so each handler instance has a distinct identifier.
     */
    final String identifier = UUID.randomUUID().toString()
    private long processInstanceId
    private Map<String, Serializable> body
    private volatile boolean isExecuted = false
    private static final List<Integer> acceptedStates = [ProcessInstanceState.COMPLETED.getId(), ProcessInstanceState.ABORTED.getId()]

    public ProcessInstanceCompletedEventHandler(long processInstanceId, Map<String, Serializable> body) {
        this.processInstanceId = processInstanceId
        this.body = body

    }

    @Override
    public synchronized void execute(final SEvent event) throws SHandlerExecutionException {
        // The engine and the request thread may both hand over the same end: only the first fills
        // the body.
        if (isExecuted) {
            return
        }
        SProcessInstance processInstance = (SProcessInstance) event.getObject()
        try {
            // Defaults go in first, so both keys exist even when the indexes are invalid or blank;
            // the status ends up as either the Integer 500 or the index String, such as "404".
            body.put('status', HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
            body.put('message', '')
            if (isValidStatus(processInstance.getStringIndex1())) {
                body.put('status', processInstance.getStringIndex1())
            }
            if (StringUtils.isNotBlank(processInstance.getStringIndex2())) {
                body.put('message', processInstance.getStringIndex2())
            }

        } finally {
            // Set in finally so the flag is raised even if reading the instance throws.
            isExecuted = true
        }
    }

    // Accepts only numeric values in the HTTP status code range 100-599
    private boolean isValidStatus(String status) {
        try {
            if (StringUtils.isNumeric(status)) {
                // isNumeric rejects null and signs, but a long digit string such as "99999999999"
                // overflows int and lands in the catch.
                int code = Integer.parseInt(status)
                return code > 99 && code < 600
            } else {
                return false
            }
        } catch (NumberFormatException ex) {
            return false
        }
    }

    public boolean isExecuted() {
        return isExecuted
    }

    @Override
    public boolean isInterested(final SEvent event) {
        // Passes only updates to this instance whose changed stateId is the completed or aborted
        // id; null updated fields yield false.
        return (event instanceof SUpdateEvent) &&
                (event.getObject() instanceof SProcessInstance) &&
                Objects.equals(((SProcessInstance) event.getObject()).getId(), processInstanceId) &&
                Optional.ofNullable(((SUpdateEvent) event).getUpdatedFields())
                        .filter { fields -> fields.containsKey('stateId') }
                        .map { fields -> fields.get('stateId') }
                        .filter { fieldsValue -> acceptedStates.contains((int) fieldsValue) }.isPresent()
    }

}
