/*
 * Stand-in for the web host that loads REST API extensions (not the real one). It deploys the
 * process definitions of stubs/processes.groovy, registers tenant 1 and serves
 * POST /API/extension/startProcess on 127.0.0.1 (port from -Dport, default 8080) through
 * StartProcessAPI.
 */
package org.telnevio.web.extension.rest

import com.telnevio.engine.service.impl.ServiceAccessorFactory
import com.telnevio.pm.rest.api.StartProcessAPI

import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.eclipse.jetty.ee8.servlet.ServletContextHandler
import org.eclipse.jetty.ee8.servlet.ServletHolder
import org.eclipse.jetty.server.Server
import org.telnevio.engine.api.APIClient
import org.telnevio.engine.api.APISession
import org.telnevio.engine.api.ProcessAPI

class RestApiHost {
    static void main(String[] args) {
        ProcessAPI processAPI = new ProcessAPI(ServiceAccessorFactory.instance.addTenant(1L))
        new GroovyShell().evaluate(new File(System.getProperty('processes', 'stubs/processes.groovy'))).each {
            processAPI.deploy(it.name, it.version, it.inputs, it.run)
        }
        RestAPIContext context = new RestAPIContext(apiSession: new APISession(tenantId: 1L), apiClient: new APIClient(processAPI: processAPI))
        ServletContextHandler handler = new ServletContextHandler()
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) {
                RestApiResponse answer = new StartProcessAPI().doHandle(request, new RestApiResponseBuilder(), context)
                response.status = answer.httpStatus
                response.contentType = 'application/json'
                response.writer.write(answer.response as String)
            }
        }), '/API/extension/startProcess')
        Server server = new Server(new InetSocketAddress('127.0.0.1', Integer.getInteger('port', 8080)))
        server.handler = handler
        server.start()
        server.join()
    }
}
