// Stand-in for the process engine (not the real one): the engine-level contract violation.
package org.telnevio.engine.core.process.instance.api.exceptions

class SContractViolationException extends Exception {
    final String simpleMessage
    final List<String> explanations

    SContractViolationException(String simpleMessage, List<String> explanations) {
        super("$simpleMessage: $explanations")
        this.simpleMessage = simpleMessage
        this.explanations = explanations
    }
}
