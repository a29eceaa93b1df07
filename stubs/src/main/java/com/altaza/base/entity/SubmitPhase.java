// Stands in for the platform's library: the phases of a submit, each a bit of the core's flag.
package com.altaza.base.entity;

public enum SubmitPhase {
    RECVED(2), PROCED(4);

    private final int phaseCode;

    SubmitPhase(int phaseCode) {
        this.phaseCode = phaseCode;
    }

    public int getPhaseCode() {
        return phaseCode;
    }
}
