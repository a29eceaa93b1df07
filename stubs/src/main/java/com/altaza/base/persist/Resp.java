// Stands in for the platform's library: the response to a submit, which a status report is matched to.
package com.altaza.base.persist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class Resp extends AbstractEntity {
    private long submitSid;
    private int clientID;
    private long clientSeq;
    private long sysSeq;
    private int pkNumber;
    private int pkTotal;
    private byte operatorID;
    private byte gatewayID;
    private byte[] customArray = new byte[0];
    private byte msgFmt;
    private String cont = "";
    private long respRecvTime;
    private String mobileAll = "";
    private String msgID = "";
    /**
     * Parts of a long message held under one mobile+msgID.
     */
    private int respCount = 1;

    /**
     * The resp, its sid, core and respCount in one record.
     */
    public byte[] readRptMatch() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.write(sidArray());
            out.write(coreArray());
            out.writeLong(submitSid);
            out.writeInt(clientID);
            out.writeLong(clientSeq);
            out.writeLong(sysSeq);
            out.writeInt(pkNumber);
            out.writeInt(pkTotal);
            out.writeByte(operatorID);
            out.writeByte(gatewayID);
            out.writeInt(customArray.length);
            out.write(customArray);
            out.writeByte(msgFmt);
            out.writeUTF(cont);
            out.writeLong(respRecvTime);
            out.writeUTF(mobileAll);
            out.writeUTF(msgID);
            out.writeInt(respCount);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Fills the resp from a record of readRptMatch().
     */
    public void writeRptMatch(byte[] record) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(record))) {
            sidArray(in.readNBytes(SID.LEN));
            coreArray(in.readNBytes(CoreImpl.LEN));
            submitSid = in.readLong();
            clientID = in.readInt();
            clientSeq = in.readLong();
            sysSeq = in.readLong();
            pkNumber = in.readInt();
            pkTotal = in.readInt();
            operatorID = in.readByte();
            gatewayID = in.readByte();
            customArray = in.readNBytes(in.readInt());
            msgFmt = in.readByte();
            cont = in.readUTF();
            respRecvTime = in.readLong();
            mobileAll = in.readUTF();
            msgID = in.readUTF();
            respCount = in.readInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int respCount() {
        return respCount;
    }

    public void respCount(int respCount) {
        this.respCount = respCount;
    }

    /**
     * Parts of a long message matched so far, held in the core.
     */
    public int rptCount() {
        return CoreImpl.wrap(coreArray()).rptCount();
    }

    public void rptCount(int rptCount) {
        CoreImpl.wrap(coreArray()).rptCount(rptCount);
    }

    public long getSubmitSid() {
        return submitSid;
    }

    public void setSubmitSid(long submitSid) {
        this.submitSid = submitSid;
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

    public byte getOperatorID() {
        return operatorID;
    }

    public byte getGatewayID() {
        return gatewayID;
    }

    public void setGatewayID(byte gatewayID) {
        this.gatewayID = gatewayID;
    }

    public byte[] getCustomArray() {
        return customArray;
    }

    public byte getMsgFmt() {
        return msgFmt;
    }

    public void setMsgFmt(byte msgFmt) {
        this.msgFmt = msgFmt;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public long getRespRecvTime() {
        return respRecvTime;
    }

    public void setRespRecvTime(long respRecvTime) {
        this.respRecvTime = respRecvTime;
    }

    public String getMobileAll() {
        return mobileAll;
    }

    public void setMobileAll(String mobileAll) {
        this.mobileAll = mobileAll;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }
}
