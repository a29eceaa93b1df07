// Stands in for the platform's library: client accounts held in a map.
package com.altaza.clientinfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapClientVerifyService implements IClientVerifyService {
    private final Map<Integer, ClientVerifyBase> verifies = new ConcurrentHashMap<>();

    @Override
    public ClientVerifyBase getVerify(int clientID) {
        return verifies.get(clientID);
    }

    public void put(int clientID, ClientVerifyBase verify) {
        verifies.put(clientID, verify);
    }
}
