/*
 * Groups one account item with the sale items and the nexo account operation results carried
 * alongside it. Both arrays may be null or empty, because nothing here sets or checks them.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountItem;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.SaleItem;

import java.io.Serializable;

public class NexoAccountDetails implements Serializable {
   public AccountItem AccountItem;
   public SaleItem[] SaleItem;
   public NexoAccountOperationResult[] AccountOperationResult;
}
