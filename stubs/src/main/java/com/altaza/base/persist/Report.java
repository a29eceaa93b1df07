// Stands in for the platform's library: a status report.
package com.altaza.base.persist;

public class Report extends AbstractEntity {
    private String msgID = "";
    private String mobile = "";
    private long reportRecvTime;
    private int clientID;
    private long clientSeq;
    private long sysSeq;
    private int pkNumber;
    private int pkTotal;
    private byte operatorID;
    private byte gatewayID;
    private byte[] customArray = new byte[0];
    private byte msgfmt;
    private String cont;
    private byte respStatus;
    private byte reportStatus;
    private String errorCode;
    private String respErrorCode;

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getReportRecvTime() {
        return reportRecvTime;
    }

    public void setReportRecvTime(long reportRecvTime) {
        this.reportRecvTime = reportRecvTime;
    }

    public int getClientID() {
        return clientID;
    }

    public void setClientID(int clientID) {
        this.clientID = clientID;
    }

    public long getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(long clientSeq) {
        this.clientSeq = clientSeq;
    }

    public long getSysSeq() {
        return sysSeq;
    }

    public void setSysSeq(long sysSeq) {
        this.sysSeq = sysSeq;
    }

    public int getPkNumber() {
        return pkNumber;
    }

    public void setPkNumber(int pkNumber) {
        this.pkNumber = pkNumber;
    }

    public int getPkTotal() {
        return pkTotal;
    }

    public void setPkTotal(int pkTotal) {
        this.pkTotal = pkTotal;
    }

    public void setOperatorID(byte operatorID) {
        this.operatorID = operatorID;
    }

    public byte getGatewayID() {
        return gatewayID;
    }

    public void setGatewayID(byte gatewayID) {
        this.gatewayID = gatewayID;
    }

    public void setCustomArray(byte[] customArray) {
        this.customArray = customArray;
    }

    public byte getMsgfmt() {
        return msgfmt;
    }

    public void setMsgfmt(byte msgfmt) {
        this.msgfmt = msgfmt;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public byte getRespStatus() {
        return respStatus;
    }

    public void setRespStatus(byte respStatus) {
        this.respStatus = respStatus;
    }

    public byte getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(byte reportStatus) {
        this.reportStatus = reportStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setRespErrorCode(String respErrorCode) {
        this.respErrorCode = respErrorCode;
    }
}
