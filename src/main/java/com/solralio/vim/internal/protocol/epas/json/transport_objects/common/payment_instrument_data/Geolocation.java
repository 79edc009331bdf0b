/*
 * Holds a location as geographic coordinates, UTM coordinates or both; either field may be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class Geolocation implements Serializable {
    public GeographicCoordinates GeographicCoordinates;
    public UTMCoordinates UTMCoordinates;
}
