// Stands in for the platform's library: client accounts.
package com.altaza.clientinfo;

public interface IClientVerifyService {
    /**
     * The account of a client, null when unknown.
     */
    ClientVerifyBase getVerify(int clientID);
}
