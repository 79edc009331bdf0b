/*
 * Services that an EnableServiceRequest can list in ServicesEnabled.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service;

public enum ServicesEnabled {
    CardAcquisition,
    Payment,
    Loyalty
}
