/*
 * One denomination and its count; both primitive fields read 0 when unset.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import java.io.Serializable;

public class CoinsOrBills implements Serializable {

    public double UnitValue;
    public int Number;
}
