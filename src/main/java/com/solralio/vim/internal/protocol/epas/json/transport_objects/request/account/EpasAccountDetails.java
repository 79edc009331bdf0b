/*
 * Bundles one account item with an array of sale items and an array of account operation results.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.SaleItem;

import java.io.Serializable;

public class EpasAccountDetails implements Serializable {

    public AccountItem AccountItem;

    public SaleItem[] SaleItem;

    public EpasAccountOperationResult[] AccountOperationResult;

}
