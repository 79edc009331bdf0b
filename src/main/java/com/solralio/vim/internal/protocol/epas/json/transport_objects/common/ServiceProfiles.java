/*
 * Enumerates seven service profiles; SaleProfile holds them as an array.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum ServiceProfiles {
    Synchro,
    OneTimeRes,
    Reservation,
    Loyalty,
    StoredValue,
    PIN,
    CardReader
}
