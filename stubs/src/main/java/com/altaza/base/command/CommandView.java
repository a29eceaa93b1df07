// Stands in for the platform's library: the keys of KPI maps.
package com.altaza.base.command;

public enum CommandView {
    MODULE_ID("moduleId"), MODULE_STATUS("moduleStatus"), QUEUE_COUNT("queueCount"), RPT_SPEED("rptSpeed");

    private final String key;

    CommandView(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
