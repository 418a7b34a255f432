/*
 * Shared helpers for Bonita REST API extensions that read request parameters, check required ones,
 * get tenant services and shape JSON error bodies. The parameter readers drop absent or blank
 * values, so a blank value fails the later required-parameter check just as a missing one does.
 * The error helper fills a caller-owned map with `status`, `exception`, `message` and
 * `explanations`. Controllers pass that map's `status` and content to `buildResponse`. Defaults
 * are written first and then replaced for known engine exceptions, so any other exception gets a
 * generic 500 body.
 */
package com.telnevio.pm.rest.api

import com.telnevio.engine.service.TenantServiceAccessor
import com.telnevio.engine.service.impl.ServiceAccessorFactory

import groovy.json.JsonBuilder
import groovy.json.JsonSlurper
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.apache.commons.lang3.exception.ExceptionUtils
import org.telnevio.engine.bpm.contract.ContractViolationException
import org.telnevio.engine.bpm.process.ProcessDefinitionNotFoundException
import org.telnevio.engine.bpm.process.ProcessExecutionException
import org.telnevio.engine.commons.exceptions.SExceptionContext
import org.telnevio.engine.core.process.definition.exception.SProcessDefinitionNotFoundException
import org.telnevio.engine.core.process.instance.api.exceptions.SContractViolationException
import org.telnevio.engine.exception.BonitaRuntimeException
import org.telnevio.engine.exception.IncorrectParameterException
import org.telnevio.web.extension.rest.RestApiResponse
import org.telnevio.web.extension.rest.RestApiResponseBuilder
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Abstract class that handle request parameters validation
 */
@ToString
@EqualsAndHashCode
abstract class AbstractAPI {

    /**
     * Created per instance from the runtime class, so log lines carry the concrete controller's
     * name.
     */
    protected final Logger LOGGER = LoggerFactory.getLogger(this.class)
    /**
     * Matched by exact class in `prepareErrorResponse`, so a subclass of these types falls back to
     * the generic 500 body.
     */
    private static List<Class<? extends Exception>> parsableExceptions = List.of(IncorrectParameterException, ProcessDefinitionNotFoundException, ProcessExecutionException, ContractViolationException)

    /**
     * Take the name of the parameters to extract as arguments and returns a map containing the name parameters as keys and its value as value
     *
     * @param request the HTTP request to read the parameters from
     * @param paramNames array of query parameters name
     * @return the map of the non-blank parameter values
     */
    Map<String, String> getQueryParameterValues(final HttpServletRequest request, final String... paramNames) {
        Map<String, String> paramValues = new HashMap<>()
        for (String paramName : paramNames) {
            String paramValue = request.getParameter(paramName)
            // Null and whitespace-only values are both left out, so callers cannot tell an absent
            // parameter from a blank one.
            if (paramValue != null && !paramValue.isBlank()) {
                paramValues.put(paramName, paramValue)
            }
        }
        paramValues
    }

    /**
     * Take the name of the body parameters to extract as arguments and returns a map containing the name parameters as keys and its value as value
     *
     * @param request the HTTP request whose JSON body is read
     * @param paramNames array of body parameters name
     * @return the map of the non-blank parameter values, JSON objects being serialized back to JSON
     */
    Map<String, String> getBodyParameterValues(final HttpServletRequest request, final String... paramNames) throws IOException {
        Map<String, String> paramValues = new HashMap<>()
        // Reads the whole request reader, so this can run only once per request. The body must be
        // a JSON object for the `Map` assignment, and parse errors reach the caller.
        Map jsonBody = new JsonSlurper().parse(request.getReader())
        for (String paramName : paramNames) {
            def param = jsonBody.get(paramName)
            // A nested object is turned back into JSON text so it can be parsed again later; for
            // example `{"a":1}` stays usable as a contract. Other values are coerced to a String.
            String paramValue = param instanceof Map ? new JsonBuilder(param).toString() : param
            if (paramValue != null && !paramValue.isBlank()) {
                paramValues.put(paramName, paramValue)
            }
        }
        paramValues
    }

    /**
     * Given a map of string and the name of required parameters will check if all the default params are in the prospect map
     *
     * @param parameterValues the map containing the parameters
     * @param requiredParams array containing the name of the mandatory parameters to be found in the parameter value map
     * @throws IncorrectParameterException if one parameter is not found in the parameters map
     */
    static void validateContainsRequiredParams(final Map<String, Serializable> parameterValues, final String... requiredParams) throws IncorrectParameterException {
        for (String requiredParam : requiredParams) {
            // Stops at the first missing name. For example, with keys `name` and `version` and
            // required `name, version, contract`, the message names `contract`.
            if (!parameterValues.containsKey(requiredParam)) {
                throw new IncorrectParameterException("Missing required param '${requiredParam}' in the request body")
            }
        }
    }

    /**
     * Return an instance of {@link TenantServiceAccessor}
     *
     * @param tenantId the ID of the tenant to get the accessor from
     * @return an instance of {@link TenantServiceAccessor}
     */
    protected TenantServiceAccessor getTenantAccessor(final long tenantId) {
        try {
            // Any failure is rethrown unchecked. Because `BonitaRuntimeException` is not in the
            // parsable list, it ends up as a generic 500.
            return ServiceAccessorFactory.instance.createTenantServiceAccessor(tenantId)
        } catch (final Exception e) {
            throw new BonitaRuntimeException(e)
        }
    }

    /**
     * Fill the provided body with the HTTP status, the exception name, the message and the explanations matching the given exception
     *
     * @param body           the body to be modified
     * @param exception      the encountered exception
     */
    static void prepareErrorResponse(final Map<String, Serializable> body, final Exception exception) {
        // The check uses `instanceof`, so subclasses of `IncorrectParameterException` also start
        // at 400. Everything else starts at 500.
        body.put('status', exception instanceof IncorrectParameterException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
        body.put('exception', exception.getClass().getCanonicalName())
        body.put('message', 'Internal Error; Check server logs for more information')
        body.put('explanations', List.of())
        // Only the listed exception classes get detailed messages. Any other exception keeps the
        // generic message and the empty explanations.
        if (parsableExceptions.contains(exception.getClass())) {
            // The message comes from the deepest cause in the chain, not from the wrapper
            // exception.
            Exception cause = ExceptionUtils.getRootCause(exception)
            body.put('message', cause.message)
            if (exception instanceof ContractViolationException || exception instanceof SContractViolationException || cause instanceof ContractViolationException) {
                // A contract violation found as the root cause is preferred. Otherwise an
                // engine-level `SContractViolationException` is rebuilt into the API type, or the
                // exception itself is used.
                ContractViolationException ex = cause instanceof ContractViolationException ? cause : exception instanceof SContractViolationException ? new ContractViolationException(exception.simpleMessage, exception.message, exception.explanations, cause) : exception
                body.put('status', HttpServletResponse.SC_BAD_REQUEST)
                // When the root cause is an `IllegalArgumentException`, its message is kept and
                // the explanations stay empty. The status is still 400.
                if(!(cause instanceof IllegalArgumentException)) {
                    body.put('message', ex.getSimpleMessage())
                    body.put('explanations', ex.getExplanations())
                }
            } else if (exception instanceof ProcessDefinitionNotFoundException) {
                body.put('status', HttpServletResponse.SC_NOT_FOUND)
                // Assumes the cause is the engine exception that holds the process name and
                // version in its context. For example, name `Loan` and version `1.0` give `Process
                // [Loan:1.0] not found` with status 404.
                String processName = (exception.cause as SProcessDefinitionNotFoundException).context.get(SExceptionContext.PROCESS_NAME)
                String processVersion = (exception.cause as SProcessDefinitionNotFoundException).context.get(SExceptionContext.PROCESS_VERSION)
                body.put('message', "Internal Error; Process [$processName:$processVersion] not found")
            }
        }
    }

    /**
     * Build an API response from a given response builder, an HTTP status code and the response body content
     *
     * @param responseBuilder {@link RestApiResponseBuilder} an instance of the response builder from which the response will be built
     * @param httpStatus      the HTTP status code to set to the response
     * @param body            the content of the response to be sent
     * @return the built {@link RestApiResponse}
     */
    RestApiResponse buildResponse(final RestApiResponseBuilder responseBuilder, final int httpStatus, final Serializable body) {
        // `with` returns the closure's result, so the method returns the object made by `build()`.
        responseBuilder.with {
            withResponseStatus(httpStatus)
            withResponse(body)
            return build()
        }
    }
}
