/*
 * Carries a token request object together with a result, an error condition and an additional
 * response string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

import java.io.Serializable;

public class _vf_TokenResponse implements Serializable {

    public _vf_TokenRequest _vf_TokenRequest;

    public TokenResult TokenResult;

    public TokenErrorCondition TokenErrorCondition;

    public String TokenAdditionalResponse;
}
