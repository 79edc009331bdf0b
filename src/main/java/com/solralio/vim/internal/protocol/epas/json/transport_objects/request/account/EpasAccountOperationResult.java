/*
 * Ties an account operation to a payment response and a reversal response, both reused from the
 * response packages. Nothing in the class requires either response to be set, so readers must
 * allow for null in each.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;

import java.io.Serializable;

public class EpasAccountOperationResult implements Serializable {

    public AccountOperation AccountOperation;

    public EpasPaymentResponse PaymentResponse;

    public EpasReversalResponse ReversalResponse;
}
