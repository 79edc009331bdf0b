package com.solralio.vim.api.listeners;

import com.solralio.vim.api.events.AccountSearchEvent;
import com.solralio.vim.api.events.BarcodeScanEvent;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.MaintenanceEvent;

/**
 * Vim Api listener interface.
 * Supports callback routines for receiving events.
 */
public interface VimApiListener {
    /**
     * Used for receiving and handling connectionChanged events.
     * This is sent by the POI to the ECR when the connection status has changed. The type of
     * connection change is given in the event.
     * @param event Connection Event
     */
    void onConnectionChangedEvent(ConnectionChangedEvent event);

    /**
     * Used for receiving and handling communicationError events.
     * Shall be sent by the POI to the ECR to notify the ECR of an error in the POI<->ECR
     * communication protocol. The type of error is given in the event.
     * @param event Communication errors Event
     */
    void onCommunicationErrorEvent(CommunicationErrorEvent event);

    /**
     * Used for receiving and handling CardEvents.
     * This is sent by the POI to the ECR when a card event occurs (eg card insertion, card removal).
     * @param event Card Event
     */
    void onCardEvent(CardEvent event);

    /**
     * Used for receiving and handling TerminalMaintenance events.
     * Shall be sent by the POI to the ECR to notify the ECR of a change to the status of the POI.
     * @param event Maintenance Event
     */
    void onTerminalMaintenanceEvent(MaintenanceEvent event);

    /***
     * Used for receiving and handling BarcodeScan events.
     * Shall be sent by the POI to the ECR when the customer scans a barcode.
     * @param event Barcode Scan Event
     */
    void onBarcodeScanEvent(BarcodeScanEvent event);

    /***
     * Used for receiving and handling AccountSearch events.
     * Shall be sent by the POI to the ECR when the customer has initiated an account search.
     * @param event Account Search Event
     */
    void onAccountSearchEvent(AccountSearchEvent event);

}
