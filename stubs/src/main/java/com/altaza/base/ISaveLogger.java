// Stands in for the platform's library: records finished entities.
package com.altaza.base;

public interface ISaveLogger {
    void save(IEntity entity);
}
