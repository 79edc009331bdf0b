/*
 * Records Bluetooth support as a Boolean wrapper, so it may also be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

public class CommunicationSupport implements Serializable {

    public Boolean BluetoothSupport;
}
