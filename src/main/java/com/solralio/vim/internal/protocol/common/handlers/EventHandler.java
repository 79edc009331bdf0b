/*
 * Dispatches one terminal event notification. A notification whose event data carries account
 * search criteria is handled first and always becomes an account search event, whatever
 * EventToNotify holds. Otherwise EventToNotify picks the event: card, barcode and maintenance
 * events are built from the header's SaleID and POIID plus the notification timestamp, then go
 * through dispatchEvent to the VimApiListener. An Abort bypasses that listener. It stops the
 * DEVICE channel timeout through the MessageSender and tells the session's InputRequestListener.
 * toAccountSearchCriteria converts the protocol criteria into the API form.
 */
package com.solralio.vim.internal.protocol.common.handlers;

import com.solralio.vim.api.common.account.AccountSearchCriteria;
import com.solralio.vim.api.common.account.AccountStatusType;
import com.solralio.vim.api.device_requests.input.InputRequestAbortedData;
import com.solralio.vim.api.events.AccountSearchEvent;
import com.solralio.vim.api.events.BarcodeScanEvent;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CardEventType;
import com.solralio.vim.api.events.MaintenanceEvent;
import com.solralio.vim.api.events.MaintenanceEventType;
import com.solralio.vim.api.listeners.InputRequestListener;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.core.InputMapper;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.MessageSender;
import com.solralio.vim.internal.protocol.SaleStateHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event.EventNotification;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event._vf_EventData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper that turns an event notification of the terminal into the matching event on the
 * VimApiListener, chosen by EventToNotify. An Abort goes instead to the pending job's
 * InputRequestListener, as the abort of the input request the terminal sent during the dialogue.
 */
public class EventHandler {

    /**
     * Shared by handle and the private helpers.
     */
    private static final Logger logger = LoggerFactory.getLogger(EventHandler.class);

    private EventHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * session and sender are only used for an Abort; apiListener may be null, which dispatchEvent
     * handles.
     */
    public static void handle(SaleStateHandler session, MessageHeader header, EventNotification eventNotification,
                              VimApiListener apiListener, MessageSender sender) {
        // The event data may be null; every later use guards against that.
        final _vf_EventData eventData = eventNotification._vf_EventData;
        // An account search has no EventToNotify value of its own; it is told by its criteria.
        if (eventData != null && eventData.AccountSearchCriteria != null) {
            // Checked before EventToNotify, so criteria in the event data take precedence over any
            // EventToNotify value.
            final AccountSearchEvent event = new AccountSearchEvent.Builder()
                    .ecrId(header.SaleID)
                    .terminalId(header.POIID)
                    .timestamp(eventNotification.TimeStamp)
                    .accountSearchCriteria(toAccountSearchCriteria(eventData.AccountSearchCriteria))
                    .build();
            dispatchEvent(apiListener, event, () -> apiListener.onAccountSearchEvent(event));
            return;
        }
        // This guard must come before the switch, which would throw NullPointerException on a null
        // enum.
        if (eventNotification.EventToNotify == null) {
            logger.error("TerminalId: {}, EcrId: {}, Discarding event notification without EventToNotify",
                    header.POIID, header.SaleID);
            return;
        }

        // Each case builds an immutable event, which the notification lambda captures.
        switch (eventNotification.EventToNotify) {
            case CardInserted:
            case CardRemoved: {
                // The card event types carry the same names as the protocol values.
                final CardEvent event = new CardEvent.Builder()
                        .ecrId(header.SaleID)
                        .terminalId(header.POIID)
                        .timestamp(eventNotification.TimeStamp)
                        .type(CardEventType.valueOf(eventNotification.EventToNotify.name()))
                        .build();
                // dispatchEvent logs the event first and delivers it only when apiListener is
                // non-null.
                dispatchEvent(apiListener, event, () -> apiListener.onCardEvent(event));
                break;
            }
            case BarcodeScanned: {
                // Without event data the barcode is null; otherwise InputMapper converts
                // OutputBarcode, given the header as well.
                final BarcodeScanEvent event = new BarcodeScanEvent.Builder()
                        .ecrId(header.SaleID)
                        .terminalId(header.POIID)
                        .timestamp(eventNotification.TimeStamp)
                        .barcode(eventData == null ? null : InputMapper.toBarcode(eventData.OutputBarcode, header))
                        .build();
                dispatchEvent(apiListener, event, () -> apiListener.onBarcodeScanEvent(event));
                break;
            }
            case BeginMaintenance:
            case EndMaintenance:
            case Shutdown:
            case Initialised:
            case OutOfOrder:
            case SecurityAlarm:
            case SaleWakeUp: {
                // The maintenance event types carry the same names as the protocol values.
                final MaintenanceEvent event = new MaintenanceEvent.Builder()
                        .ecrId(header.SaleID)
                        .terminalId(header.POIID)
                        .timestamp(eventNotification.TimeStamp)
                        .type(MaintenanceEventType.valueOf(eventNotification.EventToNotify.name()))
                        .details(eventNotification.EventDetails)
                        .build();
                dispatchEvent(apiListener, event, () -> apiListener.onTerminalMaintenanceEvent(event));
                break;
            }
            case Abort: {
                // Checked before getListener. Without such a listener the abort is only logged and
                // the DEVICE timeout is left running.
                if (!session.hasListenerOfType(InputRequestListener.class)) {
                    logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about aborted input request. "
                            + "No InputRequestListener available", header.POIID, header.SaleID);
                    break;
                }
                // An Abort reaches a listener through the session, not through apiListener.
                final InputRequestListener listener = session.getListener(InputRequestListener.class);
                // The aborted request needs no answer any more, so its MaxInputTime timer is stopped.
                sender.cancelTimeout(ChannelType.DEVICE);
                // The abort data carries only the two IDs from the header.
                final InputRequestAbortedData request = new InputRequestAbortedData.Builder()
                        .ecrId(header.SaleID)
                        .terminalId(header.POIID)
                        .build();
                logger.info("TerminalId: {}, EcrId: {}, Input request aborted: {}", header.POIID, header.SaleID, request);
                // Delivered on a new thread like every other callback here.
                ListenerSupport.notifyOnNewThread(() -> listener.onInputRequestAborted(request));
                break;
            }
            // Values not listed above are logged at warn level and dropped.
            default:
                logger.warn("TerminalId: {}, EcrId: {}, Unhandled event: '{}'",
                        header.POIID, header.SaleID, eventNotification.EventToNotify);
                break;
        }
    }

    /**
     * Events are delivered on a new thread each time, as connection changes are.
     */
    private static void dispatchEvent(VimApiListener apiListener, Object event, Runnable notification) {
        // Logged before the null check, so events that cannot be delivered still appear in the
        // log.
        logger.info("Terminal event: {}", event);
        // A missing apiListener drops the event; the caller has already built it, and nothing is
        // retried.
        if (apiListener == null) {
            logger.error("Unable to notify ECR about event: {}. No apiListener available", event);
            return;
        }
        ListenerSupport.notifyOnNewThread(notification);
    }

    /**
     * The search string and operator ID are copied as they stand. A null AccountStatus list leaves
     * the criteria without statuses, and null entries are added as null.
     */
    private static AccountSearchCriteria toAccountSearchCriteria(
            com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountSearchCriteria protocolCriteria) {
        AccountSearchCriteria.Builder builder = new AccountSearchCriteria.Builder()
                .accountIdSearchString(protocolCriteria.AccountIDSearchString)
                .operatorId(protocolCriteria.OperatorID);
        // AccountStatusType.valueOf throws IllegalArgumentException for a status whose name has no
        // matching constant.
        if (protocolCriteria.AccountStatus != null) {
            for (AccountStatus accountStatus : protocolCriteria.AccountStatus) {
                // The account status types carry the same names as the protocol values.
                builder.addAccountStatus(accountStatus == null ? null : AccountStatusType.valueOf(accountStatus.name()));
            }
        }
        return builder.build();
    }
}
