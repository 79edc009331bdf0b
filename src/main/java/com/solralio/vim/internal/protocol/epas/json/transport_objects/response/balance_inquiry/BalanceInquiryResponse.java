/*
 * Reply to a balance inquiry; no balance fields are mapped, so only the result block is read.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * Reply carries only the common Response block.
 */
public class BalanceInquiryResponse implements Serializable {

    public Response Response;
}
