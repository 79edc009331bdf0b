/*
 * Status of one cash handling device listed in POIStatus.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import java.io.Serializable;

public class CashHandlingDevice implements Serializable {

    /**
     * Primitive boolean, so it reads false when never set, unlike the boxed Boolean flags in
     * POIStatus.
     */
    public boolean CashHandlingOKFlag;
    public String Currency;
    public CoinsOrBills[] CoinsOrBills;
}
