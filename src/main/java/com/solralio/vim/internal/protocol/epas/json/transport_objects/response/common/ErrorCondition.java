/*
 * Lists the error conditions a Response may carry; Java serialization stores each constant by
 * name, so renaming one breaks stored data.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common;

public enum ErrorCondition {
  Aborted,Busy,Cancel,DeviceOut,InsertedCard,InProgress,LoggedOut,MessageFormat
  ,NotAllowed,NotFound,PaymentRestriction,Refusal,UnavailableDevice,UnavailableService,InvalidCard,UnreachableHost,WrongPIN;
}
