/*
 * Describes a barcode to output: type, value, QR encoding mode and error correction level, plus
 * Integer height and width that may be left null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode;

import java.io.Serializable;

public class OutputBarcode implements Serializable {

    public BarcodeType BarcodeType;
    public String BarcodeValue;
    public QRCodeEncodingMode QRCodeEncodingMode;
    public QRCodeErrorCorrection QRCodeErrorCorrection;
    public Integer _vf_BarcodeHeight;
    public Integer _vf_BarcodeWidth;
}
