/*
 * One group of reconciliation totals, keyed by instrument type, host reconciliation id, card brand
 * and currency. It holds one PaymentTotals entry per transaction type.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentType;

import java.io.Serializable;

/**
 * Totals of one payment instrument, host reconciliation, brand and currency combination.
 */
public class TransactionTotals implements Serializable {

    public PaymentInstrumentType PaymentInstrumentType;
    public String HostReconciliationID;
    public String CardBrand;
    /**
     * The currency is kept as text, exactly as sent.
     */
    public String PaymentCurrency;
    public PaymentTotals[] PaymentTotals;
}
