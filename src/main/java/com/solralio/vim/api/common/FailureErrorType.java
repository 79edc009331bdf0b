/*
 * Failure reasons, ranging from message format and login state to card, PIN, host and refusal
 * errors.
 */
package com.solralio.vim.api.common;

public enum FailureErrorType {
	MessageFormat,

	LoggedOut,

	UnavailableService,

	Busy,

	TemporaryUnavailable,

	NotAllowed,

	Cancel,

	Aborted,

	NotFound,

	InvalidCard,

	WrongPIN,

	PaymentRestriction,

	UnreachableHost,

	Refusal,

	InProgress

}
