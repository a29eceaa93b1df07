// Stands in for the platform's library: the phases of a report, each a bit of the core's flag.
package com.altaza.base.entity;

public enum ReportPhase {
    PROCED(4);

    private final int phaseCode;

    ReportPhase(int phaseCode) {
        this.phaseCode = phaseCode;
    }

    public int getPhaseCode() {
        return phaseCode;
    }
}
