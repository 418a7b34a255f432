// Stand-in for the process engine (not the real one): keys of an engine exception's context.
package org.telnevio.engine.commons.exceptions

enum SExceptionContext {
    PROCESS_NAME, PROCESS_VERSION
}
