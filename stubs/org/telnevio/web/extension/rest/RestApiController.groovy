// Stand-in for the web host that loads REST API extensions (not the real one): what it hands a controller.
package org.telnevio.web.extension.rest

import javax.servlet.http.HttpServletRequest

import org.telnevio.engine.api.APIClient
import org.telnevio.engine.api.APISession

interface RestApiController {
    RestApiResponse doHandle(HttpServletRequest request, RestApiResponseBuilder responseBuilder, RestAPIContext context)
}

class RestAPIContext {
    APISession apiSession
    APIClient apiClient
}

class RestApiResponse {
    int httpStatus
    Serializable response
}

class RestApiResponseBuilder {
    private final RestApiResponse response = new RestApiResponse()

    RestApiResponseBuilder withResponseStatus(int httpStatus) {
        response.httpStatus = httpStatus
        this
    }

    RestApiResponseBuilder withResponse(Serializable body) {
        response.response = body
        this
    }

    RestApiResponse build() {
        response
    }
}
