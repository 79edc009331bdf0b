/*
 * Latitude and longitude are kept as strings, so no numeric format is imposed here.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class GeographicCoordinates implements Serializable {
    public String Latitude;
    public String Longitude;

}
