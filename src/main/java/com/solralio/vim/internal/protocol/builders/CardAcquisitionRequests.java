/*
 * Builds card-acquisition requests in either ePAS or Nexo envelope form from the same terminal
 * information and card info parameters. Both public builders fill their envelope with a header
 * from buildMessageHeader and a body from buildCardAcquisitionRequest, so the two forms differ
 * only in the outer object. The body pairs sale data with a transaction part that carries loyalty
 * handling and the initial amount. The sale data is present only when an ECR transaction id is
 * given. Nothing is kept between calls except what the SERVICE_ID sequence itself holds.
 */
package com.solralio.vim.internal.protocol.builders;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.loyalty.LoyaltyHandlingType;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.integration.IntegrationProtocol;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.LoyaltyHandling;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionTransaction;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.sequence.SequenceGenerator;
import com.solralio.vim.internal.sequence.SequenceKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper. The private constructor throws, so even a reflective instantiation fails
 * with IllegalStateException.
 */
public class CardAcquisitionRequests
{
    private static final Logger log = LoggerFactory.getLogger(CardAcquisitionRequests.class);

    private CardAcquisitionRequests()
    {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds ePAS request as EpasSaleToPOIRequest instance.
     * @param terminalInfo Terminal Information data object instance.
     * @param parameters CardAcquisition data object instance.
     * @return Prepared EpasSaleToPOIRequest instance.
     */
    public static EpasSaleToPOIRequest buildEpasRequest(TerminalInformation terminalInfo, CardInfoParameters parameters)
    {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();

        // The header is built before the body. A null terminalInfo or parameters therefore fails
        // here with NullPointerException, after a sequence value has already been drawn.
        epasSaleToPOIRequest.MessageHeader = buildMessageHeader(terminalInfo, parameters);
        epasSaleToPOIRequest.CardAcquisitionRequest = buildCardAcquisitionRequest(parameters);

        return epasSaleToPOIRequest;
    }

    /**
     * Builds Nexo request as NexoSaleToPOIRequest instance.
     * @param terminalInfo Terminal Information data object instance.
     * @param parameters CardAcquisition data object instance.
     * @return Prepared NexoSaleToPOIRequest instance.
     */
    public static NexoSaleToPOIRequest buildNexoRequest(TerminalInformation terminalInfo, CardInfoParameters parameters)
    {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();

        // Uses the same header and body helpers as the ePAS builder. The Nexo envelope takes the
        // same MessageHeader and CardAcquisitionRequest types unchanged.
        nexoSaleToPOIRequest.MessageHeader = buildMessageHeader(terminalInfo, parameters);
        nexoSaleToPOIRequest.CardAcquisitionRequest = buildCardAcquisitionRequest(parameters);

        return nexoSaleToPOIRequest;
    }

    /**
     * Each call consumes a new value from the SERVICE_ID sequence, so building a request twice yields
     * two different message ids.
     */
    private static MessageHeader buildMessageHeader(TerminalInformation terminalInfo, CardInfoParameters parameters)
    {
        String messageId = SequenceGenerator.nextSequence(SequenceKey.SERVICE_ID);
        // Terminal id, ECR id and the fresh message id are passed in that order, together with the
        // CardAcquisition category. The header layout itself is decided by createServiceHeader.
        return IntegrationProtocol.createServiceHeader(terminalInfo.getTerminalId(), parameters.getEcrId(),
                                                       messageId, MessageCategory.CardAcquisition);
    }

    private static CardAcquisitionRequest buildCardAcquisitionRequest(CardInfoParameters parameters)
    {
        // The sale data may come back null, but the transaction part is always created, so the
        // request always carries a CardAcquisitionTransaction.
        CardAcquisitionRequest request = new CardAcquisitionRequest();
        request.SaleData = buildSaleData(parameters);
        request.CardAcquisitionTransaction = buildCardAcquisitionTransaction(parameters);

        return request;
    }

    private static SaleData buildSaleData(CardInfoParameters parameters)
    {
        // Stays null unless an ECR transaction id is present. In that case SaleData is omitted
        // entirely, token requests included.
        SaleData saleData = null;

        TransactionId ecrTransactionId = parameters.getEcrTransactionId();
        if (ecrTransactionId != null)
        {
            saleData = new SaleData();
            saleData.SaleTransactionID = new TransactionIdentificationType();
            saleData.SaleTransactionID.TransactionID = ecrTransactionId.getId();
            saleData.SaleTransactionID.TimeStamp = ecrTransactionId.getTimestamp();
            // Token requests are mapped only inside this branch, so parameters that have token
            // requests but no ECR transaction id send none. How a null token list is handled is up
            // to ProtocolMapper.toTokenRequests.
            saleData._vf_TokenRequest = ProtocolMapper.toTokenRequests(parameters.getTokenRequests());
        }

        return saleData;
    }

    private static CardAcquisitionTransaction buildCardAcquisitionTransaction(CardInfoParameters parameters)
    {
        CardAcquisitionTransaction cardAcquisitionTransaction = new CardAcquisitionTransaction();
        cardAcquisitionTransaction.LoyaltyHandling = toLoyaltyHandling(parameters.getLoyaltyHandling());
        // The initial amount is copied as given, with no check or rounding.
        cardAcquisitionTransaction.TotalAmount = parameters.getInitialAmount();

        return cardAcquisitionTransaction;
    }

    private static LoyaltyHandling toLoyaltyHandling(LoyaltyHandlingType loyaltyHandling)
    {
        // Starts as null so that the default branch ends with a null result.
        LoyaltyHandling converted = null;
        // This early return keeps the switch from throwing NullPointerException on a null enum
        // value.
        if (loyaltyHandling == null)
            return null;
        switch (loyaltyHandling)
        {
            case Allowed:
            {
                // Constants are mapped by name across two separate enum types: Allowed becomes
                // LoyaltyHandling.Allowed and Forbidden becomes LoyaltyHandling.Forbidden.
                converted = LoyaltyHandling.Allowed;
                break;
            }
            case Forbidden:
            {
                converted = LoyaltyHandling.Forbidden;
                break;
            }
            default:
            {
                // Any other constant is logged and mapped to null instead of throwing. The request
                // is still built, just with no loyalty handling.
                log.error("Unknown LoyaltyHandling type: {}", loyaltyHandling);
                break;
            }
        }

        return converted;
    }
}
