package com.solralio.vim.api.device_requests.input;

import com.solralio.vim.api.common.signature_capture.Signature;

/**
 * The interface Input receiver.
 */
public interface InputReceiver {

    /**
     * Input text.
     *
     * @param inputString the input string
     */
    void inputText(String inputString);

    /**
     * Input signature.
     *
     * @param signature the signature
     */
    void inputSignature(Signature signature);

    /**
     * Input confirmation.
     *
     * @param confirmType the confirm type
     */
    void inputConfirmation(ConfirmType confirmType);

    /**
     * Input cancel.
     */
    void inputCancel();
}
