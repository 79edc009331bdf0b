/*
 * Runs one purchase from the command line and exits with a status that reports how the payment
 * ended. main builds a Vim in ECR-connect or terminal-connect mode. It waits for a ready Terminal,
 * then logs in, pays and logs out through that terminal's VimApi. Every asynchronous answer lands
 * in one shared queue: the ready terminal from the VimListener, and each success, failure or
 * timeout from Listener. Each call is followed by exactly one next(), so answers are consumed
 * strictly in call order. The terminal's display, print and input requests are handled in Listener
 * and never reach the queue.
 */
package examples;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.api.Vim;
import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.VimFactory;
import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.configuration.VimConnectMode;
import com.solralio.vim.api.device_requests.display.DisplayRequestData;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.api.device_requests.input.InputRequestAbortedData;
import com.solralio.vim.api.device_requests.input.InputRequestData;
import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.api.device_requests.print.PrintRequestData;
import com.solralio.vim.api.events.AccountSearchEvent;
import com.solralio.vim.api.events.BarcodeScanEvent;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.MaintenanceEvent;
import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.listeners.VimListener;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.api.results.LogoutFailureResult;
import com.solralio.vim.api.results.LogoutResult;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Pays an amount on a payment terminal that listens for the ECR's connection, or, with the host
 * {@code -}, on the first terminal that connects to the ECR's port.
 * <p>
 * Usage: {@code PaymentExample <host|-> <port> <amount> [EPAS|NEXO]}, for example against the
 * stand-in terminal of the tests: {@code StandInTerminal listen 20007}, then
 * {@code PaymentExample 127.0.0.1 20007 12.50 NEXO}.
 */
public final class PaymentExample {

    /**
     * Sent unchanged with login, purchase and logout, so all three calls name the same ECR.
     */
    private static final String ECR_ID = "ECR-1";
    /**
     * Upper bound for every wait in next(), including the wait for the terminal itself.
     */
    private static final long TIMEOUT_SECONDS = 90;

    private PaymentExample() {
    }

    public static void main(String[] args) throws Exception {
        // Exit status 2 keeps a usage error apart from a failed payment, which exits with 1.
        if (args.length < 3) {
            System.err.println("usage: PaymentExample <host|-> <port> <amount> [EPAS|NEXO]");
            System.exit(2);
        }
        // A missing fourth argument, or any value other than NEXO in any case, selects EPAS.
        boolean nexo = args.length > 3 && "NEXO".equalsIgnoreCase(args[3]);
        // With "-", no terminal is created here and the port from args[1] is only where terminals
        // connect in; otherwise the same port is also the terminal's address.
        boolean terminalConnects = "-".equals(args[0]);

        // The library: logs go to a temporary directory; the ECR opens the connection, or the
        // terminal connects to the ECR's port and identifies itself.
        VimConfig config = new VimConfig.Builder()
                .logLocation(Files.createTempDirectory("vim-example").toString())
                .connectMode(terminalConnects ? VimConnectMode.TerminalConnectMode : VimConnectMode.EcrConnectMode)
                .terminalListeningPort(Integer.parseInt(args[1]))
                .build();
        Vim vim = VimFactory.createVim(config);
        // Holds mixed types: a Terminal, a result, a failure result or a TimeoutReason; callers
        // tell them apart with casts and instanceof.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        vim.addVimListener(new VimListener() {
            @Override
            public void onTerminalReady(TerminalReadyEvent readyEvent) {
                // Handing the terminal over through the queue lets the main thread, blocked in
                // next(), continue on its own thread; in terminal-connect mode this is the first
                // terminal that became ready.
                results.add(readyEvent.getTerminal());
            }

            @Override
            public void onVimError(VimErrorEvent vimErrorEvent) {
                System.out.println("VIM error: " + vimErrorEvent.getMessage());
            }
        });
        vim.initialise();

        // The terminal listens on host:port and speaks EPAS 2.0 or Nexo 1.0.
        if (!terminalConnects) {
            // For "VF-NEXO-RETAILER" the version is "1.0", for "EPAS" it is "2.0"; the TCP address
            // is built from args[0] and the same port given to the config.
            vim.createTerminal(new TerminalInformation.Builder()
                    .serialNumber("TERMINAL-1")
                    .protocolName(nexo ? "VF-NEXO-RETAILER" : "EPAS")
                    .protocolVersion(nexo ? "1.0" : "2.0")
                    .terminalConnection(new TcpTerminalConnection.Builder()
                            .socketAddress(new InetSocketAddress(args[0], Integer.parseInt(args[1])))
                            .connectionInitiationType(ConnectionInitiationType.EcrInitiated)
                            .connectionManagementType(ConnectionManagementType.ConnectionPersistent)
                            .build())
                    .build());
        }
        // The cast holds because only onTerminalReady can have queued anything before Listener
        // exists.
        Terminal terminal = (Terminal) next(results);
        Listener listener = new Listener(results);
        // The same Listener serves as the VimApi's device listener here and as the result listener
        // of each call below.
        VimApi vimApi = terminal.getVimApi(listener);

        // The three declared capabilities match the three kinds of terminal request that Listener
        // answers: print, display and input.
        vimApi.login(new LoginParameters.Builder()
                .ecrId(ECR_ID)
                .ecrSerial("ECR-SERIAL-1")
                .addEcrCapability(EcrCapabilitiesType.PrinterReceipt)
                .addEcrCapability(EcrCapabilitiesType.CashierDisplay)
                .addEcrCapability(EcrCapabilitiesType.CashierInput)
                .softwareName("PaymentExample")
                .softwareVersion("1.0")
                .softwareManufacturer("Example")
                .build(), listener);
        // Prints whatever arrived, be it success, failure or timeout; the purchase is attempted
        // even after a failed login.
        System.out.println("Login: " + next(results));

        // The amount is parsed from args[2] by BigDecimal, so "12.50" keeps two decimals and
        // malformed text throws before anything is sent.
        vimApi.startTransaction(new TransactionParameters.PurchaseBuilder()
                .ecrId(ECR_ID)
                .ecrTransactionId(new TransactionId("1", new Date()))
                .amount(new BigDecimal(args[2]))
                .build(), listener);
        // Kept so that the exit status can depend on the payment alone.
        Object payment = next(results);
        System.out.println("Payment: " + payment);

        // Logout is attempted whatever the payment's outcome.
        vimApi.logout(new LogoutParameters.Builder().ecrId(ECR_ID).build(), listener);
        System.out.println("Logout: " + next(results));

        vim.unInitialise();
        // Only a TransactionResult gives 0; a TransactionFailureResult or a queued TimeoutReason
        // gives 1.
        System.exit(payment instanceof TransactionResult ? 0 : 1);
    }

    /**
     * Returns the oldest queued answer, waiting at most TIMEOUT_SECONDS; poll gives null when time
     * runs out, and the exception then leaves main without logout or unInitialise.
     */
    private static Object next(BlockingQueue<Object> results) throws InterruptedException {
        Object result = results.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (result == null) {
            throw new IllegalStateException("No answer from the terminal within " + TIMEOUT_SECONDS + " s");
        }
        return result;
    }

    /**
     * Receives the results and the terminal's requests: display requests are shown, print requests
     * are "printed" to the console and input requests for a confirmation are answered with Yes.
     */
    private static final class Listener implements VimApiListener, LoginResultListener, TransactionResultListener,
            LogoutResultListener {

        /**
         * The queue created in main, shared with the VimListener.
         */
        private final BlockingQueue<Object> results;

        Listener(BlockingQueue<Object> results) {
            this.results = results;
        }

        @Override
        public void onDisplayRequest(DisplayRequestData request) {
            System.out.println("Display: " + request.getDisplayOutput());
        }

        @Override
        public void onPrintRequest(PrintRequestData request, PrintReceiver receiver) {
            System.out.println("Print: " + request.getContent());
            // Reports success for any content; nothing is actually printed.
            receiver.printSuccess();
        }

        @Override
        public void onInputRequest(InputRequestData request, InputReceiver receiver) {
            System.out.println("Input: " + request.getInputType() + " -> Yes");
            // Every input request gets a Yes confirmation, whatever its input type.
            receiver.inputConfirmation(ConfirmType.Yes);
        }

        @Override
        public void onInputRequestAborted(InputRequestAbortedData request) {
            System.out.println("Input aborted");
        }

        /**
         * Successes and failures are queued unchanged; main prints them and only checks the
         * payment's type.
         */
        @Override public void onSuccess(LoginResult result) { results.add(result); }
        @Override public void onFailure(LoginFailureResult failure) { results.add(failure); }
        @Override public void onSuccess(TransactionResult result) { results.add(result); }
        @Override public void onFailure(TransactionFailureResult failure) { results.add(failure); }
        @Override public void onSuccess(LogoutResult result) { results.add(result); }
        @Override public void onFailure(LogoutFailureResult failure) { results.add(failure); }
        /**
         * A TimeoutReason is queued in place of a result, so the pending next() returns it for
         * whichever call was waiting.
         */
        @Override public void onTimeout(TimeoutReason cause) { results.add(cause); }

        @Override
        public void onConnectionChangedEvent(ConnectionChangedEvent event) {
            System.out.println("Connection: " + event.getType());
        }

        /**
         * These events are ignored.
         */
        @Override public void onCommunicationErrorEvent(CommunicationErrorEvent event) { }
        @Override public void onCardEvent(CardEvent event) { }
        @Override public void onTerminalMaintenanceEvent(MaintenanceEvent event) { }
        @Override public void onBarcodeScanEvent(BarcodeScanEvent event) { }
        @Override public void onAccountSearchEvent(AccountSearchEvent event) { }
    }
}
