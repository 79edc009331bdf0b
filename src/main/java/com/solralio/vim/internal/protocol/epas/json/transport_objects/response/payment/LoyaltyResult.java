package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import java.io.Serializable;

/**
 * None of its content is read, so its body has no members.
 */
public class LoyaltyResult implements Serializable {
    // Empty object
}
