/*
 * Common status block nested in most response objects here, holding a Result, an ErrorCondition
 * and free text; no serialVersionUID is declared, so changing fields changes the computed one.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common;

import java.io.Serializable;

public class Response implements Serializable {

    public Result Result;
    public ErrorCondition ErrorCondition;
    public String AdditionalResponse;
}
