/*
 * Checks SignatureMapper in both directions between the API Signature and the transport
 * _vf_Signature. Image bytes travel as Base64 text, and area and point coordinates travel as
 * lowercase hex strings without a prefix. The type is SignaturePoints only when points and an area
 * are both present; otherwise it is SignatureImage with no RawSignature. The reverse direction
 * reads from a _vf_OutputSignature and must restore the bytes, format, area and points.
 */
package com.solralio.vim.internal.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solralio.vim.api.common.signature_capture.ImageFormatType;
import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.common.signature_capture.SignatureArea;
import com.solralio.vim.api.common.signature_capture.SignaturePt;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output._vf_OutputSignature;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.SignatureType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature._vf_Signature;

import org.junit.Test;

public class SignatureMapperTest {

    @Test
    public void apiSignatureBecomesTransportSignatureAndBack() {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xFF};
        Signature signature = new Signature.Builder()
                .imageFormat(ImageFormatType.PNG)
                .imageData(image)
                .area(new SignatureArea(640, 26))
                .points(new SignaturePt[] {new SignaturePt(10, 255), new SignaturePt(16, 0)})
                .verified(true)
                .build();

        _vf_Signature transport = SignatureMapper.toSignature(signature);

        assertEquals(SignatureType.SignaturePoints, transport.SignatureType);
        assertEquals("Png", transport.SignatureImage.ImageFormat);
        assertEquals("iVBORwD/", transport.SignatureImage.ImageData);
        // 640 is 0x280 and 26 is 0x1a; points follow the same rule, so 10 becomes "a" and 255
        // becomes "ff".
        assertEquals("280", transport.RawSignature.AreaSize.X);
        assertEquals("1a", transport.RawSignature.AreaSize.Y);
        assertEquals("a", transport.RawSignature.SignaturePoint[0].X);
        assertEquals("ff", transport.RawSignature.SignaturePoint[0].Y);
        assertEquals(Boolean.TRUE, transport.SignatureVerified);

        // The reverse mapping takes a _vf_OutputSignature, so the transport signature is wrapped
        // in one first.
        _vf_OutputSignature output = new _vf_OutputSignature();
        output._vf_Signature = transport;
        Signature back = SignatureMapper.toSignature(output);

        assertEquals(ImageFormatType.PNG, back.getImageFormat());
        // The image bytes must come back unchanged from their Base64 form.
        assertArrayEquals(image, back.getImageData());
        assertEquals(640, back.getArea().getX());
        assertEquals(26, back.getArea().getY());
        assertEquals(2, back.getPoints().length);
        assertEquals(16, back.getPoints()[1].getX());
        assertEquals(255, back.getPoints()[0].getY());
    }

    @Test
    public void imageOnlySignatureHasNoRawPart() {
        Signature signature = new Signature.Builder().imageFormat(ImageFormatType.PNG).imageData(new byte[] {1, 2, 3}).build();

        _vf_Signature transport = SignatureMapper.toSignature(signature);

        assertEquals(SignatureType.SignatureImage, transport.SignatureType);
        // The bytes 1, 2, 3 are AQID in Base64.
        assertEquals("AQID", transport.SignatureImage.ImageData);
        assertNull(transport.RawSignature);
    }

    @Test
    public void pointsWithoutAreaAreSentAsImageSignature() {
        // Points are given but no area, so no raw signature can be built and only the image is
        // sent.
        Signature signature = new Signature.Builder().imageFormat(ImageFormatType.PNG).imageData(new byte[] {1, 2, 3})
                .points(new SignaturePt[] {new SignaturePt(1, 2)}).build();

        _vf_Signature transport = SignatureMapper.toSignature(signature);

        assertEquals(SignatureType.SignatureImage, transport.SignatureType);
        assertNull(transport.RawSignature);
    }
}
