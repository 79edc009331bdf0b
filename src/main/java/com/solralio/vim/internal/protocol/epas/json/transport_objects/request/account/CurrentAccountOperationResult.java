/*
 * Pairs the current account operation with a POI transaction ID, typed as
 * TransactionIdentificationType from the common package.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;

import java.io.Serializable;

public class CurrentAccountOperationResult implements Serializable {

    public AccountOperation AccountOperation;

    public TransactionIdentificationType POITransactionID;

}
