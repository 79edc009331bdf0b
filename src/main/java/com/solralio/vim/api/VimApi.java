/*
 * Declares the operations a caller can run against one terminal, reached through
 * Terminal.getVimApi. Every method returns void, and each one except abort takes a listener typed
 * to its own kind of result. Outcomes therefore reach the caller through that listener, not
 * through a return value; abort takes only its parameters.
 */
package com.solralio.vim.api;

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

/**
 * Terminal caches one implementation per terminal, so every call made through the same terminal
 * goes to one shared instance.
 */
public interface VimApi {

	void login(LoginParameters parameters, LoginResultListener loginResultListener);

	void logout(LogoutParameters parameters, LogoutResultListener logoutResultListener);

	void startTransaction(TransactionParameters parameters, TransactionResultListener transactionResultListener);

	void startAdmin(AdminParameters parameters, AdminResultListener adminResultListener);

	void startReconciliation(ReconciliationParameters parameters, ReconciliationResultListener reconciliationResultListener);

	/**
	 * This is the only operation with no result listener, so nothing in this interface hands its
	 * outcome back to the caller.
	 */
	void abort(AbortParameters parameters);

	/**
	 * Queries a status rather than starting work, and takes a TransactionStatusResultListener, a
	 * different type from the TransactionResultListener of startTransaction.
	 */
	void transactionStatus(TransactionStatusParameters parameters, TransactionStatusResultListener transactionStatusResultListener);

	void startInput(InputParameters parameters, InputResultListener inputResultListener);

	void startTerminalPrint(PrintParameters parameters, PrintResultListener printResultListener);

	void getCardInfo(CardInfoParameters parameters, CardInfoResultListener cardInfoResultListener);

	void resetContext(ResetContextParameters parameters, ResetContextResultListener resetContextResultListener);

	void startBalanceInquiry(BalanceInquiryParameters parameters, BalanceInquiryResultListener balanceInquiryResultListener);

	void startAccountSelection(AccountSelectionParameters parameters, AccountSelectionResultListener accountSelectionResultListener);

	void startAccountOperationSelection(AccountOperationSelectionParameters parameters, AccountOperationSelectionResultListener accountOperationSelectionResultListener);
}
