/*
 * The ways a cardholder may have been verified, as reported by EpasPaymentResult in a payment
 * reply.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

/**
 * Cardholder authentication method; constant names must match the wire text exactly.
 */
public enum AuthenticationMethod {
    Bypass,
    ManualVerification,
    MerchantAuthentication,
    OfflinePIN,
    OnLinePIN,
    PaperSignature,
    SecuredChannel,
    SecureCertificate,
    SecureNoCertificate,
    SignatureCapture,
    /**
     * UnknownMethod is a constant of its own and is not the same as a null field.
     */
    UnknownMethod
}
