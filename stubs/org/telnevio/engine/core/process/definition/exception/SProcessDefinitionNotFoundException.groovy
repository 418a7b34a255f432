// Stand-in for the process engine (not the real one): no definition has this name and version.
package org.telnevio.engine.core.process.definition.exception

import org.telnevio.engine.commons.exceptions.SExceptionContext

class SProcessDefinitionNotFoundException extends Exception {
    final Map<SExceptionContext, Serializable> context

    SProcessDefinitionNotFoundException(String name, String version) {
        super("No process definition $name $version")
        context = [(SExceptionContext.PROCESS_NAME): name, (SExceptionContext.PROCESS_VERSION): version]
    }
}
