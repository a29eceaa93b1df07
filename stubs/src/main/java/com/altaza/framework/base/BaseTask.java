// Stands in for the platform's library: the base of tasks.
package com.altaza.framework.base;

public abstract class BaseTask {
    public abstract void init() throws Exception;

    /**
     * Runs the task once.
     */
    public abstract void start() throws Exception;
}
