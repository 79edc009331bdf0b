/*
 * Describes a check: bank, account and check numbers, one track record, a check card number, a
 * personal-or-company type and a country.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class CheckData implements Serializable {
    public String BankID;
    public String AccountNumber;
    public String CheckNumber;
    public TrackData TrackData;
    public String CheckCardNumber;
    public TypeCode TypeCode;
    public String Country;

}
