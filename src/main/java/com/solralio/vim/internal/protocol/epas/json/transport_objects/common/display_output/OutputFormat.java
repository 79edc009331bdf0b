package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

/**
 * Identifies the format type used in the OutputContent.
 * Possible values:
 * -MessageRef	Reference to a pre-defined message.
 * -Text          The message is provided as plain text.
 * -XHTML         The message is provided as XHTML.
 * -BarCode       Display a barcode  (e.g. PDF417 or QR code) on the screen.
 * -Signature     Display a signature on the device.
 * -ImageRef      Reference to an image to be displayed.
 */
public enum OutputFormat {
    /**
     * The order and names must stay as they are. Each name is the JSON value, and each one picks
     * which OutputContent field holds the content.
     */
    MessageRef,
    Text,
    XHTML,
    BarCode,
    Signature,
    ImageRef,

}
