// Stands in for the platform's library: the status of a module.
package com.altaza.framework.base;

public enum FunctionStatus {
    START, PAUSE, STOP
}
