/*
 * Stand-in for the process engine (not the real one). It holds the deployed definitions: a name, a
 * version, the contract inputs it expects and a closure that computes string indexes 1 and 2 from
 * the inputs. A started instance is kept in the tenant's ProcessInstanceService and runs on a
 * background thread shortly after the start returns, as an engine's work queue does, then its
 * state update is fired through the tenant's EventService.
 */
package org.telnevio.engine.api

import com.telnevio.engine.service.TenantServiceAccessor

import java.util.concurrent.atomic.AtomicLong

import org.telnevio.engine.bpm.contract.ContractViolationException
import org.telnevio.engine.bpm.process.ProcessDefinitionNotFoundException
import org.telnevio.engine.bpm.process.ProcessInstance
import org.telnevio.engine.bpm.process.ProcessInstanceState
import org.telnevio.engine.core.process.definition.exception.SProcessDefinitionNotFoundException
import org.telnevio.engine.core.process.instance.api.exceptions.SContractViolationException
import org.telnevio.engine.core.process.instance.model.SProcessInstance
import org.telnevio.engine.events.model.SUpdateEvent

class ProcessAPI {
    protected final TenantServiceAccessor tenant
    private final List<Map> definitions = []
    private final AtomicLong instanceIds = new AtomicLong()

    ProcessAPI(TenantServiceAccessor tenant) {
        this.tenant = tenant
    }

    void deploy(String name, String version, List<String> inputs, Closure<List<String>> run) {
        definitions << [name: name, version: version, inputs: inputs, run: run]
    }

    long getProcessDefinitionId(String name, String version) throws ProcessDefinitionNotFoundException {
        int id = definitions.findIndexOf { it.name == name && it.version == version }
        if (id < 0) {
            throw new ProcessDefinitionNotFoundException(new SProcessDefinitionNotFoundException(name, version))
        }
        id
    }

    ProcessInstance startProcessWithInputs(long processDefinitionId, Map<String, Serializable> inputs) throws ContractViolationException {
        Map definition = definitions[(int) processDefinitionId]
        try {
            checkContract(definition.inputs, inputs)
        } catch (SContractViolationException e) {
            throw new ContractViolationException(e.simpleMessage, e.message, e.explanations, e)
        }
        SProcessInstance instance = new SProcessInstance(id: instanceIds.incrementAndGet(), stateId: ProcessInstanceState.STARTED.id)
        tenant.processInstanceService.addProcessInstance(instance)
        Thread.startDaemon {
            sleep(100)
            try {
                List<String> indexes = definition.run(inputs)
                instance.stringIndex1 = indexes[0]
                instance.stringIndex2 = indexes[1]
                instance.stateId = ProcessInstanceState.COMPLETED.id
            } catch (Exception ignored) {
                instance.stateId = ProcessInstanceState.ABORTED.id
            }
            tenant.eventService.fireEvent(new SUpdateEvent('PROCESSINSTANCE_STATE_UPDATED', instance, [stateId: instance.stateId]))
        }
        instance
    }

    private static void checkContract(List<String> expected, Map<String, Serializable> inputs) throws SContractViolationException {
        List<String> explanations = expected.findAll { !inputs.containsKey(it) }.collect { "Expected input [$it] is missing".toString() }
        if (explanations) {
            throw new SContractViolationException('Error while validating expected inputs', explanations)
        }
    }
}
