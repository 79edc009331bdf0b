/*
 * Assembles the login request for a payment terminal in two wire formats, EPAS and nexo, from the
 * caller's TerminalInformation and LoginParameters plus process-wide state read from VimContext.
 * Both public entry points share every helper except the sale-software block and the protocol
 * version: EPAS copies the version the terminal reported, while nexo pins a fixed one. Each helper
 * builds one transport object and returns null where the input offers nothing to send, so optional
 * sections stay null in the finished request. The class keeps no state of its own beyond its
 * logger, and its private constructor throws, so it is used only through static calls.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.credentials.Credentials;
import com.solralio.vim.api.common.credentials.UserPassCredentials;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.integration.VimContext;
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
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.VimConfig;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login._vf_VIM;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoLoginRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoSaleSoftware;
import com.solralio.vim.internal.sequence.SequenceGenerator;
import com.solralio.vim.internal.sequence.SequenceKey;
import com.solralio.vim.internal.system_information_collector.SystemInformation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The message builder to create various login messages.
 */
public class LoginMessageBuilder {
    /**
     * Used for error reporting, and its runtime class is also sent in the login as the logging
     * framework (see buildLoggerConfig).
     */
    private static final Logger logger = LoggerFactory.getLogger(LoginMessageBuilder.class);

    /**
     * Throws rather than just being private, so even a reflective instantiation fails.
     */
    private LoginMessageBuilder() {
        throw new IllegalStateException("Utility class");
    }

    public static EpasSaleToPOIRequest buildEpasLoginRequest(
            final TerminalInformation terminalInfo,
            final LoginParameters parameters) {
        // Order matters here: the header is built first and then has its ProtocolVersion
        // overwritten, so the header factory's own value never reaches the terminal.
        final EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
        request.MessageHeader = buildMessageHeader(terminalInfo, parameters);
        // EPAS advertises whatever protocol version the terminal reported, so this login matches
        // the terminal it is sent to.
        request.MessageHeader.ProtocolVersion = terminalInfo.getProtocolVersion();
        final EpasLoginRequest loginRequest = new EpasLoginRequest();
        // Stamped with the local clock when the request is built, not when it is sent.
        loginRequest.DateTime = new Date();
        loginRequest.SaleSoftware = buildEpasSaleSoftware(parameters);
        loginRequest.OperatorLanguage = buildOperatorLanguage(parameters);
        loginRequest.POISerialNumber = terminalInfo.getSerialNumber();
        loginRequest.SaleTerminalData = buildSaleTerminalData(parameters);
        loginRequest._vf_VIM = buildVim();
        // Proxy software and gateway credentials are optional; both builders turn a null input
        // into a null field rather than an empty object.
        loginRequest._vf_POIProxySoftware = buildProxySoftware(parameters.getProxySoftwareInformation());
        loginRequest._vf_GatewayLoginCredentials = buildCredentials(parameters.getGatewayLoginCredentials());
        request.LoginRequest = loginRequest;
        return request;
    }

    /**
     * Same steps as the EPAS login, except for a pinned protocol version and a sale-software array
     * in place of a single object.
     */
    public static NexoSaleToPOIRequest buildNexoLoginRequest(
            final TerminalInformation terminalInfo,
            final LoginParameters parameters) {
        final NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
        request.MessageHeader = buildMessageHeader(terminalInfo, parameters);
        // Pinned for nexo regardless of what terminalInfo reports.
        request.MessageHeader.ProtocolVersion = "3.1";
        final NexoLoginRequest loginRequest = new NexoLoginRequest();
        loginRequest.DateTime = new Date();
        // nexo takes the sale software as an array; see buildNexoSaleSoftware.
        loginRequest.SaleSoftware = buildNexoSaleSoftware(parameters);
        loginRequest.OperatorLanguage = buildOperatorLanguage(parameters);
        loginRequest.POISerialNumber = terminalInfo.getSerialNumber();
        loginRequest.SaleTerminalData = buildSaleTerminalData(parameters);
        loginRequest._vf_VIM = buildVim();
        loginRequest._vf_POIProxySoftware = buildProxySoftware(parameters.getProxySoftwareInformation());
        loginRequest._vf_GatewayLoginCredentials = buildCredentials(parameters.getGatewayLoginCredentials());
        request.LoginRequest = loginRequest;
        return request;
    }

    private static MessageHeader buildMessageHeader(final TerminalInformation terminalInfo,
                                                    final LoginParameters parameters) {
        // Each login gets a fresh session id from the SERVICE_ID sequence, so two logins never reuse
        // one id from this generator.
        final String sessionId = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        return IntegrationProtocol.createServiceHeader(terminalInfo.getTerminalId(), parameters.getEcrId(),
                sessionId, MessageCategory.Login);
    }

    /**
     * Identifies this library to the terminal with fixed type and version strings, plus its
     * current logging settings.
     */
    private static _vf_VIM buildVim() {
        final _vf_VIM vim = new _vf_VIM();
        vim.VimType = "vim-android";
        vim.VimVersion = "1.1.4";
        vim.VimConfig = buildVimConfig();
        return vim;
    }

    private static VimConfig buildVimConfig() {
        final VimConfig vimConfig = new VimConfig();
        vimConfig.Logger = buildLoggerConfig();
        return vimConfig;
    }

    private static com.solralio.vim.internal.protocol.epas.json.transport_objects.request
            .login.Logger buildLoggerConfig() {
        // The configuration may be absent from VimContext; the two lines below then send empty
        // strings instead of failing.
        final com.solralio.vim.api.configuration.VimConfig config = VimContext.getInstance().getConfig();

        // This local variable shadows the static logger field, which is why the class field is
        // reached below as LoginMessageBuilder.logger.
        final com.solralio.vim.internal.protocol.epas.json.transport_objects.request
                .login.Logger logger = new
                com.solralio.vim.internal.protocol.epas.json.transport_objects.request
                        .login.Logger();
        logger.LogLevel = config != null ? config.getLogLevel().name() : "";
        logger.LogLocation = config != null ? config.getLogLocation() : "";
        // Class.toString gives "class " followed by the fully qualified name of the SLF4J logger
        // implementation, which identifies the logging binding in use.
        logger.LogFramework = LoginMessageBuilder.logger.getClass().toString();
        return logger;
    }

    /**
     * A null ProxySoftwareInformation yields null, so the proxy section is simply absent from the
     * login.
     */
    private static _vf_POIProxySoftware buildProxySoftware(final ProxySoftwareInformation proxySoftwareInformation) {
        if (proxySoftwareInformation == null) {
            return null;
        }
        final _vf_POIProxySoftware poiProxySoftware = new _vf_POIProxySoftware();
        poiProxySoftware.ApplicationName = proxySoftwareInformation.getApplicationName();
        poiProxySoftware.SoftwareVersion = proxySoftwareInformation.getSoftwareVersion();
        return poiProxySoftware;
    }

    private static _vf_Credentials buildCredentials(final Credentials gatewayLoginCredentials) {
        if (gatewayLoginCredentials == null) {
            return null;
        }
        // Only the user/password kind is mapped. Any other Credentials subtype is logged and
        // dropped, so the login still goes out, just without gateway credentials.
        if (gatewayLoginCredentials instanceof UserPassCredentials) {
            return buildUserPassCredentials((UserPassCredentials) gatewayLoginCredentials);
        }
        logger.error("Unknown credentials type: {}", gatewayLoginCredentials);
        return null;
    }

    private static _vf_Credentials buildUserPassCredentials(final UserPassCredentials creds) {
        final _vf_Credentials credentials = new _vf_Credentials();
        // The type tag and the filled PlaintextUserPass sub-object go together; setting one
        // without the other would describe a credential variant that is not present.
        credentials.CredentialsType = CredentialsType.PlaintextUserPass;
        credentials.PlaintextUserPass = new PlaintextUserPass();
        credentials.PlaintextUserPass.UserID = creds.getUserId();
        credentials.PlaintextUserPass.PlaintextPassword = creds.getPassword();
        return credentials;
    }

    private static String buildOperatorLanguage(final LoginParameters parameters) {
        // Sends the two-letter ISO 639-1 code of the ECR language; getEcrLanguage must not return
        // null or this throws.
        return parameters.getEcrLanguage().getISO639_1_Language();
    }

    /**
     * EPAS form: a single object, with the manufacturer carried in ManufacturerID.
     */
    private static EpasSaleSoftware buildEpasSaleSoftware(final LoginParameters params) {
        final EpasSaleSoftware saleSoftware = new EpasSaleSoftware();
        saleSoftware.ManufacturerID = params.getSoftwareManufacturer();
        saleSoftware.ApplicationName = params.getSoftwareName();
        saleSoftware.SoftwareVersion = params.getSoftwareVersion();
        saleSoftware.CertificationCode = params.getSoftwareCertification();
        return saleSoftware;
    }

    /**
     * nexo form: an array holding exactly one entry, with the manufacturer carried in
     * ProviderIdentification instead of ManufacturerID.
     */
    private static NexoSaleSoftware[] buildNexoSaleSoftware(final LoginParameters params) {
        final NexoSaleSoftware[] saleSoftware = new NexoSaleSoftware[] {
                new NexoSaleSoftware()
        };
        saleSoftware[0].ProviderIdentification = params.getSoftwareManufacturer();
        saleSoftware[0].ApplicationName = params.getSoftwareName();
        saleSoftware[0].SoftwareVersion = params.getSoftwareVersion();
        saleSoftware[0].CertificationCode = params.getSoftwareCertification();
        return saleSoftware;
    }

    private static SaleTerminalData buildSaleTerminalData(final LoginParameters params) {
        final SaleTerminalData saleData = new SaleTerminalData();
        // The sale terminal is always declared attended; nothing in LoginParameters changes this.
        saleData.TerminalEnvironment = TerminalEnvironment.Attended;
        // The capabilities list must not be null, since buildSaleCapabilities calls isEmpty on it
        // directly.
        saleData.SaleCapabilities = buildSaleCapabilities(params.getEcrCapabilities());
        saleData._vf_DeviceInfo = buildDeviceInfo(params);
        saleData._vf_SaleTerminalSerialNumber = params.getEcrSerial();
        return saleData;
    }

    /**
     * With no SystemInformation in VimContext the whole device-info block is null, which also
     * means the printer settings from params are not sent.
     */
    private static _vf_DeviceInfo buildDeviceInfo(final LoginParameters params) {
        final SystemInformation systemInformation = VimContext.getInstance().getSystemInformation();
        _vf_DeviceInfo deviceInfo = null;
        if (systemInformation != null) {
            deviceInfo = new _vf_DeviceInfo();
            deviceInfo.DeviceManufacturer = systemInformation.getDeviceManufacturer();
            deviceInfo.DeviceModel = systemInformation.getDeviceModel();
            deviceInfo.DeviceOS = buildDeviceOs(systemInformation);
            deviceInfo.Memory = buildMemory(systemInformation);
            deviceInfo.ScreenResolution = buildScreenResolution(systemInformation);
            deviceInfo.CommunicationSupport = buildCommunicationSupport(systemInformation);
            deviceInfo.Printer = buildPrinter(params);
        }
        return deviceInfo;
    }

    private static DeviceOS buildDeviceOs(final SystemInformation systemInformation) {
        DeviceOS deviceOs = null;
        // One of the two values is enough; the missing one stays null inside the object. Memory
        // below follows the same rule.
        if (systemInformation.getOsName() != null || systemInformation.getOsVersion() != null) {
            deviceOs = new DeviceOS();
            deviceOs.OSName = systemInformation.getOsName();
            deviceOs.OSVersion = systemInformation.getOsVersion();
        }
        return deviceOs;
    }

    private static Memory buildMemory(final SystemInformation systemInformation) {
        Memory memory = null;
        if (systemInformation.getTotalMemory() != null || systemInformation.getFreeMemory() != null) {
            memory = new Memory();
            memory.TotalMemory = systemInformation.getTotalMemory();
            memory.FreeMemory = systemInformation.getFreeMemory();
        }
        return memory;
    }

    private static ScreenResolution buildScreenResolution(final SystemInformation systemInformation) {
        ScreenResolution screenResolution = null;
        // Unlike OS and memory, this needs both dimensions, so a width without a height (or the
        // reverse) sends no resolution at all.
        if (systemInformation.getScreenSizeWidth() != null && systemInformation.getScreenSizeHeight() != null) {
            screenResolution = new ScreenResolution();
            screenResolution.ScreenWidth = systemInformation.getScreenSizeWidth();
            screenResolution.ScreenHeight = systemInformation.getScreenSizeHeight();
        }
        return screenResolution;
    }

    private static CommunicationSupport buildCommunicationSupport(final SystemInformation systemInformation) {
        CommunicationSupport communicationSupport = null;
        // Bluetooth support is the only communication property collected; without it the whole
        // section is null.
        if (systemInformation.getBluetoothSupport() != null) {
            communicationSupport = new CommunicationSupport();
            communicationSupport.BluetoothSupport = systemInformation.getBluetoothSupport();
        }
        return communicationSupport;
    }

    private static Printer buildPrinter(final LoginParameters params) {
        // Returns null only when the line length is 0 and the merchant-information flag is true.
        // For example, length 0 with flag false gives a Printer carrying only the flag false, and
        // length 42 with flag true gives one carrying only LineLength 42.
        if (params.getEcrPrinterLineLength() == 0 && params.getPrintMerchantInformationFlag()) {
            return null;
        }

        final Printer printer = new Printer();
        // Only a positive length is written; a negative length with the flag true yields a Printer
        // with neither field set here.
        if (params.getEcrPrinterLineLength() > 0) {
            printer.LineLength = params.getEcrPrinterLineLength();
        }
        // The flag is only written when it is false, so a true flag is conveyed by leaving the
        // field unset.
        if (!params.getPrintMerchantInformationFlag()) {
            printer.PrintMerchantInformationFlag = false;
        }
        return printer;
    }

    /**
     * An empty list becomes null rather than an empty array. Otherwise the array keeps the list's
     * order and size, and an entry can be null if toSaleCapability cannot map it.
     */
    private static SaleCapabilities[] buildSaleCapabilities(final List<EcrCapabilitiesType> capability) {
        if (capability.isEmpty()) {
            return null;
        }
        final SaleCapabilities[] saleCapabilities = new SaleCapabilities[capability.size()];
        int i = 0;
        for (final EcrCapabilitiesType cap : capability) {
            saleCapabilities[i++] = toSaleCapability(cap);
        }
        return saleCapabilities;
    }

    /**
     * Maps API capability values to protocol values one to one, by the same name except
     * TerminalReplication, which the protocol calls POIReplication.
     */
    private static SaleCapabilities toSaleCapability(final EcrCapabilitiesType capability) {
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
            // Reached only by a capability value not listed above; it is logged, and the caller
            // stores the resulting null in the array instead of skipping it.
            default:
                logger.error("Unknown sale capability: '{}'", capability);
                return null;
        }
    }
}
