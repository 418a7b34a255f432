// Stand-in for the process engine (not the real one): its general exceptions.
package org.telnevio.engine.exception

class BonitaRuntimeException extends RuntimeException {
    BonitaRuntimeException(Throwable cause) {
        super(cause)
    }
}

class IncorrectParameterException extends Exception {
    IncorrectParameterException(String message) {
        super(message)
    }
}
