// Stand-in for the process engine (not the real one): hands out the accessor of each registered tenant.
package com.telnevio.engine.service.impl

import com.telnevio.engine.service.TenantServiceAccessor

@Singleton
class ServiceAccessorFactory {
    private final Map<Long, TenantServiceAccessor> tenants = [:].asSynchronized()

    TenantServiceAccessor addTenant(long tenantId) {
        tenants.computeIfAbsent(tenantId) { new TenantServiceAccessor() }
    }

    TenantServiceAccessor createTenantServiceAccessor(long tenantId) {
        TenantServiceAccessor accessor = tenants.get(tenantId)
        if (accessor == null) {
            throw new IllegalStateException("Unknown tenant $tenantId")
        }
        accessor
    }
}
