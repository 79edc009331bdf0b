/*
 * Describes a mobile payment device by network codes, a masked number and a location, with the
 * full identifiers placed in SensitiveMobileData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class MobileData implements Serializable {
    public String MobileCountryCode;
    public String MobileNetworkCode;
    public String MaskedMSISDN;
    public Geolocation Geolocation;
    public SensitiveMobileData SensitiveMobileData;
}
