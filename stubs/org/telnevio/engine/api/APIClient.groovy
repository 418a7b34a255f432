// Stand-in for the process engine (not the real one): a session's tenant and the APIs it reaches.
package org.telnevio.engine.api

class APIClient {
    ProcessAPI processAPI
}

class APISession {
    long tenantId
}
