/*
 * Converts signatures in both directions between the API Signature and the transport form. Image
 * bytes travel as Base64 text and the format as a case-insensitive PNG string. Area and point
 * coordinates travel as hex strings, handled by toHex and parseHex. From the transport, each part
 * is optional and a missing part becomes null; toward the transport, the raw section and the
 * SignaturePoints type need both points and area. All methods are static and keep no state.
 */
package com.solralio.vim.internal.convert;

import com.solralio.vim.api.common.signature_capture.ImageFormatType;
import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.common.signature_capture.SignatureArea;
import com.solralio.vim.api.common.signature_capture.SignaturePt;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output._vf_OutputSignature;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.AreaSize;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.RawSignature;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.SignatureImage;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.SignaturePoint;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.SignatureType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature._vf_Signature;

import java.util.Arrays;
import java.util.Base64;

/**
 * Converts signatures between the API form and the transport form.
 */
public class SignatureMapper {

	//
	// Static Methods
	//
	
	public static Signature toSignature(final _vf_OutputSignature signature) {
		// With no inner signature there is nothing to convert, so the result is null rather than
		// an empty Signature.
		if(signature == null || signature._vf_Signature == null) {
			return null;
		}
		
		// Each part is filled only if its transport fields exist. Any format other than "PNG" in
		// any case maps to a null format. Coordinates are hex strings, so malformed text throws
		// NumberFormatException.
		return new Signature.Builder()
			.imageData(
				signature._vf_Signature.SignatureImage != null
					&& signature._vf_Signature.SignatureImage.ImageData != null
					? Base64.getDecoder().decode(signature._vf_Signature.SignatureImage.ImageData)
					: null
			)
			.imageFormat(
				signature._vf_Signature.SignatureImage != null
					&& signature._vf_Signature.SignatureImage.ImageFormat != null
					? signature._vf_Signature.SignatureImage.ImageFormat.equalsIgnoreCase("PNG")
						? ImageFormatType.PNG
						: null
					: null
			)
			.area(
				(signature._vf_Signature.RawSignature != null
					 && signature._vf_Signature.RawSignature.AreaSize != null)
					? new SignatureArea(
						parseHex(signature._vf_Signature.RawSignature.AreaSize.X),
						parseHex(signature._vf_Signature.RawSignature.AreaSize.Y)
				)
					: null
			)
			.points(
				(signature._vf_Signature.RawSignature != null
					 && signature._vf_Signature.RawSignature.SignaturePoint != null)
					? Arrays.stream(signature._vf_Signature.RawSignature.SignaturePoint)
						.map(
							pt -> new SignaturePt(
								parseHex(pt.X),
								parseHex(pt.Y)
							)
						)
						.toArray(SignaturePt[]::new)
					: null
			)
			.build();
	}
	
	/**
	 * Always emits an image section, possibly all null; the raw section needs both points and
	 * area.
	 */
	public static _vf_Signature toSignature(final Signature signature) {
		// Null in gives null out.
		if(signature == null) {
			return null;
		}
		
		final _vf_Signature transportSignature = new _vf_Signature();
		// Points with an area take precedence over an image when choosing the type.
		transportSignature.SignatureType
			= (signature.getPoints() != null && signature.getArea() != null)
				? SignatureType.SignaturePoints
				: SignatureType.SignatureImage;
		
		/* Set the Image Signature */
		
		final SignatureImage signatureImage = new SignatureImage();
		// Sent as "Png"; the reverse mapping compares ignoring case, so it reads back as PNG.
		signatureImage.ImageFormat
			= signature.getImageFormat() == ImageFormatType.PNG
				? "Png"
				: null;
		// Standard Base64 with padding, which the decoder of the reverse mapping reads back; an
		// empty array gives an empty string, not null.
		signatureImage.ImageData
			= signature.getImageData() == null
				? null
				: Base64.getEncoder().encodeToString(signature.getImageData());
		
		/* Set the Raw Signature */
		
		final RawSignature rawSignature;
		// Points without an area, or an area without points, are dropped, leaving only the image
		// section with type SignatureImage.
		if(signature.getPoints() != null && signature.getArea() != null) {
			rawSignature = new RawSignature();
			// Never true here, since the outer check already requires an area.
			if(signature.getArea() == null) {
				rawSignature.AreaSize = null;
			} else {
				final AreaSize areaSize = new AreaSize();
				// An area of 320 by 100 is sent as "140" and "64".
				areaSize.X = toHex(signature.getArea().getX());
				areaSize.Y = toHex(signature.getArea().getY());
				rawSignature.AreaSize = areaSize;
			}
			// Point order is kept; a point (10, 255) is sent as "a" and "ff".
			rawSignature.SignaturePoint
				= signature.getPoints() == null
					? null
					: Arrays.stream(signature.getPoints())
						.map(pt -> {
							final SignaturePoint point = new SignaturePoint();
							point.X = toHex(pt.getX());
							point.Y = toHex(pt.getY());
							return point;
						}).toArray(SignaturePoint[]::new);
		} else {
			rawSignature = null;
		}

		transportSignature.SignatureImage = signatureImage;
		transportSignature.RawSignature = rawSignature;
		// The verified flag is carried only in this direction; the reverse mapping sets no
		// verified value.
		transportSignature.SignatureVerified = signature.isVerified();
		
		return transportSignature;
	}
	
	/**
	 * Negative values are sent by magnitude, e.g. -26 gives "1a". Integer.MAX_VALUE is capped at
	 * "FFFF". Math.abs(Integer.MIN_VALUE) stays negative, giving "80000000".
	 */
	private static String toHex(final int value) {
		// toHexString gives lower-case digits without padding, and parseHex reads either case, so
		// values from 0 to Integer.MAX_VALUE - 1 come back unchanged while negatives come back
		// positive.
		final int trueValue = Math.abs(value);
		return trueValue == Integer.MAX_VALUE ? "FFFF" : Integer.toHexString(trueValue);
	}
	
	/**
	 * A null string also throws NumberFormatException, and a leading sign is accepted, so "-1a"
	 * gives -26.
	 */
	private static int parseHex(final String text) {
		// Hex text beyond int range, such as "80000000", throws rather than wrapping.
		return Integer.valueOf(text, 16);
	}

}
