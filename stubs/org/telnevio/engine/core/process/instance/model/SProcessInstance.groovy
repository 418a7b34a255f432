// Stand-in for the process engine (not the real one): a running process instance.
package org.telnevio.engine.core.process.instance.model

import org.telnevio.engine.bpm.process.ProcessInstance

class SProcessInstance implements ProcessInstance {
    long id
    volatile int stateId
    String stringIndex1
    String stringIndex2
}
