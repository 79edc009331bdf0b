/*
 * Builds the login message that opens a session with a payment terminal, in one of three wire
 * formats (EPAS, Nexo or GPA), from the SDK configuration, collected host system data, terminal
 * details and the caller's login parameters. Each public entry point builds a message header with
 * a fresh service ID and the Login category. It then overwrites the header's protocol version and
 * attaches a login body. The private helpers fill that body section by section, returning null for
 * any section whose source data is absent. The class holds no mutable state, only a static logger
 * and fixed constants, so calls are independent of one another.
 */
package com.solralio.vim.internal.protocol.login;

import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.credentials.Credentials;
import com.solralio.vim.api.common.credentials.UserPassCredentials;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.id.IdGenerator;
import com.solralio.vim.internal.id.IdType;
import com.solralio.vim.internal.util.ByteUtil;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleCapabilities;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleTerminalData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TerminalEnvironment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials.CredentialsType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials.PlaintextUserPass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials._vf_Credentials;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.CommunicationSupport;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.DeviceOS;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.Memory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.Printer;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.ScreenResolution;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasLoginRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasSaleSoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login._vf_VIM;
import com.solralio.vim.internal.protocol.gpa.json.transport_objects.request.GpaSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoLoginRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoSaleSoftware;
import com.solralio.vim.internal.system_information_collector.SystemInformation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper; every method reads its inputs and returns newly created transport objects,
 * so concurrent calls share nothing but the logger.
 */
public class SaleToPoiRequestBuilder {
    private static final Logger logger = LoggerFactory.getLogger(SaleToPoiRequestBuilder.class);

    /**
     * Header version sent by the Nexo and GPA builders; the EPAS builder uses the version reported
     * by the terminal instead.
     */
    private static final String NEXO_PROTOCOL_VERSION = "3.1";
    /**
     * Type and version strings reported in the login body's VIM block, identifying this SDK to the
     * terminal.
     */
    private static final String VIM_TYPE = "vim-java";
    private static final String VIM_VERSION = "1.1.5";

    /**
     * Throwing here, rather than only keeping the constructor private, also stops instantiation
     * through reflection.
     */
    private SaleToPoiRequestBuilder() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds EPAS login request
     */
    public static EpasSaleToPOIRequest buildEpasSaleRequest(final VimConfig vimConfig, final SystemInformation systemInformation,
                                                            final TerminalInformation terminalInformation, final LoginParameters loginParameters) {
        final var result = new EpasSaleToPOIRequest();
        result.MessageHeader = buildMessageHeader(terminalInformation, loginParameters);
        // The header helper leaves the version to the caller; here it must be assigned after the
        // header exists, and EPAS takes it from the terminal rather than a constant.
        result.MessageHeader.ProtocolVersion = terminalInformation.getProtocolVersion();
        result.LoginRequest = buildEpasLoginRequest(vimConfig, systemInformation, terminalInformation, loginParameters);
        return result;
    }

    /**
     * Builds NEXO login request
     */
    public static NexoSaleToPOIRequest buildNexoSaleRequest(final VimConfig vimConfig, final SystemInformation systemInformation,
                                                            final TerminalInformation terminalInformation, final LoginParameters loginParameters) {
        final var result = new NexoSaleToPOIRequest();
        result.MessageHeader = buildMessageHeader(terminalInformation, loginParameters);
        result.MessageHeader.ProtocolVersion = NEXO_PROTOCOL_VERSION;
        result.LoginRequest = buildNexoLoginRequest(vimConfig, systemInformation, terminalInformation, loginParameters);
        return result;
    }

    /**
     * Builds GPA login request
     */
    public static GpaSaleToPOIRequest buildGpaSaleRequest(final VimConfig vimConfig, final SystemInformation systemInformation,
                                                          final TerminalInformation terminalInformation, final LoginParameters loginParameters) {
        final var result = new GpaSaleToPOIRequest();
        result.MessageHeader = buildMessageHeader(terminalInformation, loginParameters);
        // GPA shares the Nexo version and the Nexo login body; only the outer request type differs
        // from the Nexo builder.
        result.MessageHeader.ProtocolVersion = NEXO_PROTOCOL_VERSION;
        result.LoginRequest = buildNexoLoginRequest(vimConfig, systemInformation, terminalInformation, loginParameters);
        return result;
    }

    /**
     * Called once per request, so each login message carries its own newly generated service ID,
     * which is independent of the terminal and ECR IDs passed alongside.
     */
    private static MessageHeader buildMessageHeader(final TerminalInformation terminalInformation, final LoginParameters loginParameters) {
        final String serviceId;
        serviceId = IdGenerator.generate(IdType.SERVICE_ID);
        return ByteUtil.createMessageHeader(terminalInformation.getTerminalId(), loginParameters.getEcrId(),
                serviceId, MessageCategory.Login);
    }

    /**
     * Differs from the Nexo body only in the sale-software shape: EPAS sends a single object with
     * a ManufacturerID field.
     */
    private static EpasLoginRequest buildEpasLoginRequest(final VimConfig vimConfig, final SystemInformation systemInformation,
                                                          final TerminalInformation terminalInformation, final LoginParameters loginParameters) {
        final var loginRequest = new EpasLoginRequest();
        // Stamped with the local clock at build time, not at send time.
        loginRequest.DateTime = new Date();
        loginRequest.SaleSoftware = buildEpasSaleSoftware(loginParameters);
        loginRequest.OperatorLanguage = buildOperatorLanguage(loginParameters);
        loginRequest.POISerialNumber = terminalInformation.getSerialNumber();
        loginRequest.SaleTerminalData = buildSaleTerminalData(systemInformation, loginParameters);
        loginRequest._vf_VIM = buildVim(vimConfig);
        loginRequest._vf_POIProxySoftware = buildProxySoftware(loginParameters.getProxySoftwareInformation());
        // Null when no gateway credentials were given or their type is unrecognised; see the
        // credential helpers below.
        loginRequest._vf_GatewayLoginCredentials = buildCredentials(loginParameters.getGatewayLoginCredentials());

        return loginRequest;
    }

    /**
     * Used for both Nexo and GPA requests; everything except the sale-software array matches the
     * EPAS body.
     */
    private static NexoLoginRequest buildNexoLoginRequest(final VimConfig vimConfig, final SystemInformation systemInformation,
                                                          final TerminalInformation terminalInformation, final LoginParameters loginParameters) {
        final var loginRequest = new NexoLoginRequest();
        loginRequest.DateTime = new Date();
        loginRequest.SaleSoftware = buildSaleSoftware(loginParameters);
        loginRequest.OperatorLanguage = buildOperatorLanguage(loginParameters);
        loginRequest.POISerialNumber = terminalInformation.getSerialNumber();
        loginRequest.SaleTerminalData = buildSaleTerminalData(systemInformation, loginParameters);
        loginRequest._vf_VIM = buildVim(vimConfig);
        loginRequest._vf_POIProxySoftware = buildProxySoftware(loginParameters.getProxySoftwareInformation());
        loginRequest._vf_GatewayLoginCredentials = buildCredentials(loginParameters.getGatewayLoginCredentials());

        return loginRequest;
    }

    /**
     * Nexo expects an array, so the single software description is wrapped in a one-element array;
     * the manufacturer goes into ProviderIdentification rather than ManufacturerID.
     */
    private static NexoSaleSoftware[] buildSaleSoftware(final LoginParameters loginParameters) {
        NexoSaleSoftware[] software = new NexoSaleSoftware[1];
        software[0] = new NexoSaleSoftware();
        software[0].ProviderIdentification = loginParameters.getSoftwareManufacturer();
        software[0].ApplicationName = loginParameters.getSoftwareName();
        software[0].SoftwareVersion = loginParameters.getSoftwareVersion();
        software[0].CertificationCode = loginParameters.getSoftwareCertification();
        return software;
    }

    private static EpasSaleSoftware buildEpasSaleSoftware(final LoginParameters loginParameters) {
        final var software = new EpasSaleSoftware();
        software.ManufacturerID = loginParameters.getSoftwareManufacturer();
        software.ApplicationName = loginParameters.getSoftwareName();
        software.SoftwareVersion = loginParameters.getSoftwareVersion();
        software.CertificationCode = loginParameters.getSoftwareCertification();
        return software;
    }

    /**
     * The VIM block is built from constants plus logging settings, so its contents change with the
     * configuration only through the logger section.
     */
    private static _vf_VIM buildVim(final VimConfig vimConfig) {
        final var vim = new _vf_VIM();
        vim.VimType = VIM_TYPE;
        vim.VimVersion = VIM_VERSION;
        vim.VimConfig = buildVimConfig(vimConfig);
        return vim;
    }

    private static com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.VimConfig buildVimConfig(
            final VimConfig vimConfig) {
        final var config = new com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.VimConfig();
        config.Logger = buildLogger(vimConfig);
        return config;
    }

    private static com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.Logger buildLogger(final VimConfig vimConfig) {
        final var config = new com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.Logger();
        // A null configuration yields empty strings for level and location rather than omitting
        // the logger section.
        config.LogLevel = vimConfig != null ? vimConfig.getLogLevel().name() : "";
        config.LogLocation = vimConfig != null ? vimConfig.getLogLocation() : "";
        // Records the runtime class name of the SLF4J logger, which reveals which logging backend
        // is bound, not a configured value.
        config.LogFramework = logger.getClass().toString();
        return config;
    }

    /**
     * Proxy information is optional; null input gives a null section.
     */
    private static _vf_POIProxySoftware buildProxySoftware(final ProxySoftwareInformation info) {
        if (info == null) {
            return null;
        }

        final var result = new _vf_POIProxySoftware();
        result.ApplicationName = info.getApplicationName();
        result.SoftwareVersion = info.getSoftwareVersion();
        return result;
    }

    /**
     * Null input gives null; only the username/password kind is mapped, and any other
     * implementation also gives null after an error is logged, so login proceeds without gateway
     * credentials.
     */
    private static _vf_Credentials buildCredentials(final Credentials credentials) {
        if (credentials == null) {
            return null;
        }

        if (credentials instanceof UserPassCredentials) {
            return buildUserPassCredentials((UserPassCredentials)credentials);
        } else {
            // Only the type is logged so that credential contents never reach the log
            logger.error("Unknown credentials type: {}", credentials.getClass().getName());
            return null;
        }
    }

    private static _vf_Credentials buildUserPassCredentials(final UserPassCredentials userPassCredentials) {
        final var result = new _vf_Credentials();
        // The type tag and the PlaintextUserPass payload are set together so the receiver knows
        // which credential field to read.
        result.CredentialsType = CredentialsType.PlaintextUserPass;
        result.PlaintextUserPass = new PlaintextUserPass();
        result.PlaintextUserPass.UserID = userPassCredentials.getUserId();
        result.PlaintextUserPass.PlaintextPassword = userPassCredentials.getPassword();
        return result;
    }


    /**
     * Sends the ECR language as its ISO 639-1 two-letter code.
     */
    private static String buildOperatorLanguage(final LoginParameters loginParameters) {
        final String operatorLanguage = loginParameters.getEcrLanguage().getISO639_1_Language();
        return operatorLanguage;
    }

    /**
     * An empty list gives null rather than a zero-length array, so the capabilities field is left
     * unset instead of sent empty.
     */
    private static SaleCapabilities[] buildSaleCapabilities(final List<EcrCapabilitiesType> capabilities) {
        if (capabilities.isEmpty()) {
            return null;
        }

        // The output keeps the input's length and order; an unmapped value becomes a null element
        // rather than being dropped. For example [CashierStatus, TerminalReplication] becomes
        // [CashierStatus, POIReplication].
        final SaleCapabilities[] result = new SaleCapabilities[capabilities.size()];
        int i = 0;
        for (final EcrCapabilitiesType capability : capabilities) {
            result[i++] = mapSaleCapability(capability);
        }
        return result;
    }

    /**
     * Translates SDK capability names to protocol names one for one; the only renamed case is
     * TerminalReplication, which the protocol calls POIReplication.
     */
    private static SaleCapabilities mapSaleCapability(final EcrCapabilitiesType capability) {
        switch (capability) {
            case CashierStatus:
                return SaleCapabilities.CashierStatus;
            case CashierError:
                return SaleCapabilities.CashierError;
            case CashierDisplay:
                return SaleCapabilities.CashierDisplay;
            case TerminalReplication:
                return SaleCapabilities.POIReplication;
            case CashierInput:
                return SaleCapabilities.CashierInput;
            case CustomerDisplay:
                return SaleCapabilities.CustomerDisplay;
            case CustomerError:
                return SaleCapabilities.CustomerError;
            case CustomerInput:
                return SaleCapabilities.CustomerInput;
            case PrinterReceipt:
                return SaleCapabilities.PrinterReceipt;
            case PrinterDocument:
                return SaleCapabilities.PrinterDocument;
            case SignatureCapture:
                return SaleCapabilities.SignatureCapture;
            case SignatureVerification:
                return SaleCapabilities.SignatureVerification;
            // Reached only for enum values not listed above; the null return is what
            // buildSaleCapabilities stores in that slot.
            default:
                logger.error("Unknown sale capability: '{}'", capability);
                return null;
        }
    }

    private static SaleTerminalData buildSaleTerminalData(final SystemInformation systemInformation, final LoginParameters loginParameters) {
        final var terminalData = new SaleTerminalData();
        // The terminal environment is fixed as Attended for every login, whatever the parameters
        // say.
        terminalData.TerminalEnvironment = TerminalEnvironment.Attended;
        terminalData.SaleCapabilities = buildSaleCapabilities(loginParameters.getEcrCapabilities());
        terminalData._vf_DeviceInfo = buildDeviceInfo(systemInformation, loginParameters);
        terminalData._vf_SaleTerminalSerialNumber = loginParameters.getEcrSerial();
        return terminalData;
    }

    /**
     * Without system information the whole device-info section is null, including the printer
     * part, even though the printer comes from login parameters alone.
     */
    private static _vf_DeviceInfo buildDeviceInfo(final SystemInformation systemInformation, final LoginParameters loginParameters) {
        _vf_DeviceInfo result = null;
        if (systemInformation != null) {
            result = new _vf_DeviceInfo();
            result.DeviceManufacturer = systemInformation.getDeviceManufacturer();
            result.DeviceModel = systemInformation.getDeviceModel();
            result.DeviceOS = buildDeviceOs(systemInformation);
            result.Memory = buildMemory(systemInformation);
            result.ScreenResolution = buildScreenResolution(systemInformation);
            result.CommunicationSupport = buildCommunicationSupport(systemInformation);
            result.Printer = buildPrinter(loginParameters);
        }
        return result;
    }

    /**
     * Built when either the OS name or the version is known; the missing one stays null inside the
     * object.
     */
    private static DeviceOS buildDeviceOs(final SystemInformation systemInformation) {
        DeviceOS result;
        if (systemInformation.getOsName() != null || systemInformation.getOsVersion() != null) {
            result = new DeviceOS();
            result.OSName = systemInformation.getOsName();
            result.OSVersion = systemInformation.getOsVersion();
            return result;
        }

        return null;
    }

    /**
     * Like the OS section, a single known value (total or free memory) is enough to send the
     * section.
     */
    private static Memory buildMemory(final SystemInformation systemInformation) {
        Memory result;
        if (systemInformation.getTotalMemory() != null || systemInformation.getFreeMemory() != null) {
            result = new Memory();
            result.TotalMemory = systemInformation.getTotalMemory();
            result.FreeMemory = systemInformation.getFreeMemory();
            return result;
        }

        return null;
    }


    /**
     * Unlike the OS and memory sections, both width and height must be present; a lone width or
     * height gives no resolution at all.
     */
    private static ScreenResolution buildScreenResolution(final SystemInformation systemInformation) {
        ScreenResolution result;
        if (systemInformation.getScreenSizeWidth() != null && systemInformation.getScreenSizeHeight() != null) {
            result = new ScreenResolution();
            result.ScreenWidth = systemInformation.getScreenSizeWidth();
            result.ScreenHeight = systemInformation.getScreenSizeHeight();
            return result;
        }

        return null;
    }

    /**
     * Only Bluetooth support is reported; an unknown value (null) drops the section.
     */
    private static CommunicationSupport buildCommunicationSupport(final SystemInformation systemInformation) {
        CommunicationSupport result = null;
        if (systemInformation.getBluetoothSupport() != null) {
            result = new CommunicationSupport();
            result.BluetoothSupport = systemInformation.getBluetoothSupport();
        }

        return result;
    }

    /**
     * The printer section only carries values that differ from the defaults: a positive line
     * length, or a false merchant-information flag.
     */
    private static Printer buildPrinter(final LoginParameters loginParameters) {
        // Line length 0 with the flag true means nothing to report, so the section is omitted.
        // Line length 48 with the flag true gives a Printer with LineLength 48 and the flag unset;
        // line length 0 with the flag false gives a Printer with only PrintMerchantInformationFlag
        // false.
        if (loginParameters.getEcrPrinterLineLength() == 0 && loginParameters.getPrintMerchantInformationFlag()) {
            return null;
        }
        Printer result = new Printer();
        if (loginParameters.getEcrPrinterLineLength() > 0) {
            result.LineLength = loginParameters.getEcrPrinterLineLength();
        }
        // The flag is set only when false; a true flag is never written, so the field stays unset
        // in that case.
        if (!loginParameters.getPrintMerchantInformationFlag()) {
            result.PrintMerchantInformationFlag = false;
        }
        return result;
    }

}
