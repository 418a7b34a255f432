// Stand-in for the process engine (not the real one): the inputs break the process contract.
package org.telnevio.engine.bpm.contract

class ContractViolationException extends Exception {
    final String simpleMessage
    final List<String> explanations

    ContractViolationException(String simpleMessage, String message, List<String> explanations, Throwable cause) {
        super(message, cause)
        this.simpleMessage = simpleMessage
        this.explanations = explanations
    }
}
