package com.solralio.vim.api.common;

/**
 * Ways a cardholder or transaction may be verified.
 */
public enum AuthenticationMethodType {

	Bypass,
	ManualVerification,
	MerchantAuthentication,
	/**
	 * Offline PIN as required
	 */
	OfflinePIN,
	/**
	 * online PIN as required
	 */
	OnLinePIN,
	PaperSignature,
	SignatureCapture,
	UnknownMethod,
	CombinedMethod
}
