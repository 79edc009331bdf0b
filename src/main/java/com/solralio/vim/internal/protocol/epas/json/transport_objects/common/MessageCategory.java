/*
 * Enumerates the twenty-five message categories that MessageHeader carries, from Abort through
 * AccountOperationSelection. Java serialization stores enum constants by name, so renaming one
 * breaks headers serialized earlier.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum MessageCategory {
    Abort,
    Admin,
    BalanceInquiry,
    CardAcquisition,
    Diagnosis,
    Display,
    EnableService,
    Event,
    GetTotals,
    Input,
    Login,
    Logout,
    Loyalty,
    Payment,
    PIN,
    Print,
    CardReaderAPDU,
    CardReaderInit,
    CardReaderPowerOff,
    Reconciliation,
    Reversal,
    StoredValue,
    TransactionStatus,
    AccountSelection,
    AccountOperationSelection
}
