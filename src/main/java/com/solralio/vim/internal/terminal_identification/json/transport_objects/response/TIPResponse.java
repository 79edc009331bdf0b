/*
 * Outcome fields: result, error reason and free-form additional text.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects.response;

public class TIPResponse {
    public TIPResult Result;
    public TIPErrorCondition ErrorCondition;
    public String AdditionalResponse;

}
