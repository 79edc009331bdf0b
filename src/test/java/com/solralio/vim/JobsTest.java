package com.solralio.vim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.DocumentType;
import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.InputType;
import com.solralio.vim.api.common.ReconciliationType;
import com.solralio.vim.api.common.ServiceIdentificationType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionStatusType;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.account.AccountId;
import com.solralio.vim.api.common.account.AccountItem;
import com.solralio.vim.api.common.account.AccountOperationType;
import com.solralio.vim.api.common.account.AccountStatusType;
import com.solralio.vim.api.device_requests.display.DisplayRequestData;
import com.solralio.vim.api.device_requests.input.InputRequestData;
import com.solralio.vim.api.device_requests.input.InputRequestType;
import com.solralio.vim.api.device_requests.print.PrintRequestData;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CardEventType;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.parameters.*;
import com.solralio.vim.api.results.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import stubs.StandInTerminal;

/**
 * Every job of VimApi, through VimFactory.createVim (the shared {@link TestVim}) against the
 * stand-in terminal, once per protocol. Each test has its own stand-in and terminal.
 */
@RunWith(Parameterized.class)
public class JobsTest {

    /**
     * ECR id sent with every request and expected back in the results.
     */
    static final String ECR = "ECR-1";
    /**
     * Built from text, so its scale is 2; assertAmount compares by value, so a result of 10 or
     * 10.0 still passes.
     */
    static final BigDecimal AMOUNT = new BigDecimal("10.00");
    /** The stand-in declines payments above this amount. */
    static final BigDecimal LIMIT = new BigDecimal("100.00");
    /**
     * Shared by all tests and both protocols, so the ECR transaction ids of one run are all
     * distinct: 1, 2, 3 and so on.
     */
    private static final AtomicInteger TRANSACTION_IDS = new AtomicInteger();

    /**
     * Filled by the runner from protocols() before each test; it also names the test in reports.
     */
    @Parameterized.Parameter
    public String protocol;

    StandInTerminal standIn;
    String serial;
    /**
     * A fresh Recorder comes with each test, because JUnit 4 creates a new instance of the test
     * class per test method.
     */
    Recorder rec = new Recorder();
    VimApi api;

    /**
     * {0} puts the protocol name into each test's display name.
     */
    @Parameterized.Parameters(name = "{0}")
    public static Object[] protocols() {
        return new Object[] {StandInTerminal.EPAS, StandInTerminal.NEXO};
    }

    @Before
    public void connect() throws Exception {
        // Port 0 is passed, and the real port is read back with getPort when the terminal is
        // created.
        standIn = StandInTerminal.listen(0, LIMIT);
        // With device requests off, a payment returns without display, input or print events;
        // abort and deviceRequestsDuringPayment switch them on.
        standIn.setDeviceRequests(false);
        // A fresh serial per test, which login and purchase expect back as the terminal id.
        serial = TestVim.nextSerial("JOBS");
        api = TestVim.createTerminal(serial, protocol, standIn.getPort()).getVimApi(rec);
    }

    @After
    public void close() {
        standIn.close();
    }

    static LoginResult login(VimApi api, Recorder rec) throws InterruptedException {
        // Declares the printer receipt and cashier input capabilities. It waits for the login
        // result before returning, so a caller can send the next job straight away.
        api.login(new LoginParameters.Builder().ecrId(ECR).ecrSerial("ECR-SERIAL")
                .addEcrCapability(EcrCapabilitiesType.PrinterReceipt).addEcrCapability(EcrCapabilitiesType.CashierInput)
                .softwareName("JobsTest").softwareVersion("1.0").softwareManufacturer("Solralio").build(), rec);
        return rec.result(LoginResult.class);
    }

    static TransactionResult pay(VimApi api, Recorder rec, BigDecimal amount) throws InterruptedException {
        // Takes a new transaction id on each call; reversal and transactionStatus need the
        // returned result to refer to this payment.
        api.startTransaction(new TransactionParameters.PurchaseBuilder().ecrId(ECR)
                .ecrTransactionId(nextTransactionId()).amount(amount).build(), rec);
        return rec.result(TransactionResult.class);
    }

    static TransactionId nextTransactionId() {
        // Example: the first call in a run gives id "1" with the current time.
        return new TransactionId(String.valueOf(TRANSACTION_IDS.incrementAndGet()), new Date());
    }

    static void assertAmount(BigDecimal expected, BigDecimal actual) {
        // Example: expected 10.00 and actual 10.0 pass, because compareTo ignores scale where
        // equals would not; a null actual fails with the message.
        assertTrue("amount " + actual + ", expected " + expected, actual != null && expected.compareTo(actual) == 0);
    }

    @Test
    public void login() throws Exception {
        LoginResult result = login(api, rec);
        assertEquals(ECR, result.getEcrId());
        assertEquals(serial, result.getTerminalId());
        assertEquals(standIn.getSerialNumber(), result.getTerminalSerialNumber());
    }

    @Test
    public void logout() throws Exception {
        login(api, rec);
        api.logout(new LogoutParameters.Builder().ecrId(ECR).build(), rec);
        assertEquals(ECR, rec.result(LogoutResult.class).getEcrId());
    }

    @Test
    public void purchase() throws Exception {
        login(api, rec);
        TransactionId ecrTransactionId = nextTransactionId();
        api.startTransaction(new TransactionParameters.PurchaseBuilder().ecrId(ECR)
                .ecrTransactionId(ecrTransactionId).amount(AMOUNT).build(), rec);
        TransactionResult result = rec.result(TransactionResult.class);
        assertEquals(TransactionType.Purchase, result.getTransactionType());
        assertAmount(AMOUNT, result.getAuthorizedAmount());
        assertEquals(ecrTransactionId.getId(), result.getEcrTransactionId().getId());
        assertEquals(ECR, result.getEcrId());
        assertEquals(serial, result.getTerminalId());
    }

    @Test
    public void refund() throws Exception {
        login(api, rec);
        api.startTransaction(new TransactionParameters.RefundBuilder().ecrId(ECR)
                .ecrTransactionId(nextTransactionId()).amount(AMOUNT).currency(CurrencyType.EUR).build(), rec);
        TransactionResult result = rec.result(TransactionResult.class);
        assertEquals(TransactionType.Refund, result.getTransactionType());
        assertAmount(AMOUNT, result.getAuthorizedAmount());
    }

    @Test
    public void declinedPayment() throws Exception {
        login(api, rec);
        api.startTransaction(new TransactionParameters.PurchaseBuilder().ecrId(ECR)
                .ecrTransactionId(nextTransactionId()).amount(LIMIT.add(AMOUNT)).build(), rec);
        TransactionFailureResult failure = rec.result(TransactionFailureResult.class);
        assertEquals(FailureErrorType.Refusal, failure.getError());
        // The reason text carries the limit as written, which gives "Declined: amount above
        // 100.00".
        assertEquals("Declined: amount above " + LIMIT, failure.getAdditionalReason());
        assertEquals(ECR, failure.getEcrId());
    }

    @Test
    public void reversal() throws Exception {
        login(api, rec);
        // A real payment comes first, so that the reversal can name its terminal transaction id.
        TransactionResult paid = pay(api, rec, AMOUNT);
        // The reversal refers to the original by terminal id and terminal transaction id, not by
        // the ECR transaction id.
        api.startTransaction(new TransactionParameters.ReversalBuilder().ecrId(ECR).terminalId(serial)
                .terminalTransactionId(paid.getTerminalTransactionId()).amount(AMOUNT).build(), rec);
        TransactionResult result = rec.result(TransactionResult.class);
        assertEquals(TransactionType.Reversal, result.getTransactionType());
        assertAmount(AMOUNT, result.getAuthorizedAmount());
    }

    @Test
    public void transactionStatus() throws Exception {
        login(api, rec);
        TransactionResult paid = pay(api, rec, AMOUNT);
        // The status request refers to the earlier payment by its service id, and the nested
        // result must repeat that id.
        api.transactionStatus(new TransactionStatusParameters.Builder().ecrId(ECR).referenceServiceId(paid.getServiceId())
                .transactionStatusType(TransactionStatusType.Payment).build(), rec);
        TransactionStatusResult result = rec.result(TransactionStatusResult.class);
        assertTrue(result.toString(), result.isTransactionSuccess());
        assertEquals(TransactionStatusType.Payment, result.getTransactionStatusType());
        assertEquals(paid.getServiceId(), result.getTransactionResult().getServiceId());
        assertAmount(AMOUNT, result.getTransactionResult().getAuthorizedAmount());
    }

    @Test
    public void admin() throws Exception {
        login(api, rec);
        api.startAdmin(new AdminParameters.Builder().ecrId(ECR)
                .serviceIdentification(ServiceIdentificationType.PrintXReport).build(), rec);
        assertEquals(ServiceIdentificationType.PrintXReport, rec.result(AdminResult.class).getServiceIdentification());
    }

    @Test
    public void reconciliation() throws Exception {
        login(api, rec);
        api.startReconciliation(new ReconciliationParameters.Builder().ecrId(ECR)
                .reconciliationType(ReconciliationType.AcquirerReconciliation).build(), rec);
        assertEquals(ReconciliationType.AcquirerReconciliation,
                rec.result(ReconciliationResult.class).getReconciliationType());
    }

    @Test
    public void abort() throws Exception {
        login(api, rec);
        // With device requests on and input left unanswered, the payment stays open at its input
        // request.
        standIn.setDeviceRequests(true);
        rec.answerInput = false;
        api.startTransaction(new TransactionParameters.PurchaseBuilder().ecrId(ECR)
                .ecrTransactionId(nextTransactionId()).amount(AMOUNT).build(), rec);
        // Waiting for the input event makes sure the abort arrives while the payment is in
        // progress, not before it starts.
        rec.event(InputRequestData.class);
        api.abort(new AbortParameters.Builder().ecrId(ECR).build());
        assertEquals(FailureErrorType.Aborted, rec.result(TransactionFailureResult.class).getError());
    }

    @Test
    public void barcodeInput() throws Exception {
        login(api, rec);
        api.startInput(new InputParameters.Builder().ecrId(ECR).inputType(InputType.Barcode).build(), rec);
        InputResult result = rec.result(InputResult.class);
        assertEquals(InputType.Barcode, result.getInput().getInputType());
        assertEquals("4006381333931", result.getInput().getBarcode().getBarcodeValue());
    }

    @Test
    public void terminalPrint() throws Exception {
        login(api, rec);
        api.startTerminalPrint(new PrintParameters.Builder().ecrId(ECR).addPrintElement("Hello").build(), rec);
        assertEquals(ECR, rec.result(PrintResult.class).getEcrId());
    }

    @Test
    public void cardInfo() throws Exception {
        login(api, rec);
        TransactionId ecrTransactionId = nextTransactionId();
        api.getCardInfo(new CardInfoParameters.Builder().ecrId(ECR).ecrTransactionId(ecrTransactionId).build(), rec);
        CardInfoResult result = rec.result(CardInfoResult.class);
        assertEquals(ecrTransactionId.getId(), result.getEcrTransactionId().getId());
        assertEquals(serial, result.getTerminalId());
        // Besides the result, a card-inserted event must be recorded for the card info job.
        assertEquals(CardEventType.CardInserted, rec.event(CardEvent.class).getType());
    }

    @Test
    public void resetContext() throws Exception {
        login(api, rec);
        api.resetContext(new ResetContextParameters.Builder().ecrId(ECR).build(), rec);
        assertEquals(ECR, rec.result(ResetContextResult.class).getEcrId());
    }

    @Test
    public void balanceInquiry() throws Exception {
        login(api, rec);
        api.startBalanceInquiry(new BalanceInquiryParameters.Builder().ecrId(ECR).build(), rec);
        assertEquals(ECR, rec.result(BalanceInquiryResult.class).getEcrId());
    }

    static AccountItem account(String id) {
        // Every account is open, in euros and for the standard amount; only the id differs.
        return new AccountItem.Builder().accountId(new AccountId(id, new Date())).currency(CurrencyType.EUR)
                .status(AccountStatusType.Open).totalAmount(AMOUNT).build();
    }

    @Test
    public void accountSelection() throws Exception {
        login(api, rec);
        api.startAccountSelection(new AccountSelectionParameters.Builder().ecrId(ECR)
                .addAccountItem(account("A1")).addAccountItem(account("A2")).build(), rec);
        // Two accounts are offered and the first, A1, is expected back rather than A2.
        assertEquals("A1", rec.result(AccountSelectionResult.class).getAccountId().getId());
    }

    @Test
    public void accountOperationSelection() throws Exception {
        login(api, rec);
        api.startAccountOperationSelection(new AccountOperationSelectionParameters.Builder().ecrId(ECR)
                .accountItem(account("A3")).build(), rec);
        AccountOperationSelectionResult result = rec.result(AccountOperationSelectionResult.class);
        assertEquals("A3", result.getAccountId().getId());
        // With a single account offered, the reply must name that account and the CompletePayment
        // operation.
        assertEquals(AccountOperationType.CompletePayment, result.getSelectedAccountOperation());
    }

    @Test
    public void deviceRequestsDuringPayment() throws Exception {
        login(api, rec);
        // Switched on after login, so only the payment triggers display, input and print requests.
        standIn.setDeviceRequests(true);
        assertAmount(AMOUNT, pay(api, rec, AMOUNT).getAuthorizedAmount());
        // Each device request of the payment is checked once, by its type and one field.
        assertEquals(ECR, rec.event(DisplayRequestData.class).getEcrId());
        assertEquals(InputRequestType.Confirmation, rec.event(InputRequestData.class).getInputType());
        assertEquals(DocumentType.CustomerReceipt, rec.event(PrintRequestData.class).getDocumentType());
    }

    @Test
    public void connectionClosed() throws Exception {
        login(api, rec);
        standIn.close();
        ConnectionChangedEvent event = rec.event(ConnectionChangedEvent.class);
        assertEquals(ConnectionChangedEventType.Closed, event.getType());
        assertEquals(serial, event.getTerminalId());
    }
}
