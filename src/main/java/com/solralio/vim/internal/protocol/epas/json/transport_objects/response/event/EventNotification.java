/*
 * Event report from the terminal, giving the kind of event, when it happened, optional details or
 * rejected message, a maintenance flag, display outputs and extra _vf_EventData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;
import java.util.Date;

public class EventNotification implements Serializable {

    /**
     * java.util.Date is mutable, so every holder of this object shares the same instance.
     */
    public Date TimeStamp;
    public EventToNotify EventToNotify;
    public String EventDetails;
    public String RejectedMessage;
    public Boolean MaintenanceRequiredFlag;
    public DisplayOutput[] DisplayOutput;
    public _vf_EventData _vf_EventData;
}
