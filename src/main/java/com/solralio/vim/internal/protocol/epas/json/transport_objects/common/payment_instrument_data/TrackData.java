/*
 * One track read from a card or check, given as its track number, encoding format and raw string
 * value.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class TrackData implements Serializable {

    public Integer TrackNumb;

    public TrackFormat TrackFormat;
    public String TrackValue;

}
