/*
 * Reachability of one acquirer host; IsReachableFlag is a boxed Boolean, so it stays null when not
 * set.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.diagnosis;

import java.io.Serializable;

public class HostStatus implements Serializable{

    public String AcquirerID;
    public Boolean IsReachableFlag;
}
