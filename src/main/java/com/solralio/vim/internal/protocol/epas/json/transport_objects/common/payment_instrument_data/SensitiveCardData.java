/*
 * Holds full card details as strings (PAN, sequence number, expiry date) plus an array of track
 * records.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class SensitiveCardData implements Serializable {
    public String PAN;
    public String CardSeqNumb;
    public String ExpiryDate;
    public TrackData[] TrackData;
}
