/*
 * Pairs a MessageHeader with a repeated response body, and EpasTransactionStatusResponse nests
 * this type as its RepeatedMessageResponse field.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;

import java.io.Serializable;

public class EpasRepeatedMessageResponse implements java.io.Serializable{
    public MessageHeader MessageHeader;
    public EpasRepeatedResponseMessageBody RepeatedResponseMessageBody;
}
