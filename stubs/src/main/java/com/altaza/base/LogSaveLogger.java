// Stands in for the platform's library: a save logger that writes one log line per entity.
package com.altaza.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogSaveLogger implements ISaveLogger {
    private static final Logger logger = LoggerFactory.getLogger(LogSaveLogger.class);

    @Override
    public void save(IEntity entity) {
        if (logger.isInfoEnabled()) {
            logger.info("save log: " + entity);
        }
    }
}
