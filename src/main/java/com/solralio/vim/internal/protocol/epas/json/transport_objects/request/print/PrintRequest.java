/*
 * Transport object for a print request, carrying a single PrintOutput under its JSON key.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print;

import java.io.Serializable;

/**
 * Print request; the field name is the JSON key.
 */
public class PrintRequest implements Serializable {
    public PrintOutput PrintOutput;
}
