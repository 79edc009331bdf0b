/*
 * One input captured at the terminal, holding the InputCommand, which is the request-side type
 * reused here, and the answer fields: a confirmation flag, function key, text, digits, menu entry
 * number, _vf_Signature or barcode.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature._vf_Signature;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;

import java.io.Serializable;

public class Input implements Serializable {

    public InputCommand InputCommand;
    public Boolean ConfirmedFlag;
    public String FunctionKey;
    public String TextInput;
    public String DigitInput;
    /**
     * Boxed Integer, so an absent menu choice stays null rather than reading as 0.
     */
    public Integer MenuEntryNumber;
    public _vf_Signature _vf_Signature;
    public OutputBarcode OutputBarcode;
}
