/*
 * Lists the track formats a TrackData can carry as its format.
 */
package com.solralio.vim.api.common.sensitive_card_data;

public enum TrackFormatType {
    ISO,
    JIS_I,
    JIS_II,
    AAMVA,
    CMC_7,
    E_13B
}
