/*
 * Round-trips an EPAS payment request and an EPAS payment response through
 * EpasMessageEnvelopeConverter's JSON and checks the wire shape. The outer key must be
 * SaleToPOIRequest or SaleToPOIResponse, enums are written as names and amounts as JSON numbers
 * that keep their scale. Timestamps are written as ISO-8601 with milliseconds and a zone. Parsing
 * back must tell a request from a response and rebuild equal values. A timestamp given with a
 * non-zero offset must be read as the same instant.
 */
package com.solralio.vim.internal.protocol.epas.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.EpasMessageEnvelope;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageClass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.AmountsReq;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentTransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

public class EpasMessageEnvelopeConverterTest {

    /** 2024-05-01T10:15:30.123Z */
    private static final Date TIME = new Date(1714558530123L);

    /**
     * A Payment header with fixed ids; request and response differ only in the message type passed
     * in.
     */
    static MessageHeader header(MessageType type) {
        MessageHeader header = new MessageHeader();
        header.ProtocolVersion = "3.1";
        header.MessageClass = MessageClass.Service;
        header.MessageCategory = MessageCategory.Payment;
        header.MessageType = type;
        header.ServiceID = "17";
        header.SaleID = "ECR1";
        header.POIID = "POI1";
        return header;
    }

    /**
     * Transaction 42 stamped with TIME; both round trips use it, so its timestamp is checked on
     * the way out and on the way back.
     */
    static SaleData saleData() {
        SaleData saleData = new SaleData();
        saleData.SaleTransactionID = new TransactionIdentificationType();
        saleData.SaleTransactionID.TransactionID = "42";
        saleData.SaleTransactionID.TimeStamp = TIME;
        return saleData;
    }

    @Test
    public void paymentRequestRoundTrip() {
        EpasSaleToPOIRequest request = new EpasSaleToPOIRequest();
        request.MessageHeader = header(MessageType.Request);
        request.PaymentRequest = new EpasPaymentRequest();
        request.PaymentRequest.SaleData = saleData();
        request.PaymentRequest.PaymentTransaction = new PaymentTransaction();
        request.PaymentRequest.PaymentTransaction.AmountsReq = new AmountsReq();
        request.PaymentRequest.PaymentTransaction.AmountsReq.Currency = "EUR";
        // Written with two decimals: the JSON must show 12.50, not 12.5, and BigDecimal.equals
        // after parsing also compares the scale.
        request.PaymentRequest.PaymentTransaction.AmountsReq.RequestedAmount = new BigDecimal("12.50");

        String json = EpasMessageEnvelopeConverter.convertRequestToJson(request);

        // MessageHeader must be the first member inside SaleToPOIRequest.
        assertTrue(json, json.startsWith("{\"SaleToPOIRequest\":{\"MessageHeader\":{"));
        assertTrue(json, json.contains("\"MessageType\":\"Request\""));
        assertTrue(json, json.contains("\"PaymentRequest\":{\"SaleData\":{\"SaleTransactionID\":{\"TransactionID\":\"42\",\"TimeStamp\":\""));
        // The amount is a bare JSON number, not a quoted string.
        assertTrue(json, json.contains("\"RequestedAmount\":12.50"));
        // The regex accepts Z or a +hh:mm or -hh:mm offset, so the written zone is not pinned, but
        // the .123 milliseconds must be kept.
        assertTrue(json, json.matches(".*\"TimeStamp\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.123(Z|[+-]\\d\\d:\\d\\d)\".*"));
        // A request envelope must not also carry a response key.
        assertFalse(json, json.contains("SaleToPOIResponse"));

        EpasMessageEnvelope back = EpasMessageEnvelopeConverter.convertJsonToEnvelope(json);

        assertTrue(back.isRequest());
        assertFalse(back.isResponse());
        assertEquals(MessageType.Request, back.getRequest().MessageHeader.MessageType);
        assertEquals(MessageCategory.Payment, back.getRequest().MessageHeader.MessageCategory);
        // Date.equals compares milliseconds, so the written and parsed time must keep all of .123.
        assertEquals(TIME, back.getRequest().PaymentRequest.SaleData.SaleTransactionID.TimeStamp);
        assertEquals(new BigDecimal("12.50"), back.getRequest().PaymentRequest.PaymentTransaction.AmountsReq.RequestedAmount);
    }

    @Test
    public void paymentResponseRoundTrip() {
        EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = header(MessageType.Response);
        response.PaymentResponse = new EpasPaymentResponse();
        response.PaymentResponse.Response = new Response();
        response.PaymentResponse.Response.Result = Result.Success;
        response.PaymentResponse.SaleData = saleData();
        response.PaymentResponse.POIData = new POIData();
        response.PaymentResponse.POIData.POITransactionID = new TransactionIdentificationType();
        response.PaymentResponse.POIData.POITransactionID.TransactionID = "POI-7";
        response.PaymentResponse.POIData.POITransactionID.TimeStamp = TIME;

        String json = EpasMessageEnvelopeConverter.convertResponseToJson(response);

        assertTrue(json, json.startsWith("{\"SaleToPOIResponse\":{\"MessageHeader\":{"));
        assertTrue(json, json.contains("\"MessageType\":\"Response\""));
        // Response must be the first member of PaymentResponse, ahead of SaleData and POIData.
        assertTrue(json, json.contains("\"PaymentResponse\":{\"Response\":{\"Result\":\"Success\"}"));

        EpasMessageEnvelope back = EpasMessageEnvelopeConverter.convertJsonToEnvelope(json);

        assertTrue(back.isResponse());
        // A response with a header and a Success result counts as valid.
        assertTrue(back.isValid());
        assertEquals(MessageType.Response, back.getResponse().MessageHeader.MessageType);
        assertEquals(Result.Success, back.getResponse().PaymentResponse.Response.Result);
        assertEquals("POI-7", back.getResponse().PaymentResponse.POIData.POITransactionID.TransactionID);
        assertEquals(TIME, back.getResponse().PaymentResponse.POIData.POITransactionID.TimeStamp);
    }

    @Test
    public void terminalDateWithOffsetIsRead() {
        // The header has no ProtocolVersion and the result is a Failure with ErrorCondition
        // Aborted. The timestamp 12:15:30.123+02:00 is 10:15:30.123 UTC, the same instant as TIME.
        String json = "{\"SaleToPOIResponse\":{\"MessageHeader\":{\"MessageClass\":\"Service\",\"MessageCategory\":\"Payment\","
                + "\"MessageType\":\"Response\",\"ServiceID\":\"17\",\"SaleID\":\"ECR1\",\"POIID\":\"POI1\"},"
                + "\"PaymentResponse\":{\"Response\":{\"Result\":\"Failure\",\"ErrorCondition\":\"Aborted\"},"
                + "\"POIData\":{\"POITransactionID\":{\"TransactionID\":\"1\",\"TimeStamp\":\"2024-05-01T12:15:30.123+02:00\"}}}}}";

        EpasMessageEnvelope envelope = EpasMessageEnvelopeConverter.convertJsonToEnvelope(json);

        // The envelope must still count as valid without ProtocolVersion.
        assertTrue(envelope.isValid());
        // The offset is applied on reading, so the parsed Date equals TIME to the millisecond.
        assertEquals(TIME, envelope.getResponse().PaymentResponse.POIData.POITransactionID.TimeStamp);
    }
}
