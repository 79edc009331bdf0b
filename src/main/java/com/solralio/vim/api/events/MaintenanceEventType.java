package com.solralio.vim.api.events;

/**
 * Type of maintenance event that occurred.
 */
public enum MaintenanceEventType {
    /**
     * Listeners may switch on these names, so renaming or reordering them affects those callers.
     */
    BeginMaintenance,
    EndMaintenance,
    Shutdown,
    Initialised,
    OutOfOrder,
    SecurityAlarm,
    SaleWakeUp
}
