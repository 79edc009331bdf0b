/*
 * Describes a token request: scheme ID, brand priority strings, token scope, retrieval mode and
 * whether enrolment is allowed.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

import java.io.Serializable;

public class _vf_TokenRequest implements Serializable {

    public String TokenSchemeID;

    public String[] TokenBrandPriority;

    public TokenRequestedType TokenRequestedType;

    public TokenRetrievalType TokenRetrievalType;

    public Enrolment Enrolment;
}
