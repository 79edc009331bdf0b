/*
 * Describes a protocol as an immutable name and version pair, built through a validating builder.
 * It also holds static helpers that turn VIM parameter objects into EPAS or Nexo request messages.
 * Each request kind has an Epas and a Nexo builder that share the same private header and body
 * creators, so both protocols carry the same content in different top-level request classes.
 * Headers come from createServiceHeader or createDeviceHeader, which both fill a common base from
 * createHeader. Most headers draw a fresh ID from SequenceGenerator, while the reversal reuses the
 * service ID held in its parameters. The byte helpers frame payloads with a four-byte big-endian
 * integer, either a length or the marker value 1.
 */
package com.solralio.vim.internal.integration;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.AccountSelectionParameters;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.ResetContextParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.convert.BytesUtil;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageClass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.abort.AbortRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountItem;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.AccountType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.PaymentAccountReq;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.TransactionAction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.EpasReversalRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.ReversalReason;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal.NexoReversalRequest;
import com.solralio.vim.internal.sequence.SequenceGenerator;
import com.solralio.vim.internal.sequence.SequenceKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 *  Identifies a protocol, by name and version, which VIM can communicate over.
 *  Also holds helpers building the EPAS and Nexo request messages.
 */
public class IntegrationProtocol {
    /**
     * Both fields are non-null and non-empty in every instance, because the only constructor
     * copies them from a Builder whose build() rejects null or empty values.
     */
    private final String protocolName;
    private final String protocolVersion;

    public final String getProtocolName() {
        return protocolName;
    }

    public final String getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public final String toString() {
        return "IntegrationProtocol{" +
                "protocolName='" + protocolName + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                '}';
    }

    /**
     * Compares by runtime class, then name, then version. No null checks are needed on the fields
     * because build() guarantees both are set. Two instances built separately with the same name
     * and version are equal, and hashCode hashes the same two fields, so equal instances share a
     * hash.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntegrationProtocol that = (IntegrationProtocol) o;

        if (!protocolName.equals(that.protocolName)) return false;
        return protocolVersion.equals(that.protocolVersion);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(protocolName, protocolVersion);
    }

    /**
     * Private, so Builder.build() is the only way to make an instance and its checks always run
     * first.
     */
    private IntegrationProtocol(final Builder builder) {
        protocolName = builder.protocolName;
        protocolVersion = builder.protocolVersion;
    }

    /**
     * The setters store values as given, including null or empty strings. Validation happens only
     * in build(), which may be called more than once and yields a new instance each time.
     */
    public static final class Builder {
        private String protocolName;
        private String protocolVersion;

        public final Builder setProtocolName(final String protocolName) {
            this.protocolName = protocolName;
            return this;
        }

        public final Builder setProtocolVersion(final String protocolVersion) {
            this.protocolVersion = protocolVersion;
            return this;
        }

        /**
         * Checks the name before the version, so when both are missing the exception reports the
         * name.
         */
        public final IntegrationProtocol build() {
            if (this.protocolName == null || this.protocolName.isEmpty()) {
                throw new IllegalArgumentException("A valid protocolName is mandatory");
            }
            if (this.protocolVersion == null || this.protocolVersion.isEmpty()) {
                throw new IllegalArgumentException("A valid protocolVersion is mandatory");
            }
            return new IntegrationProtocol(this);
        }
    }

    /**
     * Header and body are built independently. The header gets a new service ID of category Abort,
     * while the body refers to messageHeader, the header of the request being aborted, or holds no
     * reference when that is null.
     */
    public static EpasSaleToPOIRequest buildEpasAbortRequest(TerminalInformation terminalInformation,
                                                             AbortParameters abortParameters,
                                                             MessageHeader messageHeader) {
        EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
        request.MessageHeader = createAbortHeader(terminalInformation, abortParameters);
        request.AbortRequest = createAbortRequest(messageHeader);
        return request;
    }

    /**
     * Same content as buildEpasAbortRequest, placed in the Nexo top-level request.
     */
    public static NexoSaleToPOIRequest buildNexoAbortRequest(TerminalInformation terminalInformation,
                                                             AbortParameters abortParameters,
                                                             MessageHeader messageHeader) {
        NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
        request.MessageHeader = createAbortHeader(terminalInformation, abortParameters);
        request.AbortRequest = createAbortRequest(messageHeader);
        return request;
    }

    /**
     * Every call takes the next value of the SERVICE_ID sequence, so each abort gets its own service
     * ID rather than reusing the one it refers to.
     */
    private static MessageHeader createAbortHeader(TerminalInformation terminalInformation,
                                                   AbortParameters abortParameters) {
        String serviceId = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        return createServiceHeader(terminalInformation.getTerminalId(),
                abortParameters.getEcrId(),
                serviceId,
                MessageCategory.Abort);
    }

    private static AbortRequest createAbortRequest(MessageHeader messageHeader) {
        AbortRequest request = new AbortRequest();
        // The reason text is fixed and does not depend on the parameters.
        request.AbortReason = "Aborted by operator";
        // Without a request in progress (stop() aborts every session) there is nothing to refer to.
        request.MessageReference = messageHeader != null ? createMessageReference(messageHeader) : null;
        return request;
    }

    /**
     * Copies every identifying field of the referenced header, so it works for both service and
     * device headers. A service header built in this class carries a ServiceID and a null
     * DeviceID, and a device header carries the reverse.
     */
    private static MessageReference createMessageReference(MessageHeader messageHeader) {
        MessageReference ref = new MessageReference();
        ref.ServiceID = messageHeader.ServiceID;
        ref.DeviceID = messageHeader.DeviceID;
        ref.SaleID = messageHeader.SaleID;
        ref.POIID = messageHeader.POIID;
        ref.MessageCategory = messageHeader.MessageCategory;
        return ref;
    }

    /**
     * Account selection takes a new service ID, and its body holds the parameters' account items
     * converted one by one through ProtocolMapper.
     */
    public static EpasSaleToPOIRequest buildEpasAccountSelectionRequest(TerminalInformation terminalInformation,
                                                                        AccountSelectionParameters accountSelectionParameters) {
        EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
        request.MessageHeader = createAccountSelectionHeader(terminalInformation, accountSelectionParameters);
        request.AccountSelectionRequest = createAccountSelectionRequest(accountSelectionParameters);
        return request;
    }

    public static NexoSaleToPOIRequest buildNexoAccountSelectionRequest(TerminalInformation terminalInformation,
                                                                        AccountSelectionParameters accountSelectionParameters) {
        NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
        request.MessageHeader = createAccountSelectionHeader(terminalInformation, accountSelectionParameters);
        request.AccountSelectionRequest = createAccountSelectionRequest(accountSelectionParameters);
        return request;
    }

    private static MessageHeader createAccountSelectionHeader(TerminalInformation terminalInformation,
                                                              AccountSelectionParameters accountSelectionParameters) {
        // One SERVICE_ID value is consumed per call, so building both the Epas and the Nexo
        // variant for the same parameters gives two different service IDs; the other
        // sequence-based headers behave the same way.
        String serviceId = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        return createServiceHeader(terminalInformation.getTerminalId(),
                accountSelectionParameters.getEcrId(),
                serviceId,
                MessageCategory.AccountSelection);
    }

    private static AccountSelectionRequest createAccountSelectionRequest(AccountSelectionParameters accountSelectionParameters) {
        AccountSelectionRequest accountSelectionRequest = new AccountSelectionRequest();
        accountSelectionRequest.AccountItem = toAccountItems(accountSelectionParameters.getAccountItems());
        return accountSelectionRequest;
    }

    /**
     * An empty list yields null rather than an empty array, and a null list throws
     * NullPointerException at isEmpty. Otherwise the array keeps the list's order; for example,
     * three items map to indexes 0, 1 and 2.
     */
    private static AccountItem[] toAccountItems(List<com.solralio.vim.api.common.account.AccountItem> accountItems) {
        if (accountItems.isEmpty()) {
            return null;

        } else {
            final AccountItem[] protocolItems = new AccountItem[accountItems.size()];
            int i = 0;
            for (com.solralio.vim.api.common.account.AccountItem item : accountItems) {
                protocolItems[i++] = ProtocolMapper.toAccountItem(item);
            }
            return protocolItems;
        }
    }

    /**
     * The admin body carries only the service identification taken from the parameters.
     */
    public static EpasSaleToPOIRequest buildEpasAdminRequest(TerminalInformation terminalInformation,
                                                             AdminParameters adminParameters) {
        EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
        request.MessageHeader = createAdminHeader(terminalInformation, adminParameters);
        request.AdminRequest = createAdminRequest(adminParameters);
        return request;
    }

    public static NexoSaleToPOIRequest buildNexoAdminRequest(TerminalInformation terminalInformation,
                                                             AdminParameters adminParameters) {
        NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
        request.MessageHeader = createAdminHeader(terminalInformation, adminParameters);
        request.AdminRequest = createAdminRequest(adminParameters);
        return request;
    }

    private static MessageHeader createAdminHeader(TerminalInformation terminalInformation,
                                                   AdminParameters adminParameters) {
        String serviceId = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        return createServiceHeader(terminalInformation.getTerminalId(),
                adminParameters.getEcrId(),
                serviceId,
                MessageCategory.Admin);
    }

    private static AdminRequest createAdminRequest(AdminParameters adminParameters) {
        AdminRequest adminRequest = new AdminRequest();
        // Stores the enum constant's declared name as text, so renaming a constant changes the
        // value placed in ServiceIdentification; a null identification throws NullPointerException
        // here.
        adminRequest.ServiceIdentification = adminParameters.getServiceIdentification().name();
        return adminRequest;
    }

    /**
     * Only the ECR ID comes from the parameters. The body is the same for every call and asks for
     * the default account through createPaymentAccountRequest.
     */
    public static EpasSaleToPOIRequest buildEpasBalanceInquiryRequest(TerminalInformation terminalInformation,
                                                                      BalanceInquiryParameters balanceInquiryParameters) {
        EpasSaleToPOIRequest saleToPOIRequest = new EpasSaleToPOIRequest();
        saleToPOIRequest.MessageHeader = createBalanceInquiryHeader(terminalInformation, balanceInquiryParameters);
        saleToPOIRequest.BalanceInquiryRequest = createBalanceInquiryRequest();
        return saleToPOIRequest;
    }

    public static NexoSaleToPOIRequest buildNexoBalanceInquiryRequest(TerminalInformation terminalInformation,
                                                                      BalanceInquiryParameters balanceInquiryParameters) {
        NexoSaleToPOIRequest saleToPOIRequest = new NexoSaleToPOIRequest();
        saleToPOIRequest.MessageHeader = createBalanceInquiryHeader(terminalInformation, balanceInquiryParameters);
        saleToPOIRequest.BalanceInquiryRequest = createBalanceInquiryRequest();
        return saleToPOIRequest;
    }

    private static MessageHeader createBalanceInquiryHeader(TerminalInformation terminalInformation,
                                                            BalanceInquiryParameters balanceInquiryParameters) {
        String serviceId = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        return createServiceHeader(terminalInformation.getTerminalId(),
                balanceInquiryParameters.getEcrId(),
                serviceId,
                MessageCategory.BalanceInquiry);
    }

    private static BalanceInquiryRequest createBalanceInquiryRequest() {
        BalanceInquiryRequest balanceInquiryRequest = new BalanceInquiryRequest();
        balanceInquiryRequest.PaymentAccountReq = createPaymentAccountRequest();
        return balanceInquiryRequest;
    }

    private static PaymentAccountReq createPaymentAccountRequest() {
        PaymentAccountReq paymentAccountReq = new PaymentAccountReq();
        paymentAccountReq.AccountType = AccountType.Default; // Use default account.
        return paymentAccountReq;
    }

    /**
     * A context reset is sent as an EnableService message whose only action is AbortTransaction,
     * addressed with a new service ID.
     */
    public static EpasSaleToPOIRequest buildEpasResetContextRequest(TerminalInformation terminalInformation,
                                                                    ResetContextParameters resetContextParameters) {
        EpasSaleToPOIRequest saleToPOIRequest = new EpasSaleToPOIRequest();
        saleToPOIRequest.MessageHeader = createResetContextHeader(terminalInformation, resetContextParameters);
        saleToPOIRequest.EnableServiceRequest = createEnableServiceRequest();
        return saleToPOIRequest;
    }

    public static NexoSaleToPOIRequest buildNexoResetContextRequest(TerminalInformation terminalInformation,
                                                                    ResetContextParameters resetContextParameters) {
        NexoSaleToPOIRequest saleToPOIRequest = new NexoSaleToPOIRequest();
        saleToPOIRequest.MessageHeader = createResetContextHeader(terminalInformation, resetContextParameters);
        saleToPOIRequest.EnableServiceRequest = createEnableServiceRequest();
        return saleToPOIRequest;
    }

    private static MessageHeader createResetContextHeader(final TerminalInformation terminalInformation,
                                                          final ResetContextParameters resetContextParameters) {
        String serviceId =
                SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        return createServiceHeader(terminalInformation.getTerminalId(),
                resetContextParameters.getEcrId(),
                serviceId,
                MessageCategory.EnableService);
    }

    private static EnableServiceRequest createEnableServiceRequest() {
        EnableServiceRequest req = new EnableServiceRequest();
        req.TransactionAction = TransactionAction.AbortTransaction;
        return req;
    }

    /**
     * The body asks the terminal's barcode scanner for a barcode, and only its timeout depends on
     * the parameters.
     */
    public static EpasSaleToPOIRequest buildEpasInputRequest(TerminalInformation terminalInformation,
                                                             InputParameters inputParameters) {
        EpasSaleToPOIRequest saleToPOIRequest = new EpasSaleToPOIRequest();
        saleToPOIRequest.MessageHeader = createInputHeader(terminalInformation, inputParameters);
        saleToPOIRequest.InputRequest = createInputRequest(inputParameters);
        return saleToPOIRequest;
    }

    public static NexoSaleToPOIRequest buildNexoInputRequest(TerminalInformation terminalInformation,
                                                             InputParameters inputParameters) {
        NexoSaleToPOIRequest saleToPOIRequest = new NexoSaleToPOIRequest();
        saleToPOIRequest.MessageHeader = createInputHeader(terminalInformation, inputParameters);
        saleToPOIRequest.InputRequest = createInputRequest(inputParameters);
        return saleToPOIRequest;
    }

    /**
     * Input is a device request, so it uses the DEVICE_ID sequence for a DeviceID, where the service
     * requests use SERVICE_ID for a ServiceID.
     */
    private static MessageHeader createInputHeader(TerminalInformation terminalInformation,
                                                   InputParameters inputParameters) {
        String deviceId = SequenceGenerator.nextSequence(SequenceKey.DEVICE_ID);
        return createDeviceHeader(terminalInformation.getTerminalId(),
                inputParameters.getEcrId(),
                deviceId,
                MessageCategory.Input);
    }

    private static InputRequest createInputRequest(InputParameters inputParameters) {
        InputRequest inputRequest = new InputRequest();
        inputRequest.InputData = new InputData();
        inputRequest.InputData.Device = Device.BarcodeScanner;
        inputRequest.InputData.InfoQualify = InfoQualify.Input;
        inputRequest.InputData.InputCommand = InputCommand.Barcode;
        // MaxInputTime is set only for a positive timeout: 30 gives 30, while 0 or a negative
        // value leaves the field as InputData initialised it.
        if (inputParameters.getTimeoutInSeconds() > 0) {
            inputRequest.InputData.MaxInputTime = inputParameters.getTimeoutInSeconds();
        }
        return inputRequest;
    }

    /**
     * The logout body is an empty LogoutRequest, and all addressing is in the header.
     */
    public static EpasSaleToPOIRequest buildEpasLogoutRequest(TerminalInformation terminalInformation,
                                                              LogoutParameters logoutParameters) {
        EpasSaleToPOIRequest saleToPOIRequest = new EpasSaleToPOIRequest();
        saleToPOIRequest.MessageHeader = createLogoutHeader(terminalInformation, logoutParameters);
        saleToPOIRequest.LogoutRequest = new LogoutRequest();
        return saleToPOIRequest;
    }

    public static NexoSaleToPOIRequest buildNexoLogoutRequest(TerminalInformation terminalInformation,
                                                              LogoutParameters logoutParameters) {
        NexoSaleToPOIRequest saleToPOIRequest = new NexoSaleToPOIRequest();
        saleToPOIRequest.MessageHeader = createLogoutHeader(terminalInformation, logoutParameters);
        saleToPOIRequest.LogoutRequest = new LogoutRequest();
        return saleToPOIRequest;
    }

    private static MessageHeader createLogoutHeader(TerminalInformation terminalInformation,
                                                    LogoutParameters logoutParameters) {
        String serviceId = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        return createServiceHeader(terminalInformation.getTerminalId(),
                logoutParameters.getEcrId(),
                serviceId,
                MessageCategory.Logout);
    }

    /**
     * Every caller in this class passes the terminal ID as poiId and the ECR ID as saleId.
     * DeviceID is left unset, so a MessageReference built from this header carries only a
     * ServiceID.
     */
    public static MessageHeader createServiceHeader(final String poiId,
                                                    final String saleId,
                                                    final String serviceId,
                                                    final MessageCategory category) {
        MessageHeader header = createHeader(MessageClass.Service, MessageType.Request, category);
        header.POIID = poiId;
        header.ServiceID = serviceId;
        header.SaleID = saleId;
        return header;
    }

    /**
     * Mirrors createServiceHeader, using class Device and the DeviceID field in place of
     * ServiceID.
     */
    public static MessageHeader createDeviceHeader(final String poiId,
                                                   final String saleId,
                                                   final String deviceId,
                                                   final MessageCategory category) {
        MessageHeader header = createHeader(MessageClass.Device, MessageType.Request, category);
        header.POIID = poiId;
        header.DeviceID = deviceId;
        header.SaleID = saleId;
        return header;
    }

    /**
     * Every header built here has message type Request; only the class and the category vary.
     */
    private static MessageHeader createHeader(MessageClass messageClass, MessageType messageType,
                                              MessageCategory category) {
        MessageHeader header = new MessageHeader();
        header.MessageClass = messageClass;
        header.MessageType = messageType;
        header.MessageCategory = category;
        return header;
    }

    /**
     * The body reverses the parameters' amount with reason MerchantCancel and names the original
     * transaction by terminal ID and terminal transaction ID. It adds sale data only when an ECR
     * transaction ID exists.
     */
    public static EpasSaleToPOIRequest buildEpasReversalRequest(TerminalInformation terminalInformation,
                                                                TransactionParameters transactionParameters) {
        EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
        request.MessageHeader = createReversalHeader(terminalInformation, transactionParameters);
        EpasReversalRequest reversalRequest = new EpasReversalRequest();

        reversalRequest.SaleData = createSaleData(transactionParameters);
        reversalRequest.OriginalPOITransaction = createOriginalPoiTransaction(transactionParameters);

        reversalRequest.ReversedAmount = transactionParameters.getAmount();
        reversalRequest.ReversalReason = ReversalReason.MerchantCancel;
        request.ReversalRequest = reversalRequest;
        return request;
    }

    /**
     * Builds the same reversal content as the Epas variant, but into NexoReversalRequest, a
     * separate type whose fields are assigned one by one.
     */
    public static NexoSaleToPOIRequest buildNexoReversalRequest(TerminalInformation terminalInformation,
                                                                TransactionParameters transactionParameters) {
        NexoSaleToPOIRequest request = new NexoSaleToPOIRequest();
        request.MessageHeader = createReversalHeader(terminalInformation, transactionParameters);
        NexoReversalRequest reversalRequest = new NexoReversalRequest();

        reversalRequest.SaleData = createSaleData(transactionParameters);
        reversalRequest.OriginalPOITransaction = createOriginalPoiTransaction(transactionParameters);

        reversalRequest.ReversedAmount = transactionParameters.getAmount();
        reversalRequest.ReversalReason = ReversalReason.MerchantCancel;
        request.ReversalRequest = reversalRequest;
        return request;
    }

    private static MessageHeader createReversalHeader(final TerminalInformation terminalInformation,
                                                      final TransactionParameters transactionParameters) {
        // No sequence is consumed here, so repeated calls with the same parameters give headers
        // with the same service ID.
        return createServiceHeader(terminalInformation.getTerminalId(), transactionParameters.getEcrId(),
                transactionParameters.getServiceId(), MessageCategory.Reversal);
    }

    /**
     * Returns null when the parameters carry no ECR transaction ID. Otherwise it copies that ID's
     * value and timestamp into SaleTransactionID.
     */
    private static SaleData createSaleData(TransactionParameters transactionParameters) {
        TransactionId transactionId = transactionParameters.getEcrTransactionId();
        if (transactionId == null) {
            return null;
        } else {
            SaleData saleData = new SaleData();
            saleData.SaleTransactionID = new TransactionIdentificationType();
            saleData.SaleTransactionID.TransactionID = transactionId.getId();
            saleData.SaleTransactionID.TimeStamp = transactionId.getTimestamp();
            return saleData;
        }
    }

    /**
     * Always returns an object, even when createPoiTransactionId gives null. Its POIID comes from
     * the transaction parameters, not from the TerminalInformation used for the header.
     */
    private static OriginalPOITransaction createOriginalPoiTransaction(TransactionParameters transactionParameters) {
        OriginalPOITransaction originalPOITransaction = new OriginalPOITransaction();
        originalPOITransaction.POITransactionID = createPoiTransactionId(transactionParameters);
        originalPOITransaction.POIID = transactionParameters.getTerminalId();

        return originalPOITransaction;
    }

    /**
     * Null when there is no terminal transaction ID; otherwise its ID and timestamp are copied.
     */
    private static TransactionIdentificationType createPoiTransactionId(TransactionParameters transactionParameters) {
        if (transactionParameters.getTerminalTransactionId() == null) {
            return null;
        } else {
            TransactionIdentificationType transactionIdentification = new TransactionIdentificationType();
            transactionIdentification.TransactionID = transactionParameters.getTerminalTransactionId().getId();
            transactionIdentification.TimeStamp = transactionParameters.getTerminalTransactionId().getTimestamp();
            return transactionIdentification;
        }
    }

    /**
     * Prefixes the bytes with their length as 4 bytes in Big Endian format.
     */
    public static byte[] encodeLengthPrefixed(final byte[] bytes) {
        // For example, a 5-byte payload gives 00 00 00 05 followed by those 5 bytes, 9 bytes in
        // all. A null array throws NullPointerException at bytes.length.
        return BytesUtil.concat(ByteBuffer.allocate(4)
                .order(ByteOrder.BIG_ENDIAN)
                .putInt(bytes.length)
                .array(), bytes);
    }

    /**
     * 4-bytes specify the length of the content.
     */
    public static int readLengthPrefix(final byte[] lengthPrefixedBytes) {
        // Reads the first four bytes as a big-endian int, which is ByteBuffer's default order, and
        // ignores the rest; for example, 00 00 01 02 gives 258. Arrays shorter than four bytes
        // make ByteBuffer.wrap throw IndexOutOfBoundsException.
        return ByteBuffer.wrap(lengthPrefixedBytes, 0, 4)
                .getInt();
    }

    /**
     * Prefixes non-empty bytes with the marker value 1 as 4 bytes in Big Endian format.
     * Empty input is returned as an empty copy without any prepended bytes.
     */
    public static byte[] markPresent(final byte[] payload) {
        // A 3-byte payload becomes 00 00 00 01 followed by those 3 bytes, 7 in all. An empty
        // payload stays unmarked, so hasMarker reports false for it.
        if (payload.length != 0) {
            return BytesUtil.concat(ByteBuffer.allocate(4)
                    .order(ByteOrder.BIG_ENDIAN)
                    .putInt(1)
                    .array(), payload);
        } else {
            return Arrays.copyOf(payload, payload.length);
        }
    }

    public static byte[] stripMarker(final byte[] marked) {
        // Drops the first four bytes without checking what they hold, so 7 marked bytes give the 3
        // payload bytes. Arrays shorter than four bytes make copyOfRange throw.
        return Arrays.copyOfRange(marked, 4, marked.length);
    }

    /**
     * Null and arrays shorter than four bytes count as unmarked. Otherwise the first four bytes
     * must read 1 in big-endian order, as markPresent writes them.
     */
    public static boolean hasMarker(final byte[] byteArray) {
        if (byteArray == null) {
            return false;
        }
        if (byteArray.length >= 4) {
            int value = ByteBuffer.wrap(byteArray, 0, 4).getInt();
            return value == 1;
        }
        return false;
    }
}
