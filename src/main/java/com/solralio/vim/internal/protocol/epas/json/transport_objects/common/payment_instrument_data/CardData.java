/*
 * Describes a payment card by brand, masked PAN, entry mode and numeric country code, with the
 * sensitive details kept in a separate nested object.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class CardData implements Serializable {
    public String PaymentBrand;
    public String MaskedPAN;
    public EntryMode EntryMode;
    public Integer CardCountryCode;
    public SensitiveCardData SensitiveCardData;

}
