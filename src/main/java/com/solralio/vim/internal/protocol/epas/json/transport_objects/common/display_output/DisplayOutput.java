/*
 * Holds one request to show something on a device: response flag, minimum display time, target
 * device, qualifier, the content itself and a signature string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;

import java.io.Serializable;

public class DisplayOutput implements Serializable {

	public Boolean ResponseRequiredFlag;
	public Integer MinimumDisplayTime;
	public Device Device;
	public InfoQualify InfoQualify;
	public OutputContent OutputContent;
	public String OutputSignature;
}
