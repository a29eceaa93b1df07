// Stands in for the platform's library: a module's KPIs.
package com.altaza.base;

import java.util.Map;

public interface IKPI {
    int getId();

    void refresh(int seconds);

    Map<String, Object> getKpiMap();

    String getJsonResult();
}
