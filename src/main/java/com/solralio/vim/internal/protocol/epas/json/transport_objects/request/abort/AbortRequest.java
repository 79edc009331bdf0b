/*
 * Names a message to abort through a MessageReference taken from the transaction-status package,
 * with a free-text reason and a display output.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.abort;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;

import java.io.Serializable;

public class AbortRequest implements Serializable {

    public MessageReference MessageReference;

    public String AbortReason;

    public DisplayOutput DisplayOutput;
}
