/*
 * The operation the terminal chose for an account, together with one details object for that
 * operation. A reader picks the details field that matches AccountOperation and should expect the
 * other three to be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;

import java.io.Serializable;

/**
 * The chosen operation and its details; only the details that go with AccountOperation are set,
 * the others stay null.
 */
public class AccountOperationData implements Serializable {

    public AccountOperation AccountOperation;

    public PartialPaymentDetails PartialPaymentDetails;

    public ReversalDetails ReversalDetails;

    public RefundDetails RefundDetails;

    public PrintReceiptDetails PrintReceiptDetails;
}
