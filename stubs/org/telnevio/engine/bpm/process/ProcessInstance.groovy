// Stand-in for the process engine (not the real one): the process API's instance and exception types.
package org.telnevio.engine.bpm.process

interface ProcessInstance {
    long getId()
}

enum ProcessInstanceState {
    STARTED(1), COMPLETED(2), ABORTED(3)

    final int id

    ProcessInstanceState(int id) {
        this.id = id
    }
}

class ProcessDefinitionNotFoundException extends Exception {
    ProcessDefinitionNotFoundException(Throwable cause) {
        super(cause)
    }
}

class ProcessExecutionException extends Exception {
}
