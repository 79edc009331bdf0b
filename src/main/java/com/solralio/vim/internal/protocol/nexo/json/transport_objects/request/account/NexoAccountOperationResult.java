/*
 * Pairs an account operation with its outcome, holding a slot for a nexo payment response and one
 * for a nexo reversal response. Nothing in the class requires exactly one of them to be set.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

import java.io.Serializable;

public class NexoAccountOperationResult implements Serializable {
   public AccountOperation AccountOperation;
   public NexoPaymentResponse PaymentResponse;
   public NexoReversalResponse ReversalResponse;
}
