package com.solralio.vim.api.common.token;

/**
 * Whether the request permits enrolling the card.
 */
public enum EnrolmentType {
    /**
     * Enrolment is allowed
     */
    Allowed,
    /**
     * Enrolment is forbidden
     */
    Forbidden
}
