/*
 * Holds the MSISDN, IMSI and IMEI mobile identifiers as plain strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class SensitiveMobileData implements Serializable {
    public String MSISDN;
    public String IMSI;
    public String IMEI;
}
