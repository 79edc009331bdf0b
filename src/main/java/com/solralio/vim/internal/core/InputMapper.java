/*
 * Converts the terminal's reply to an input request into API results: on success, the input device
 * and the entered input such as a scanned barcode; on failure, the error and the requested input
 * type. Unknown device values are logged and become null, while an absent or unknown barcode type
 * falls back to BarcodeType.Unknown, so every mapped barcode carries a type. Failure results can
 * also be built from the caller's parameters when there is no reply.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.Barcode;
import com.solralio.vim.api.common.BarcodeType;
import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.Input;
import com.solralio.vim.api.common.InputType;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.results.InputFailureResult;
import com.solralio.vim.api.results.InputResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputMapper {
	private static final Logger log = LoggerFactory.getLogger(InputMapper.class);
	
	private InputMapper() {
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * The header ids are always set. Device and input are each null when InputResult or the inner
	 * field is missing, and only an unexpected device value is logged.
	 */
	public static InputResult toInputResult(MessageHeader header, InputResponse response) {
		InputResult.Builder builder = new InputResult.Builder();
		
		builder.ercId(header.SaleID);
		builder.terminalId(header.POIID);
		
		DeviceType deviceType;
		
		if (response.InputResult != null && response.InputResult.Device != null) {
			switch (response.InputResult.Device) {
			case CashierInput:
				deviceType = DeviceType.CashierInput;
				break;
			case CustomerInput:
				deviceType = DeviceType.CustomerInput;
				break;
			case BarcodeScanner:
				deviceType = DeviceType.BarcodeScanner;
				break;
			default:
				deviceType = null;
				log.error("TerminalId: {}, EcrId: {}, Unknown Device: '{}'", header.POIID, header.SaleID, response.InputResult.Device);
			}
		} else {
			deviceType = null;
		}
			
		builder.device(deviceType);		
		
		Input input;
		
		// Input type and barcode are mapped independently, so an input with no barcode still gets
		// its type, and a barcode under any command other than Barcode gets type null.
		if (response.InputResult != null && response.InputResult.Input != null) {
			input = new Input.Builder().inputType(toInputType(response.InputResult.Input.InputCommand))
					.barcode(toBarcode(response.InputResult.Input.OutputBarcode, header)).build();
		} else {
			input = null;
		}
		
		builder.input(input);
		
		return builder.build();
	}

	/**
	 * Only the Barcode command has an API counterpart; any other command, and null, maps to null
	 * without a log entry.
	 */
	private static InputType toInputType(InputCommand inputCommand) {
		InputType inputType;
		
		if (inputCommand == null) {
			inputType = null;
		} else {
			switch (inputCommand) {
				case Barcode:
					inputType = InputType.Barcode;
					break;
				default:
					inputType = null;
			}
		}
		
		return inputType;
	}

	/**
	 * A null barcode gives null; otherwise the value is copied and the type converted. The header
	 * serves only to tag log lines with the terminal and ECR ids.
	 */
	public static Barcode toBarcode(OutputBarcode outputBarcode, MessageHeader header) {
	BarcodeType barcodeType;
	Barcode barcode;
	
	if (outputBarcode == null) {
		barcode = null;
	} else {
		
		barcodeType = toBarcodeType(outputBarcode.BarcodeType, header);
		barcode = new Barcode.Builder().barcodeType(barcodeType)
										.barcodeValue(outputBarcode.BarcodeValue)
										.build();
	}
	
	return barcode;
	}

	private static BarcodeType toBarcodeType(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.BarcodeType protocolBarcodeType, MessageHeader header) {
	BarcodeType barcodeType;
	
	// A missing type is logged at info level and falls back to Unknown, whereas an unrecognised
	// value in the default branch is logged as an error with the same fallback.
	if (protocolBarcodeType == null) {
		log.info("TerminalId: {}, EcrId: {}, No barcode type received, using default: {}", header.POIID, header.SaleID, BarcodeType.Unknown);
		barcodeType = BarcodeType.Unknown;
	} else {
		switch (protocolBarcodeType) {
		case EAN8:
			barcodeType = BarcodeType.EAN8;
			break;
		case EAN13:
			barcodeType = BarcodeType.EAN13;
			break;
		case UPCA:
			barcodeType = BarcodeType.UPCA;
			break;
		case Code25:
			barcodeType = BarcodeType.Code25;
			break;
		case Code128:
			barcodeType = BarcodeType.Code128;
			break;
		case PDF417:
			barcodeType = BarcodeType.PDF417;
			break;
		default:
			barcodeType = BarcodeType.Unknown;
			log.error("TerminalId: {}, EcrId: {}, Unknown barcode type: '{}'", header.POIID, header.SaleID, protocolBarcodeType);
			break;
		}
	}
	
	return barcodeType;
	}

	/**
	 * Requires response.InputResult, its Response and the request's InputData to be non-null,
	 * since all are read without checks; the input type is taken from the original request, not
	 * from the reply.
	 */
	public static InputFailureResult toInputFailureResult(InputRequest inputRequest, MessageHeader header, 
			InputResponse response) {
		InputFailureResult.Builder builder = new InputFailureResult.Builder();
		
		builder.ecrId(header.SaleID);
		builder.terminalId(header.POIID);
		builder.error(ProtocolMapper.toFailureErrorType(response.InputResult.Response.ErrorCondition, header));
		builder.additionalReason(response.InputResult.Response.AdditionalResponse);
		builder.inputType(toInputType(inputRequest.InputData.InputCommand));
		
		return builder.build();
	}


	/**
	 * Builds a failure without a terminal reply, taking the ECR id and input type from the
	 * caller's parameters.
	 */
	public static InputFailureResult buildInputFailure(InputParameters inputParameters, String terminalId, FailureErrorType errorType, String additionalReason) {
		return new InputFailureResult.Builder()  		
				.ecrId(inputParameters.getEcrId())
				.terminalId(terminalId)
				.inputType(inputParameters.getInputType())
				.error(errorType)
				.additionalReason(additionalReason).build();
	}
}
