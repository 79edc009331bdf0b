/*
 * Health snapshot of the terminal, used by both login and diagnosis replies; the flags are boxed
 * Booleans, so each one stays null when not set.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import java.io.Serializable;

public class POIStatus implements Serializable{


    public GlobalStatus GlobalStatus;
    public Boolean SecurityOKFlag;
    public Boolean PEDOKFlag;
    public Boolean CardReaderOKFlag;
    public Boolean PrinterOKFlag;
    public Boolean CommunicationOKFlag;
    public CashHandlingDevice[] CashHandlingDevice;
    public Boolean FraudPreventionFlag;
}
