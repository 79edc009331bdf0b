/*
 * Extra DisplayOutput entries that TransactionConditions can attach to the approval screen.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;

public class _vf_ApprovalScreenAdditions implements Serializable {
    public DisplayOutput[] DisplayOutput;
}
