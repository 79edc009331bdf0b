/*
 * Outcomes a Token can report as its enrolment status, one per value.
 */
package com.solralio.vim.api.common.token;

public enum EnrolmentStatusType {
    EnrolmentOccurred,
    AlreadyEnrolled,
    RejectedByCardholder,
    RejectedByProvider,
    FailedByProvider
}
