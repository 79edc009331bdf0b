/*
 * One point of a raw signature, with X and Y held as strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class SignaturePoint implements Serializable {

    public String X;

    public String Y;
}
