/*
 * Points to a pre-defined message by its reference ID, together with a language string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import java.io.Serializable;

public class PredefinedContent implements Serializable {
    public String ReferenceID;
    public String Language;
}
