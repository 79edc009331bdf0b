/*
 * Five constants naming how a token enrolment ended, held by the token object.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum EnrolmentStatus {
    EnrolmentOccurred,
    AlreadyEnrolled,
    RejectedByCardholder,
    RejectedByProvider,
    FailedByProvider
}
