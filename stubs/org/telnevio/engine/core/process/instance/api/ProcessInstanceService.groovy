// Stand-in for the process engine (not the real one): a tenant's process instances by id.
package org.telnevio.engine.core.process.instance.api

import java.util.concurrent.ConcurrentHashMap

import org.telnevio.engine.core.process.instance.model.SProcessInstance

class ProcessInstanceService {
    private final Map<Long, SProcessInstance> instances = new ConcurrentHashMap()

    void addProcessInstance(SProcessInstance instance) {
        instances.put(instance.id, instance)
    }

    SProcessInstance getProcessInstance(long processInstanceId) {
        instances.get(processInstanceId)
    }
}
