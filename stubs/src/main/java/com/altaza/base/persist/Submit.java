// Stands in for the platform's library: a submitted message.
package com.altaza.base.persist;

public class Submit extends AbstractEntity {
    private int clientID;
    private byte gatewayID;
    private byte remeltCount;
    private byte remeltType;

    public void setClientID(int clientID) {
        this.clientID = clientID;
    }

    public byte getGatewayID() {
        return gatewayID;
    }

    public void setGatewayID(byte gatewayID) {
        this.gatewayID = gatewayID;
    }

    public byte getRemeltCount() {
        return remeltCount;
    }

    public void setRemeltCount(byte remeltCount) {
        this.remeltCount = remeltCount;
    }

    public void setRemeltType(byte remeltType) {
        this.remeltType = remeltType;
    }
}
