/*
 * Carries the data for an account operation selection: the nexo account details plus the epas
 * record of the current operation's result. Both fields stay null until assigned.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.CurrentAccountOperationResult;

import java.io.Serializable;

/**
 * NEXO: AccountOperationSelectionRequestModel
 */
public class NexoAccountOperationSelectionRequest implements Serializable {
   public NexoAccountDetails AccountDetails;
   public CurrentAccountOperationResult CurrentAccountOperationResult;
}
