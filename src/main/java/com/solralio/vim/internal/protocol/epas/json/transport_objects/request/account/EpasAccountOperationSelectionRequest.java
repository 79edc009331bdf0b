/*
 * Carries account details together with the result of the current account operation.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import java.io.Serializable;

public class EpasAccountOperationSelectionRequest implements Serializable {

    public EpasAccountDetails AccountDetails;

    public CurrentAccountOperationResult CurrentAccountOperationResult;

}
