// Stand-in for the process engine (not the real one): a tenant's services.
package com.telnevio.engine.service

import org.telnevio.engine.core.process.instance.api.ProcessInstanceService
import org.telnevio.engine.events.EventService

class TenantServiceAccessor {
    final EventService eventService = new EventService()
    final ProcessInstanceService processInstanceService = new ProcessInstanceService()
}
