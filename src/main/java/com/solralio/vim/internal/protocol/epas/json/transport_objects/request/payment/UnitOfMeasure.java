/*
 * Units for a sale item's Quantity, with Other for any unit not listed.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

public enum UnitOfMeasure {
    Case,
    Foot,
    UKGallon,
    USGallon,
    Gram,
    Inch,
    Kilogram,
    Pound,
    Meter,
    Centimetre,
    Litre,
    Centilitre,
    Ounce,
    Quart,
    Pint,
    Mile,
    Kilometre,
    Yard,
    Other
}
