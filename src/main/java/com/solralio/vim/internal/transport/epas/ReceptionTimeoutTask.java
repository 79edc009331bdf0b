/*
 * One-shot task that calls the handler's reception timeout. It catches and logs every exception so
 * that the handler's shared Timer is not stopped.
 */
package com.solralio.vim.internal.transport.epas;

import java.util.TimerTask;

final class ReceptionTimeoutTask extends TimerTask {

    private EpasTransportHandler handler;

    ReceptionTimeoutTask(EpasTransportHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            handler.onReceptionTimeout();
        } catch (Exception e) {
            EpasTransportHandler.logger.error("OnMessageReceptionTimeout exception: ", e);
        }
    }
}
