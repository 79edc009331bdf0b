/*
 * Groups an array of signature points with a single area size object.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class RawSignature implements Serializable {

    public SignaturePoint[] SignaturePoint;

    public AreaSize AreaSize;
}
