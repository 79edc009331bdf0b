/*
 * Holds a UTM position as a zone, an easting and a northing, each kept as a string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class UTMCoordinates implements Serializable {
    public String UTMZone;
    public String UTMEastward;
    public String UTMNorthward;
}
