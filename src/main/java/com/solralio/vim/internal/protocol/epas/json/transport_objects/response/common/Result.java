/*
 * Outcome of a request as carried in Response.Result: success, failure or partial.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common;

public enum  Result {
  Success,Failure,Partial;
}
