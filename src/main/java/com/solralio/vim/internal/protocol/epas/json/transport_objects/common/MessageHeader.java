/*
 * Holds the typing and routing fields of a message header; cloneAsResponse derives the matching
 * reply header from a request header.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;

public class MessageHeader implements Serializable {

    public String ProtocolVersion;
    public MessageClass MessageClass;
    public MessageCategory MessageCategory;
    public MessageType MessageType;
    public String ServiceID;
    public String DeviceID;
    public String SaleID;
    public String POIID;

    /**
     * Copies class, category and the four ID strings by reference and forces MessageType to
     * Response; ProtocolVersion is not copied and stays null.
     */
    public MessageHeader cloneAsResponse() {

        MessageHeader rHeader = new MessageHeader();
        rHeader.MessageClass = this.MessageClass;
        rHeader.MessageCategory = this.MessageCategory;
        // The qualified name is needed because the field MessageType obscures the enum type inside
        // this class.
        rHeader.MessageType = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType.Response;
        rHeader.ServiceID = this.ServiceID;
        rHeader.DeviceID = this.DeviceID;
        rHeader.SaleID = this.SaleID;
        rHeader.POIID = this.POIID;

        return rHeader;
    }

}
