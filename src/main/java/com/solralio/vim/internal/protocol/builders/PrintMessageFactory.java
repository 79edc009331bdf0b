/*
 * Turns a list of API print elements into a terminal print request, in either the Epas or the Nexo
 * envelope. Both public entry points draw one DEVICE_ID sequence number for the header and then
 * run the same chain. buildPrintRequest fixes the document qualifier and response mode,
 * buildOutputContent picks text or barcode output from the first element, and small mapping
 * methods translate API enums into transport enums. Default API values (normal style, single
 * height and width, left alignment) map to null so those transport fields stay unset, and unmapped
 * values are logged and also become null. The class keeps no state beyond its logger.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.api.common.print.AztecCodePrintElement;
import com.solralio.vim.api.common.print.LinearBarcodePrintElement;
import com.solralio.vim.api.common.print.PrintElement;
import com.solralio.vim.api.common.print.QrCodeErrorCorrectionType;
import com.solralio.vim.api.common.print.QrCodePrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;
import com.solralio.vim.api.common.text_formatting.TextAlignment;
import com.solralio.vim.api.common.text_formatting.TextHeight;
import com.solralio.vim.api.common.text_formatting.TextStyle;
import com.solralio.vim.api.common.text_formatting.TextWidth;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Alignment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.BarcodeType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.QRCodeEncodingMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.QRCodeErrorCorrection;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.CharacterHeight;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.CharacterStyle;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.CharacterWidth;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputText;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.ResponseMode;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.sequence.SequenceGenerator;
import com.solralio.vim.internal.sequence.SequenceKey;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintMessageFactory {

	private static final Logger logger = LoggerFactory.getLogger(PrintMessageFactory.class);

	/**
	 * Throwing here keeps the class static-only; even a reflective construction attempt fails.
	 */
	private PrintMessageFactory() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * The payload must be non-empty, because the output format is read from its first element.
	 */
	public static EpasSaleToPOIRequest createEpasPrintRequest(TerminalInformation ti,
	                                                          String ecrId,
	                                                          List<PrintElement> printPayload) {
		EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
		request.MessageHeader = buildHeader(ti, ecrId);
		request.PrintRequest = buildPrintRequest(printPayload);
		return request;
	}

	/**
	 * Builds the same content as the Epas variant in the Nexo envelope; each call consumes its own
	 * sequence number, so building both for one print advances the counter twice.
	 */
	public static NexoSaleToPOIRequest createNexoPrintRequest(TerminalInformation ti,
	                                                          String ecrId,
	                                                          List<PrintElement> printPayload) {
		NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
		request.MessageHeader = buildHeader(ti, ecrId);
		request.PrintRequest = buildPrintRequest(printPayload);
		return request;
	}

	/**
	 * Print requests use SequenceKey.DEVICE_ID, so their numbers run separately from the
	 * reconciliation and status requests, which use SERVICE_ID.
	 */
	private static MessageHeader buildHeader(TerminalInformation ti, String ecrId) {
		// The number is drawn before the body is built, so it is consumed even if the payload
		// later maps to incomplete content.
		String seq = SequenceGenerator.nextSequence(SequenceKey.DEVICE_ID);
		return IntegrationProtocol.createDeviceHeader(ti.getTerminalId(),
			ecrId,
			seq,
			MessageCategory.Print);
	}

	private static PrintRequest buildPrintRequest(List<PrintElement> printPayload) {
		PrintRequest pr = new PrintRequest();
		pr.PrintOutput = new PrintOutput();
		// Every print request goes out as a Document with PrintEnd response mode; the payload
		// cannot change either value.
		pr.PrintOutput.DocumentQualifier = DocumentQualifier.Document;
		pr.PrintOutput.ResponseMode = ResponseMode.PrintEnd;
		pr.PrintOutput.OutputContent = buildOutputContent(printPayload);
		return pr;
	}

	private static OutputContent buildOutputContent(List<PrintElement> printPayload) {
		OutputContent oc = new OutputContent();
		// Only the first element decides the format. Example: [text, text, QR] gives Text and two
		// OutputText entries, because buildOutputTexts stops at the QR element; [QR, text] gives
		// BarCode from the QR alone. An empty list makes get(0) throw IndexOutOfBoundsException.
		// If the first element's type is unknown, the format is null and neither output field is
		// set.
		oc.OutputFormat = toOutputFormat(printPayload.get(0));
		if (oc.OutputFormat == OutputFormat.Text) {
			oc.OutputText = buildOutputTexts(printPayload);
		} else if (oc.OutputFormat == OutputFormat.BarCode) {
			// One barcode per request: any elements after the first are ignored here.
			oc.OutputBarcode = buildOutputBarcode(printPayload.get(0));
		}
		return oc;
	}

	private static OutputText[] buildOutputTexts(List<PrintElement> printPayload) {
		List<OutputText> outputTexts = new ArrayList<>();
		for (PrintElement pe : printPayload) {
			if (pe instanceof TextPrintElement) {
				TextPrintElement textPrintElement = (TextPrintElement) pe;
				outputTexts.add(buildOutputText(textPrintElement));
			} else {
				logger.error("Trying to add print element of type '{}' to OutputText",
					pe.getClass().getSimpleName());
				// Stops at the first non-text element instead of skipping it, so any text after it
				// is dropped too, while earlier entries are kept.
				break;
			}
		}
		return outputTexts.toArray(new OutputText[0]);
	}

	private static OutputText buildOutputText(TextPrintElement pe) {
		OutputText ot = new OutputText();
		ot.Text = pe.getText();
		ot.CharacterStyle = toCharacterStyle(pe.getTextStyle());
		ot.CharacterHeight = toCharacterHeight(pe.getTextHeight());
		ot.CharacterWidth = toCharacterWidth(pe.getTextWidth());
		ot.Alignment = toAlignment(pe.getTextAlignment());

		boolean endOfLineFlag = pe.getEndOfLineFlag();
		// EndOfLineFlag is written only when false; a true flag leaves the field null rather than
		// TRUE.
		if (!endOfLineFlag) {
			ot.EndOfLineFlag = Boolean.FALSE;
		}

		return ot;
	}

	/**
	 * Null and Normal both give null, leaving CharacterStyle unset, and only Bold produces a
	 * value; height, width and alignment below follow the same pattern.
	 */
	private static CharacterStyle toCharacterStyle(TextStyle textStyle) {
		if (textStyle == null) {
			return null;
		}
		switch (textStyle) {
		case Normal:
			return null;
		case Bold:
			return CharacterStyle.Bold;
		// Reached only by TextStyle constants without a case here; they are logged and dropped
		// rather than failing the whole request.
		default:
			logger.warn("Discarding unknown TextStyle: {}", textStyle);
			return null;
		}
	}

	private static CharacterHeight toCharacterHeight(TextHeight textHeight) {
		if (textHeight == null) {
			return null;
		}
		switch (textHeight) {
		case SingleHeight:
			return null;
		case DoubleHeight:
			return CharacterHeight.DoubleHeight;
		default:
			logger.warn("Discarding unknown TextHeight: {}", textHeight);
			return null;
		}
	}

	private static CharacterWidth toCharacterWidth(TextWidth textWidth) {
		if (textWidth == null) {
			return null;
		}
		switch (textWidth) {
		case SingleWidth:
			return null;
		case DoubleWidth:
			return CharacterWidth.DoubleWidth;
		default:
			logger.warn("Discarding unknown TextWidth: {}", textWidth);
			return null;
		}
	}

	/**
	 * Left is the unset default; Centered maps to the transport constant spelled Centred.
	 */
	private static Alignment toAlignment(TextAlignment textAlignment) {
		if (textAlignment == null) {
			return null;
		}
		switch (textAlignment) {
		case Left:
			return null;
		case Right:
			return Alignment.Right;
		case Centered:
			return Alignment.Centred;
		default:
			logger.warn("Discarding unknown TextAlignment: {}", textAlignment);
			return null;
		}
	}

	/**
	 * Returns null after logging for an element of a type not listed. toOutputFormat and this
	 * method must list the same three barcode types, or a BarCode format could arrive here with no
	 * matching branch.
	 */
	private static OutputBarcode buildOutputBarcode(PrintElement pe) {
		OutputBarcode barcode = null;
		if (pe instanceof LinearBarcodePrintElement) {
			barcode = buildLinearBarcode((LinearBarcodePrintElement) pe);
		} else if (pe instanceof QrCodePrintElement) {
			barcode = buildQrCodeBarcode((QrCodePrintElement) pe);
		} else if (pe instanceof AztecCodePrintElement) {
			barcode = buildAztecBarcode((AztecCodePrintElement) pe);
		} else {
			logger.error("Unhandled barcode print element: {}",
				pe.getClass().getSimpleName());
		}
		return barcode;
	}

	private static OutputBarcode buildLinearBarcode(LinearBarcodePrintElement pe) {
		OutputBarcode b = new OutputBarcode();
		b.BarcodeType = toBarcodeType(pe.getType());
		b.BarcodeValue = pe.getValue();
		// Height and width are copied unchanged into the _vf_ fields, with no range check here.
		b._vf_BarcodeHeight = pe.getHeight();
		b._vf_BarcodeWidth = pe.getWidth();
		return b;
	}

	private static BarcodeType toBarcodeType(com.solralio.vim.api.common.BarcodeType type) {
		// A null type makes this switch throw NullPointerException; a type without a case is
		// logged and leaves BarcodeType null.
		switch (type) {
			case EAN8:
				return BarcodeType.EAN8;
			case EAN13:
				return BarcodeType.EAN13;
			case UPCA:
				return BarcodeType.UPCA;
			case UPCE:
				return BarcodeType.UPCE;
			case Code25:
				return BarcodeType.Code25;
			case Code128:
				return BarcodeType.Code128;
			case PDF417:
				return BarcodeType.PDF417;
			default:
				logger.error("Unhandled barcode type: {}", type);
				return null;
		}
	}

	/**
	 * The encoding mode is Alphanumeric only when the value fits that character set; otherwise it
	 * is left unset.
	 */
	private static OutputBarcode buildQrCodeBarcode(QrCodePrintElement pe) {
		OutputBarcode b = new OutputBarcode();
		b.BarcodeType = BarcodeType.QRCode;
		b.BarcodeValue = pe.getValue();
		b.QRCodeEncodingMode = isQrAlphanumeric(pe.getValue()) ? QRCodeEncodingMode.Alphanumeric : null;
		b.QRCodeErrorCorrection = toQrErrorCorrection(pe.getErrorCorrection());
		b._vf_BarcodeHeight = pe.getHeight();
		b._vf_BarcodeWidth = pe.getWidth();
		return b;
	}

	private static boolean isQrAlphanumeric(String value) {
		// A null value counts as alphanumeric, and so does an empty string, since the pattern
		// allows zero characters. Example: "ABC-123 $5" matches and gets Alphanumeric, while "abc"
		// fails on the lowercase letters, so the mode stays null.
		return value == null || value.matches("[0-9A-Z $%*+\\-./:]*");
	}

	private static QRCodeErrorCorrection toQrErrorCorrection(QrCodeErrorCorrectionType type) {
		// Maps the four levels onto the QR levels L, M, Q and H; a null type throws
		// NullPointerException from the switch.
		switch (type) {
			case Low:
				return QRCodeErrorCorrection.L;
			case Medium:
				return QRCodeErrorCorrection.M;
			case Quartile:
				return QRCodeErrorCorrection.Q;
			case High:
				return QRCodeErrorCorrection.H;
			default:
				logger.error("Unknown QR code error correction type: {}", type);
				return null;
		}
	}

	private static OutputBarcode buildAztecBarcode(AztecCodePrintElement pe) {
		OutputBarcode b = new OutputBarcode();
		b.BarcodeType = BarcodeType.Aztec;
		b.BarcodeValue = pe.getValue();
		b._vf_BarcodeHeight = pe.getHeight();
		b._vf_BarcodeWidth = pe.getWidth();
		return b;
	}

	/**
	 * Must recognise the same element types that buildOutputTexts and buildOutputBarcode handle.
	 * An unknown type is logged and yields null, and a null element fails at getClass with
	 * NullPointerException.
	 */
	private static OutputFormat toOutputFormat(PrintElement pe) {
		if (pe instanceof TextPrintElement) {
			return OutputFormat.Text;
		} else if (pe instanceof LinearBarcodePrintElement ||
			pe instanceof QrCodePrintElement ||
			pe instanceof AztecCodePrintElement) {
			return OutputFormat.BarCode;
		}

		logger.error("Unknown print element: {}", pe.getClass().getSimpleName());
		return null;
	}

}
