/*
 * Kinds of event an EventNotification can report; constants serialize by name, so their order may
 * change but their names must not.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event;

public enum EventToNotify {
BeginMaintenance,EndMaintenance,Shutdown,Initialised,OutOfOrder,Completed,Abort,SecurityAlarm,StopAssistance,CardInserted,CardRemoved,Reject,BarcodeScanned,BeginSleep,EndSleep,SaleWakeUp;
}
