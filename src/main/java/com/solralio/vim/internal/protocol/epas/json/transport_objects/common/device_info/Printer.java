/*
 * Holds a printer's line length and a merchant-information print flag, both as nullable wrapper
 * types.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

public class Printer implements Serializable {

    public Integer LineLength;
    public Boolean PrintMerchantInformationFlag;
}
