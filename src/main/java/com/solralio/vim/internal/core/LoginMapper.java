/*
 * Turns EPAS and Nexo login responses, plus locally built failures, into the API's LoginResult and
 * LoginFailureResult. Both toLoginResult overloads fill the same builder fields from the message
 * header and the POI system data. Each protocol enum goes to a small converter that maps known
 * values one to one and yields null, with an error log, for anything else. Optional parts such as
 * the printer block, proxy software and capability list degrade to 0, null or no entries instead
 * of failing. All methods are static and keep no state besides the logger; the private constructor
 * throws to block instantiation.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TerminalEnvironmentType;
import com.solralio.vim.api.common.TerminalGlobalStatusType;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TerminalEnvironment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.EpasLoginResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.GlobalStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POICapabilities;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login.NexoLoginResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This mapper is responsible to map login messages into its corresponding API specific classes.
 */
public class LoginMapper {

    /**
     * Shared by all converters; each unknown-value log line carries the terminal and ECR ids from
     * the header so it can be tied to a session.
     */
    private static final Logger logger = LoggerFactory.getLogger(LoginMapper.class);

    private LoginMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Expects POISystemData and its POISoftware, POITerminalData and POIStatus to be present; a
     * null in any of them causes a NullPointerException here, while null leaf values are passed on
     * to the builder as they are.
     */
    public static LoginResult toLoginResult(MessageHeader messageHeader, EpasLoginResponse loginResponse) {
        final LoginResult.Builder builder = new LoginResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .timestamp(loginResponse.POISystemData.DateTime)
                .terminalSoftwareManufacturer(loginResponse.POISystemData.POISoftware.ManufacturerID)
                .terminalSoftwareName(loginResponse.POISystemData.POISoftware.ApplicationName)
                .terminalSoftwareVersion(loginResponse.POISystemData.POISoftware.SoftwareVersion)
                .terminalSoftwareCertificationCode(loginResponse.POISystemData.POISoftware.CertificationCode)
                .terminalEnvironment(toTerminalEnvironmentType(loginResponse.POISystemData.POITerminalData.TerminalEnvironment, messageHeader))

                .terminalSerialNumber(loginResponse.POISystemData.POITerminalData.POISerialNumber)
                .terminalPrinterLineLength(getPrinterLineLength(loginResponse.POISystemData.POITerminalData._vf_DeviceInfo))
                .terminalGlobalStatus(toTerminalGlobalStatusType(loginResponse.POISystemData.POIStatus.GlobalStatus, messageHeader))
                .proxySoftwareInformation(toProxySoftwareInformation(loginResponse.POISystemData._vf_POIProxySoftware));
        // Capabilities are added after the chained setters because each one is a separate
        // addTerminalCapabilities call and unknown ones are skipped.
        addTerminalCapabilities(builder, loginResponse.POISystemData.POITerminalData.POICapabilities, messageHeader);
        return builder.build();
    }

    /**
     * Nexo carries POISoftware as an array and only its first entry is read, with
     * ProviderIdentification mapped to the manufacturer; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static LoginResult toLoginResult(MessageHeader messageHeader, NexoLoginResponse loginResponse) {
        final LoginResult.Builder builder = new LoginResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .timestamp(loginResponse.POISystemData.DateTime)
                .terminalSoftwareManufacturer(loginResponse.POISystemData.POISoftware[0].ProviderIdentification)
                .terminalSoftwareName(loginResponse.POISystemData.POISoftware[0].ApplicationName)
                .terminalSoftwareVersion(loginResponse.POISystemData.POISoftware[0].SoftwareVersion)
                .terminalSoftwareCertificationCode(loginResponse.POISystemData.POISoftware[0].CertificationCode)
                .terminalEnvironment(toTerminalEnvironmentType(loginResponse.POISystemData.POITerminalData.TerminalEnvironment, messageHeader))
                .terminalSerialNumber(loginResponse.POISystemData.POITerminalData.POISerialNumber)
                .terminalPrinterLineLength(getPrinterLineLength(loginResponse.POISystemData.POITerminalData._vf_DeviceInfo))
                .terminalGlobalStatus(toTerminalGlobalStatusType(loginResponse.POISystemData.POIStatus.GlobalStatus, messageHeader))
                .proxySoftwareInformation(toProxySoftwareInformation(loginResponse.POISystemData._vf_POIProxySoftware));
        addTerminalCapabilities(builder, loginResponse.POISystemData.POITerminalData.POICapabilities, messageHeader);
        return builder.build();
    }

    /**
     * Both overloads pass the same TerminalEnvironment enum here. Null maps to null silently; a
     * constant outside the three known ones is logged with the header ids and also maps to null,
     * so the result cannot tell the two cases apart.
     */
    private static TerminalEnvironmentType toTerminalEnvironmentType(TerminalEnvironment environment, MessageHeader messageHeader) {
        if (environment == null) {
            return null;
        }
        switch (environment) {
            case Attended:
                return TerminalEnvironmentType.Attended;
            case SemiAttended:
                return TerminalEnvironmentType.SemiAttended;
            case Unattended:
                return TerminalEnvironmentType.Unattended;
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unknown TerminalEnvironment: '{}'",
                        messageHeader.POIID, messageHeader.SaleID, environment);
                return null;
        }
    }

    /**
     * Returns 0 when the device info, its printer or the line length is missing, so callers cannot
     * tell a missing printer from a zero-width one; LineLength is a boxed Integer, hence the null
     * check before unboxing.
     */
    private static int getPrinterLineLength(final _vf_DeviceInfo deviceInfo) {
        int lineLength = 0;
        if (deviceInfo != null && deviceInfo.Printer != null && deviceInfo.Printer.LineLength != null) {
            lineLength = deviceInfo.Printer.LineLength;
        }
        return lineLength;
    }

    /**
     * Same pattern as the environment converter: null and unknown statuses both become null, but
     * only the unknown case is logged.
     */
    private static TerminalGlobalStatusType toTerminalGlobalStatusType(GlobalStatus terminalGlobalStatus, MessageHeader messageHeader) {
        if (terminalGlobalStatus == null) {
            return null;
        }
        switch (terminalGlobalStatus) {
            case OK:
                return TerminalGlobalStatusType.OK;
            case Busy:
                return TerminalGlobalStatusType.Busy;
            case Maintenance:
                return TerminalGlobalStatusType.Maintenance;
            case Unreachable:
                return TerminalGlobalStatusType.Unreachable;
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unknown GlobalStatus: '{}'",
                        messageHeader.POIID, messageHeader.SaleID, terminalGlobalStatus);
                return null;
        }
    }

    /**
     * The proxy entry is kept only when both ApplicationName and SoftwareVersion are set; if
     * either is missing, a warning is logged and the whole entry is dropped. UpdateFlag is a
     * nullable Boolean and null counts as false, e.g. name set, version set and UpdateFlag null
     * give updateFlag false.
     */
    private static ProxySoftwareInformation toProxySoftwareInformation(_vf_POIProxySoftware _vfProxySoftware) {
        if (_vfProxySoftware == null) {
            return null;
        }
        final boolean isValidElement = (_vfProxySoftware.ApplicationName != null && _vfProxySoftware.SoftwareVersion != null);
        if (!isValidElement) {
            logger.warn("Discarding invalid _vf_POIProxySoftware element.");
            return null;
        }
        return new ProxySoftwareInformation.Builder()
                .applicationName(_vfProxySoftware.ApplicationName)
                .softwareVersion(_vfProxySoftware.SoftwareVersion)
                .updateFlag((_vfProxySoftware.UpdateFlag != null && _vfProxySoftware.UpdateFlag)).build();
    }

    /**
     * A null array adds nothing. Each string is converted on its own, so one bad entry such as a
     * misspelt name is dropped while the rest are still added, and addTerminalCapabilities is
     * called once per occurrence of a repeated value.
     */
    private static void addTerminalCapabilities(final LoginResult.Builder builder, final String[] capabilities,
                                                final MessageHeader messageHeader) {
        if (capabilities == null) {
            return;
        }
        for (String capability : capabilities) {
            final TerminalCapabilitiesType terminalCapabilities = toTerminalCapabilityType(capability, messageHeader);
            if (terminalCapabilities != null) {
                builder.addTerminalCapabilities(terminalCapabilities);
            }
        }
    }

    private static TerminalCapabilitiesType toTerminalCapabilityType(String capability, MessageHeader messageHeader) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a POICapabilities
        // constant and NullPointerException for a null string; the catch turns both, and the
        // default branch, into a logged null.
        try {
            final POICapabilities poiCapability = POICapabilities.valueOf(capability);
            switch (poiCapability) {
                case CashierDisplay:
                    return TerminalCapabilitiesType.CashierDisplay;
                case CashierError:
                    return TerminalCapabilitiesType.CashierError;
                case CashierInput:
                    return TerminalCapabilitiesType.CashierInput;
                case CustomerDisplay:
                    return TerminalCapabilitiesType.CustomerDisplay;
                case CustomerError:
                    return TerminalCapabilitiesType.CustomerError;
                case CustomerInput:
                    return TerminalCapabilitiesType.CustomerInput;

                case PrinterReceipt:
                    return TerminalCapabilitiesType.PrinterReceipt;
                case PrinterDocument:
                    return TerminalCapabilitiesType.PrinterDocument;
                case PrinterVoucher:
                    return TerminalCapabilitiesType.PrinterVoucher;

                case MagStripe:
                    return TerminalCapabilitiesType.MagStripe;
                case ICC:
                    return TerminalCapabilitiesType.ICC;
                case EMVContactless:
                    return TerminalCapabilitiesType.EMVContactless;
                case CashHandling:
                    return TerminalCapabilitiesType.CashHandling;

                case BarcodeScan:
                    return TerminalCapabilitiesType.BarcodeScan;
                case ForceOffline:
                    return TerminalCapabilitiesType.ForceOffline;
                case ChipDecisionOverwrite:
                    return TerminalCapabilitiesType.ChipDecisionOverwrite;
                // Reached only by POICapabilities constants with no counterpart above; throwing
                // sends them into the same logging catch as unparsable strings.
                default:
                    throw new IllegalArgumentException("Unknown POICapabilities type");
            }
        } catch (Exception e) {
            logger.error("TerminalId: {}, EcrId: {}, Discarding unknown POICapabilities value: '{}'",
                    messageHeader.POIID, messageHeader.SaleID, capability);
            return null;
        }
    }

    /**
     * Reads only the Response block, which must be non-null. The error type comes from
     * ProtocolMapper, which is also given the header.
     */
    public static LoginFailureResult toLoginFailureResult(MessageHeader messageHeader, EpasLoginResponse loginResponse) {
        return new LoginFailureResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .error(ProtocolMapper.toFailureErrorType(loginResponse.Response.ErrorCondition, messageHeader))
                .additionalReason(loginResponse.Response.AdditionalResponse)
                .build();
    }

    /**
     * Same mapping for Nexo responses; both overloads take the EPAS MessageHeader type.
     */
    public static LoginFailureResult toLoginFailureResult(MessageHeader messageHeader, NexoLoginResponse loginResponse) {
        return new LoginFailureResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .error(ProtocolMapper.toFailureErrorType(loginResponse.Response.ErrorCondition, messageHeader))
                .additionalReason(loginResponse.Response.AdditionalResponse)
                .build();
    }

    /**
     * Builds a failure from local data only, with no response message involved: the ECR id comes
     * from the caller's parameters, and the terminal id, error and message are supplied directly.
     */
    public static LoginFailureResult createLoginFailure(LoginParameters loginParameters, String terminalId,
                                                        FailureErrorType failureErrorType, String message) {
        return new LoginFailureResult.Builder()
                .ecrId(loginParameters.getEcrId())
                .terminalId(terminalId)
                .error(failureErrorType)
                .additionalReason(message)
                .build();
    }
}
