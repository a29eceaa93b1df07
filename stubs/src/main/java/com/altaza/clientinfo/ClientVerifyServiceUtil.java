// Stands in for the platform's library: delivery rules of client accounts.
package com.altaza.clientinfo;

import com.altaza.base.persist.Report;

public class ClientVerifyServiceUtil {
    private static final ClientVerifyServiceUtil INSTANCE = new ClientVerifyServiceUtil();

    public static ClientVerifyServiceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the client gets the report by its return level: 0 every report, 1 failed ones only,
     * 2 none. An unknown client gets none.
     */
    public boolean isMoToClient(ClientVerifyBase verify, Report report) {
        if (verify == null) {
            return false;
        }
        return verify.getReturnLevel() == 0 || (verify.getReturnLevel() == 1 && report.getReportStatus() != 0);
    }
}
