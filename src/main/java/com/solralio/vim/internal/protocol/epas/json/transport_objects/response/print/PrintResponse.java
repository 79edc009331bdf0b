/*
 * Reply to a print request: the result block and the qualifier that tells which document the reply
 * is about.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * Print reply; DocumentQualifier repeats the one of the print request.
 */
public class PrintResponse implements Serializable {

    public Response Response;
    public DocumentQualifier DocumentQualifier;
}
