/*
 * Carries a signature image as a format string plus an image data string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class SignatureImage implements Serializable {

    public String ImageFormat;

    public String ImageData;
}
