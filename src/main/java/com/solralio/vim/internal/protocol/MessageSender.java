/*
 * Contract between the dialogues and a protocol handler. Messages go out through sendMessage, and
 * the dialogue context given with a message starts that request's timeout. Timers are then
 * cancelled or extended per ChannelType. The input and print response methods are what
 * InputContext and PrintContext call, each with the header and request of the terminal message
 * being answered.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.internal.core.AdminRequestContext;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;

/**
 * What the dialogues need from a protocol handler: sending messages to the terminal, the request
 * timeouts per channel, the connection, and the responses to the terminal's input and print
 * requests.
 */
public interface MessageSender {

    /**
     * A null context starts no timeout.
     */
    void sendMessage(String message, AdminRequestContext context);

    /**
     * Starts the timeout of the given request context without sending a message.
     */
    void scheduleTimeout(AdminRequestContext context);

    /**
     * Acts on one channel only, since service and device requests are timed separately.
     */
    void cancelTimeout(ChannelType type);

    /**
     * The extension is given in whole seconds for the named channel.
     */
    void extendTimeout(ChannelType type, int seconds);

    void disconnect();

    void startMonitoring();

    void stopMonitoring();

    /**
     * Each of the four input responses matches one InputContext method: text, signature,
     * confirmation and cancel.
     */
    void sendInputResponse(MessageHeader header, InputRequest request, String value);

    void sendInputSignatureResponse(MessageHeader header, InputRequest request, Signature signature);

    void sendInputConfirmResponse(MessageHeader header, InputRequest request, ConfirmType confirm);

    /**
     * details is free text, for example "Input cancelled by ECR".
     */
    void sendInputErrorResponse(MessageHeader header, InputRequest request, String details);

    /**
     * The success and failure answers to a print request; PrintContext sends them only for
     * response modes that await an answer.
     */
    void sendPrintResponse(MessageHeader header, PrintRequest request);

    void sendPrintErrorResponse(MessageHeader header, PrintRequest request);
}
