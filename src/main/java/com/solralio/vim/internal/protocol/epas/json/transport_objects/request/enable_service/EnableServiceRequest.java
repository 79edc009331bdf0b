/*
 * Starts or aborts a transaction through TransactionAction, lists the services to enable, and can
 * add one DisplayOutput to show.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;

public class EnableServiceRequest implements Serializable {
    public TransactionAction TransactionAction;
    public ServicesEnabled[] ServicesEnabled; // One or more of: "CardAcquisition", "Payment", "Loyalty".
    public DisplayOutput DisplayOutput;
}
