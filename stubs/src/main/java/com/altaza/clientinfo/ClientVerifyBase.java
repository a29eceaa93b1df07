// Stands in for the platform's library: a client account.
package com.altaza.clientinfo;

public class ClientVerifyBase {
    private final short moduleId;
    private final int returnLevel;

    /**
     * @param moduleId    the module that the client's reports go to
     * @param returnLevel 0 every report, 1 failed ones only, 2 none
     */
    public ClientVerifyBase(short moduleId, int returnLevel) {
        this.moduleId = moduleId;
        this.returnLevel = returnLevel;
    }

    public short getModuleId() {
        return moduleId;
    }

    public int getReturnLevel() {
        return returnLevel;
    }
}
