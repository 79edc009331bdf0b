/*
 * Parameters for one input prompt: the command to run, length and decimal limits, timing and
 * validation flags, default text and mask, and the target device. Boxed Boolean and Integer fields
 * stay null when unset, which differs from false or 0.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;

import java.io.Serializable;

public class InputData implements Serializable {
    public InfoQualify InfoQualify;
    public InputCommand InputCommand;
    public Boolean NotifyCardInputFlag;
    public Integer MaxInputTime;
    public Boolean ImmediateResponseFlag;
    /**
     * MinLength and MaxLength bound the entered text, and MaxDecimalLength applies alongside them.
     */
    public Integer MinLength;
    public Integer MaxLength;
    public Integer MaxDecimalLength;
    public Boolean WaitUserValidationFlag;
    public String DefaultInputString;
    public String StringMask;
    public Boolean FromRightToLeftFlag;
    public Device Device;
}
