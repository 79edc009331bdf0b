package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

/**
 * Groups a signature's image form, raw point form and type constant with a verified flag.
 */
public class _vf_Signature implements Serializable {

    public SignatureImage SignatureImage;

    public RawSignature RawSignature;

    public SignatureType SignatureType;

    /**
     * Boxed Boolean, so it can be null when unset.
     */
    public Boolean SignatureVerified;
}
