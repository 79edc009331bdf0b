/*
 * Holds a token value with its scheme ID, expiry time, requested scope and the enrolment status
 * outcome.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

import java.io.Serializable;
import java.util.Date;

public class _vf_Token implements Serializable {

    public EnrolmentStatus EnrolmentStatus;

    public String TokenValue;

    public String TokenSchemeID;

    public Date ExpiryDateTime;

    public TokenRequestedType TokenRequestedType;
}
