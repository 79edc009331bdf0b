/*
 * Serializable holder of an area size, kept as two string values, X and Y.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class AreaSize implements Serializable {

    public String X;

    public String Y;
}
