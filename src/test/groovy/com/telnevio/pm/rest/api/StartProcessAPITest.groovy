/*
 * Drives StartProcessAPI.doHandle against a ProcessAPI for tenant 1. The deployed closures compute
 * the status and message that an instance stores as string indexes 1 and 2, and handle() asserts
 * on each call that the HTTP status equals the status in the body. The features cover a normal
 * run, a run that finishes before the start returns, error mapping, the timeout, the parameter
 * helpers and prepareErrorResponse.
 */
package com.telnevio.pm.rest.api

import com.telnevio.engine.service.impl.ServiceAccessorFactory

import groovy.json.JsonSlurper

import javax.servlet.http.HttpServletRequest

import org.telnevio.engine.api.APIClient
import org.telnevio.engine.api.APISession
import org.telnevio.engine.api.ProcessAPI
import org.telnevio.engine.bpm.contract.ContractViolationException
import org.telnevio.engine.bpm.process.ProcessExecutionException
import org.telnevio.engine.bpm.process.ProcessInstance
import org.telnevio.web.extension.rest.RestAPIContext
import org.telnevio.web.extension.rest.RestApiResponseBuilder
import spock.lang.Specification

class StartProcessAPITest extends Specification {

    /**
     * addTenant keeps one accessor per id on the singleton factory, so every ProcessAPI built this
     * way shares tenant 1's instance and event services.
     */
    ProcessAPI processAPI = new ProcessAPI(ServiceAccessorFactory.instance.addTenant(1L))
    RestAPIContext context = new RestAPIContext(apiSession: new APISession(tenantId: 1L), apiClient: new APIClient(processAPI: processAPI))

    def setup() {
        // Loan answers '422' for an amount over 1000 and '201' otherwise; Wait sleeps 3000 ms so
        // that it outlasts a shortened timeout.
        processAPI.deploy('Loan', '1.0', ['amount']) { Map inputs -> [inputs.amount > 1000 ? '422' : '201', "Loan of $inputs.amount"] }
        processAPI.deploy('Wait', '1.0', []) { Map inputs -> sleep(3000); ['200', 'done'] }
    }

    static HttpServletRequest request(String body, Map<String, String> query = [:]) {
        [getReader: { new BufferedReader(new StringReader(body)) }, getParameter: { String name -> query[name] }] as HttpServletRequest
    }

    Map handle(String body) {
        def response = new StartProcessAPI().doHandle(request(body), new RestApiResponseBuilder(), context)
        Map json = new JsonSlurper().parseText(response.response as String)
        // The status is a string such as '422' when the instance set it, and an int such as 500 in
        // the error rows; as int lets one check cover both.
        assert response.httpStatus == (json.status as int)
        json
    }

    def "a completed run answers with the status and message the instance computed from the contract"() {
        expect:
        handle('{"name":"Loan","version":"1.0","contract":{"amount":5000}}') == [status: '422', message: 'Loan of 5000']
    }

    def "an instance that ends before the start returns still answers with its result"() {
        given:
        context.apiClient.processAPI = new ProcessAPI(ServiceAccessorFactory.instance.addTenant(1L)) {
            @Override
            ProcessInstance startProcessWithInputs(long processDefinitionId, Map<String, Serializable> inputs) {
                ProcessInstance instance = super.startProcessWithInputs(processDefinitionId, inputs)
                // The instance runs on its own thread 100 ms after the start, so it has completed
                // and fired its update during this 1000 ms pause; the answer must still carry its
                // result.
                sleep(1000)
                instance
            }
        }
        // Definitions belong to each ProcessAPI object, so Loan is deployed again on the
        // replacement.
        context.apiClient.processAPI.deploy('Loan', '1.0', ['amount']) { Map inputs -> ['201', "Loan of $inputs.amount"] }

        expect:
        handle('{"name":"Loan","version":"1.0","contract":{"amount":500}}') == [status: '201', message: 'Loan of 500']
    }

    def "errors are answered with their status, message and explanations"() {
        when:
        Map json = handle(body)

        // A missing contract gives 400, and Loan 2.0 is not deployed, so it gives 404. A contract
        // without amount gets checkContract's message and its one explanation, and a body that is
        // not JSON gets the generic 500.
        then:
        json.subMap('status', 'message', 'explanations') == [status: status, message: message, explanations: explanations]

        where:
        body                                                   | status | message                                                  | explanations
        '{"name":"Loan","version":"1.0"}'                      | 400    | "Missing required param 'contract' in the request body" | []
        '{"name":"Loan","version":"2.0","contract":{}}'        | 404    | 'Internal Error; Process [Loan:2.0] not found'          | []
        '{"name":"Loan","version":"1.0","contract":{"a":1}}'   | 400    | 'Error while validating expected inputs'                 | ['Expected input [amount] is missing']
        'not json'                                             | 500    | 'Internal Error; Check server logs for more information' | []
    }

    def "a run longer than the timeout answers 500"() {
        given:
        long timeout = StartProcessAPI.TIMEOUT
        // TIMEOUT is static, so the change reaches the StartProcessAPI created inside handle();
        // cleanup restores it for later features.
        StartProcessAPI.TIMEOUT = 1

        expect:
        handle('{"name":"Wait","version":"1.0","contract":{}}') == [status: 500, message: 'Execution timeout reached']

        cleanup:
        StartProcessAPI.TIMEOUT = timeout
    }

    def "parameter helpers keep non-blank values and read a nested object back as JSON text"() {
        def api = new StartProcessAPI()
        def req = request('{"contract":{"a":{"b":1}},"name":" ","version":2}', [name: 'Loan', version: ' '])

        expect:
        api.getQueryParameterValues(req, 'name', 'version', 'other') == [name: 'Loan']
        // Blank values (' ') and absent names are dropped; the nested contract is read back as
        // JSON text and the number 2 as '2'.
        api.getBodyParameterValues(req, 'contract', 'name', 'version', 'other') == [contract: '{"a":{"b":1}}', version: '2']
    }

    def "prepareErrorResponse answers a subclass of a listed exception generically and keeps an IllegalArgumentException root cause's message"() {
        Map body = [:]

        when:
        AbstractAPI.prepareErrorResponse(body, exception)

        then:
        body.subMap('status', 'message', 'explanations') == [status: status, message: message, explanations: []]

        where:
        exception                                                                                           | status | message
        new ProcessExecutionException() {}                                                                  | 500    | 'Internal Error; Check server logs for more information'
        // With an IllegalArgumentException cause, the answer is 400 with 'bad input' rather than
        // 'simple', and the ['why'] explanations are expected to come back empty.
        new ContractViolationException('simple', 'full', ['why'], new IllegalArgumentException('bad input')) | 400    | 'bad input'
    }
}
