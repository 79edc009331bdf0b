/*
 * Exposes the terminal operations as a facade. For each call it rejects a null parameter object or
 * a null result listener with a NullPointerException, writes one info log line with the terminal
 * id and the request's EcrId, and then hands the same arguments, unchanged, to the protocol
 * handler. The class keeps no state beyond the two collaborators given at construction, so
 * outcomes reach the caller only through whatever the handler does with the listener. Abort is the
 * one operation without a listener, and it checks only its parameters.
 */
package com.solralio.vim.internal;

import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.listeners.AccountSelectionResultListener;
import com.solralio.vim.api.listeners.AdminResultListener;
import com.solralio.vim.api.listeners.BalanceInquiryResultListener;
import com.solralio.vim.api.listeners.CardInfoResultListener;
import com.solralio.vim.api.listeners.InputResultListener;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ReconciliationResultListener;
import com.solralio.vim.api.listeners.ResetContextResultListener;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.parameters.AccountSelectionParameters;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.parameters.ResetContextParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.protocol.ProtocolHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every operation method runs the same three steps in the same order: validate, log, delegate. A
 * new operation should keep that order so that nulls fail before anything is logged or sent.
 */
public class VimApiImpl implements VimApi {
    private static final Logger logger = LoggerFactory.getLogger(VimApiImpl.class);

    /**
     * Receives every validated request together with the caller's listener. It is typed as the
     * protocol handler that carries out the operation.
     */
    private final ProtocolHandler dispatcher;
    /**
     * Used only for its terminal id, which every log line in this class includes.
     */
    private final TerminalInformation terminalInformation;

    /**
     * Neither argument is checked here. A null terminal information would only show up as a
     * NullPointerException in the first operation's log call, and a null handler at its
     * delegation.
     */
    public VimApiImpl(ProtocolHandler dispatcher, TerminalInformation terminalInformation) {
        this.dispatcher = dispatcher;
        this.terminalInformation = terminalInformation;
    }

    @Override
    public void login(LoginParameters loginParameters, LoginResultListener resultListener) {
        // The check has to come before the log call, because the log statement calls getEcrId on
        // the parameters. Without it, a null parameter would still throw, but from inside logging
        // with no message naming the missing argument, and a null listener would pass on to the
        // handler.
        checkParameters(loginParameters, resultListener);
        // SLF4J fills the {} placeholders in order. The last one prints the parameters object
        // through its toString, so whatever that method includes ends up in the info log.
        logger.info("TerminalId: {}, EcrId: {}, Start login: {}", terminalInformation.getTerminalId(), loginParameters.getEcrId(), loginParameters);
        // The caller's listener is passed straight through; this class neither waits for nor
        // inspects the result.
        dispatcher.login(loginParameters, resultListener);
    }

    @Override
    public void logout(LogoutParameters logoutParameters, LogoutResultListener resultListener) {
        checkParameters(logoutParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start logout: {}", terminalInformation.getTerminalId(), logoutParameters.getEcrId(), logoutParameters);
        dispatcher.logout(logoutParameters, resultListener);
    }

    @Override
    public void startTransaction(TransactionParameters transactionParameters, TransactionResultListener resultListener) {
        checkParameters(transactionParameters, resultListener);
        // Unlike the other operations, this message also includes the transaction type, read from
        // the same parameters object.
        logger.info("TerminalId: {}, EcrId: {}, Start {} transaction: {}", terminalInformation.getTerminalId(), transactionParameters.getEcrId(), transactionParameters.getTransactionType(), transactionParameters);
        dispatcher.startTransaction(transactionParameters, resultListener);
    }

    @Override
    public void startAdmin(AdminParameters adminParameters, AdminResultListener resultListener) {
        checkParameters(adminParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start admin: {}", terminalInformation.getTerminalId(), adminParameters.getEcrId(), adminParameters);
        dispatcher.startAdmin(adminParameters, resultListener);
    }

    @Override
    public void startReconciliation(ReconciliationParameters reconciliationParameters, ReconciliationResultListener resultListener) {
        checkParameters(reconciliationParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start reconciliation: {}", terminalInformation.getTerminalId(), reconciliationParameters.getEcrId(), reconciliationParameters);
        dispatcher.startReconciliation(reconciliationParameters, resultListener);
    }

    @Override
    public void abort(AbortParameters abortParameters) {
        // Abort takes no listener, so checkParameters cannot be reused. This inline check gives
        // the same message that a null parameter object gets elsewhere.
        if(abortParameters == null) throw new NullPointerException("Parameter object is null");
        logger.info("TerminalId: {}, EcrId: {}, Start abort: {}", terminalInformation.getTerminalId(), abortParameters.getEcrId(), abortParameters);
        // No listener is supplied and nothing is returned, so this class reports no outcome of the
        // abort.
        dispatcher.abort(abortParameters);
    }

    @Override
    public void transactionStatus(TransactionStatusParameters transactionStatusParameters, TransactionStatusResultListener resultListener) {
        checkParameters(transactionStatusParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start transaction status: {}", terminalInformation.getTerminalId(), transactionStatusParameters.getEcrId(), transactionStatusParameters);
        dispatcher.transactionStatus(transactionStatusParameters, resultListener);
    }

    @Override
    public void startInput(InputParameters inputParameters, InputResultListener resultListener) {
        checkParameters(inputParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start input: {}", terminalInformation.getTerminalId(), inputParameters.getEcrId(), inputParameters);
        dispatcher.startInput(inputParameters, resultListener);
    }

    @Override
    public void startTerminalPrint(PrintParameters printParameters, PrintResultListener resultListener) {
        checkParameters(printParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start terminal print: {}", terminalInformation.getTerminalId(), printParameters.getEcrId(), printParameters);
        dispatcher.startTerminalPrint(printParameters, resultListener);
    }

    @Override
    public void getCardInfo(CardInfoParameters cardInfoParameters, CardInfoResultListener resultListener) {
        checkParameters(cardInfoParameters, resultListener);
        // Logged as "Get card info" rather than "Start ...", but the validate-log-delegate
        // sequence is the same.
        logger.info("TerminalId: {}, EcrId: {}, Get card info: {}", terminalInformation.getTerminalId(), cardInfoParameters.getEcrId(), cardInfoParameters);
        dispatcher.getCardInfo(cardInfoParameters, resultListener);
    }

    @Override
    public void resetContext(ResetContextParameters resetContextParameters, ResetContextResultListener resultListener) {
        checkParameters(resetContextParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Reset context: {}", terminalInformation.getTerminalId(), resetContextParameters.getEcrId(), resetContextParameters);
        dispatcher.resetContext(resetContextParameters, resultListener);
    }

    @Override
    public void startBalanceInquiry(BalanceInquiryParameters balanceInquiryParameters, BalanceInquiryResultListener resultListener) {
        checkParameters(balanceInquiryParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start balance inquiry: {}", terminalInformation.getTerminalId(), balanceInquiryParameters.getEcrId(), balanceInquiryParameters);
        dispatcher.startBalanceInquiry(balanceInquiryParameters, resultListener);
    }

    @Override
    public void startAccountSelection(AccountSelectionParameters accountSelectionParameters, AccountSelectionResultListener resultListener) {
        checkParameters(accountSelectionParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start account selection: {}", terminalInformation.getTerminalId(), accountSelectionParameters.getEcrId(), accountSelectionParameters);
        dispatcher.startAccountSelection(accountSelectionParameters, resultListener);
    }

    @Override
    public void startAccountOperationSelection(AccountOperationSelectionParameters accountOperationSelectionParameters, AccountOperationSelectionResultListener resultListener) {
        checkParameters(accountOperationSelectionParameters, resultListener);
        logger.info("TerminalId: {}, EcrId: {}, Start account operation selection: {}", terminalInformation.getTerminalId(), accountOperationSelectionParameters.getEcrId(), accountOperationSelectionParameters);
        dispatcher.startAccountOperationSelection(accountOperationSelectionParameters, resultListener);
    }

    /**
     * Takes plain Object so that one helper serves every parameter/listener pair. Parameters are
     * checked first, so when both are null the caller sees the parameter message.
     */
    private static void checkParameters(Object parameters, Object resultListener) {
        if(parameters == null) throw new NullPointerException("Parameter object is null");
        // With this check, the handler never receives a null listener from this class.
        if(resultListener == null) throw new NullPointerException("ResultListener object is null");
    }
}
