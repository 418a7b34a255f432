/*
 * Starts a process instance from a JSON body with `name`, `version` and `contract`, then blocks
 * until that instance completes or the timeout passes. A `ProcessInstanceCompletedEventHandler`
 * gets the instance id and the same `body` map that becomes the response. The handler is
 * registered for `PROCESSINSTANCE_STATE_UPDATED`, and the request thread polls it. A `status` key
 * in `body` is read as the result. Its absence after the wait means a timeout, and any exception
 * is turned into an error body by the inherited helper.
 */
package com.telnevio.pm.rest.api

import com.telnevio.engine.service.TenantServiceAccessor
import com.telnevio.pm.handlers.ProcessInstanceCompletedEventHandler

import groovy.json.JsonBuilder
import groovy.json.JsonSlurperClassic

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.telnevio.engine.bpm.process.ProcessInstance
import org.telnevio.engine.core.process.instance.model.SProcessInstance
import org.telnevio.engine.events.EventService
import org.telnevio.engine.events.model.SUpdateEvent
import org.telnevio.web.extension.rest.RestAPIContext
import org.telnevio.web.extension.rest.RestApiController
import org.telnevio.web.extension.rest.RestApiResponse
import org.telnevio.web.extension.rest.RestApiResponseBuilder

/**
 * start a process and wait for its execution for 30s
 */
class StartProcessAPI extends AbstractAPI implements RestApiController {

    /**
     * the maximum time in seconds allowed during which the calling thread will be suspended before to return by a timeout.
     */
    protected static long TIMEOUT = 30

    @Override
    RestApiResponse doHandle(final HttpServletRequest request, final RestApiResponseBuilder responseBuilder, final RestAPIContext context) {
        Map<String, Serializable> body = new HashMap()
        try {
            String[] requiredParams = ['name', 'version', 'contract']
            Map<String, String> params = getBodyParameterValues(request, requiredParams)
            validateContainsRequiredParams(params, requiredParams)
            TenantServiceAccessor tenantAccessor = getTenantAccessor(context.apiSession.tenantId)
            // An unknown name and version pair throws `ProcessDefinitionNotFoundException`, which
            // the catch block maps to 404.
            long processDefId = context.apiClient.getProcessAPI().getProcessDefinitionId(params.get('name').toString(), params.get('version').toString())
            // The contract arrives as JSON text and is parsed into the map of inputs for
            // `startProcessWithInputs`.
            ProcessInstance processInstance = context.apiClient.getProcessAPI().startProcessWithInputs(processDefId, new JsonSlurperClassic().parseText(params.get('contract')) as Map)
            EventService eventService = tenantAccessor.getEventService()
            ProcessInstanceCompletedEventHandler handler = new ProcessInstanceCompletedEventHandler(processInstance.id, body)
            eventService.addHandler('PROCESSINSTANCE_STATE_UPDATED', handler)
            // An instance that ended before the handler was registered fired its update already, so
            // its current state goes through the handler too.
            SProcessInstance current = tenantAccessor.getProcessInstanceService().getProcessInstance(processInstance.id)
            SUpdateEvent currentState = new SUpdateEvent('PROCESSINSTANCE_STATE_UPDATED', current, [stateId: current.stateId])
            if (handler.isInterested(currentState)) {
                handler.execute(currentState)
            }
            long start = System.currentTimeSeconds()
            // Checks every 200 ms using whole-second clock values. For example, with a start of
            // 100 and `TIMEOUT` 30, polling stops once the clock reads 130.
            while (!handler.isExecuted() && System.currentTimeSeconds() < start + TIMEOUT) {
                Thread.sleep(200)
            }
            // Removes the handler so it gets no more events after this request stops waiting.
            eventService.removeAllHandlers(handler)
            // timeout reached
            if (!body.containsKey('status')) {
                body.put('status', HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
                body.put('message', 'Execution timeout reached')
            }
        } catch (Exception e) {
            prepareErrorResponse(body, e)
        }
        // `status` may be an Integer, so it goes through String to Integer. The whole map, status
        // included, is sent as the JSON response text.
        buildResponse(responseBuilder, Integer.valueOf(body.get('status') as String), new JsonBuilder(body).toString())
    }
}
