/*
 * Runs every test once per protocol name against a FakeTerminal on a loopback port. The library
 * connects to the fake, each request it sends is queued as JSON, and the test answers with reply
 * only when it chooses. login and startAdmin call the API, then take the matching request from the
 * queue, so requests are consumed in the order the library sends them. The tests pin refusals made
 * without sending anything, timeout delivery to the job listener, dropping a response whose
 * ServiceID does not match, and keeping a token in a payment response.
 */
package com.solralio.vim.internal.protocol;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solralio.vim.Recorder;
import com.solralio.vim.TestVim;
import com.solralio.vim.api.Terminal;
import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ServiceIdentificationType;
import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.AdminResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.api.results.LogoutFailureResult;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * The rules the jobs rest on, in EpasProtocolHandler and NexoProtocolHandler, through the shared
 * library ({@link TestVim}) and a scripted terminal that answers only when the test says so.
 */
@RunWith(Parameterized.class)
public class ProtocolRulesTest {

    /**
     * ecrId for every request; the timeout test also expects it back in the TimeoutReason.
     */
    static final String ECR = "ECR-RULES";

    @Parameterized.Parameter
    public String protocol;

    FakeTerminal fake;
    Terminal terminal;
    /**
     * One Recorder serves as the VimApi listener and as every job's listener; results are taken
     * from it by type through result(Class).
     */
    Recorder rec = new Recorder();
    VimApi api;

    @Parameterized.Parameters(name = "{0}")
    public static Object[] protocols() {
        // Each value is the protocol name handed to TestVim.createTerminal and shown as the test's
        // name.
        return new Object[] {"EPAS", "VF-NEXO-RETAILER"};
    }

    @Before
    public void connect() throws Exception {
        fake = new FakeTerminal();
        // The fake binds port 0 first, so its actual port is known before the terminal is created
        // to connect there.
        terminal = TestVim.createTerminal(TestVim.nextSerial("RULES"), protocol, fake.server.getLocalPort());
        api = terminal.getVimApi(rec);
    }

    @After
    public void close() throws IOException {
        // Closing the fake also ends its reader thread through the closed socket.
        fake.close();
    }

    @Test
    public void refusedWithLoggedOutBeforeLogin() throws Exception {
        // No login has happened, so the transaction is refused with LoggedOut.
        api.startTransaction(purchase(), rec);
        assertEquals(FailureErrorType.LoggedOut, rec.result(TransactionFailureResult.class).getError());
        // A 300 ms wait that finds nothing queued shows no Payment request reached the terminal.
        assertNull("sent while logged out", fake.requests.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void refusedWhileAnotherDialogueIsOpen() throws Exception {
        login();
        // The admin request is left unanswered, so its dialogue stays open for the two refusals
        // that follow.
        JsonObject admin = startAdmin();
        api.startTransaction(purchase(), rec);
        // A second dialogue is refused with NotAllowed, while logout during a dialogue is refused
        // with Busy.
        assertEquals(FailureErrorType.NotAllowed, rec.result(TransactionFailureResult.class).getError());
        api.logout(new LogoutParameters.Builder().ecrId(ECR).build(), rec);
        assertEquals(FailureErrorType.Busy, rec.result(LogoutFailureResult.class).getError());
        assertNull("sent while busy", fake.requests.poll(300, TimeUnit.MILLISECONDS));
        // Answering the admin request last ends the open dialogue before the test finishes.
        fake.reply(admin, serviceId(admin), SUCCESS);
        rec.result(AdminResult.class);
    }

    @Test
    public void timeoutCallsOnTimeoutOfTheJobListener() throws Exception {
        login();
        startAdmin();
        // The 60 s SERVICE timer the handler scheduled for the admin request, moved to 1 s.
        Field handler = Terminal.class.getDeclaredField("protocolHandler");
        handler.setAccessible(true);
        ((MessageSender) handler.get(terminal)).extendTimeout(ChannelType.SERVICE, 1);
        TimeoutReason reason = rec.result(TimeoutReason.class);
        assertEquals(ECR, reason.getEcrId());
        assertEquals(terminal.getTerminalInformation().getTerminalId(), reason.getTerminalId());
        startAdmin(); // the timed-out request no longer blocks the next one
    }

    @Test
    public void responseWithWrongServiceIdIsIgnored() throws Exception {
        login();
        JsonObject admin = startAdmin();
        // One above the real ServiceID; the Refusal sent under it must be dropped, so the success
        // sent next is the result that arrives.
        String wrong = String.valueOf(Long.parseLong(serviceId(admin)) + 1);
        fake.reply(admin, wrong, "{\"Response\":{\"Result\":\"Failure\",\"ErrorCondition\":\"Refusal\"}}");
        fake.reply(admin, serviceId(admin), SUCCESS);
        rec.result(AdminResult.class);
    }

    @Test
    public void paymentWithTokenWithoutSchemeIdKeepsItsToken() throws Exception {
        login();
        api.startTransaction(purchase(), rec);
        JsonObject payment = next("Payment");
        // The response echoes the request's SaleData. The token sits in _vf_Token with no scheme
        // id, while the _vf_TokenResponse entry names only the requested type and the result. The
        // assertion expects the first token response of the result to carry TOKEN-1 anyway.
        fake.reply(payment, serviceId(payment), "{\"Response\":{\"Result\":\"Success\"},\"SaleData\":"
                + payment.getAsJsonObject("PaymentRequest").get("SaleData") + ",\"POIData\":{\"POITransactionID\":"
                + "{\"TransactionID\":\"T1\",\"TimeStamp\":\"2024-01-01T00:00:00.000Z\"}},\"PaymentResult\":"
                + "{\"PaymentType\":\"Normal\",\"AmountsResp\":{\"AuthorizedAmount\":10}},"
                + "\"_vf_Token\":[{\"TokenRequestedType\":\"Customer\",\"TokenValue\":\"TOKEN-1\"}],"
                + "\"_vf_TokenResponse\":[{\"_vf_TokenRequest\":{\"TokenRequestedType\":\"Customer\"},"
                + "\"TokenResult\":\"Success\"}]}");
        TransactionResult result = rec.result(TransactionResult.class);
        assertEquals("TOKEN-1", result.getTokenResponses().get(0).getToken().getValue());
    }

    /**
     * Minimal success body, valid as the body of any category's response.
     */
    static final String SUCCESS = "{\"Response\":{\"Result\":\"Success\"}}";

    /**
     * Logs in and completes the Login dialogue: the request is taken from the fake and answered
     * with success and POISystemData, then the LoginResult is drained from the recorder.
     */
    void login() throws Exception {
        api.login(new LoginParameters.Builder().ecrId(ECR).ecrSerial("ECR-SERIAL")
                .addEcrCapability(EcrCapabilitiesType.PrinterReceipt).softwareName("ProtocolRulesTest")
                .softwareVersion("1.0").softwareManufacturer("Solralio").build(), rec);
        JsonObject login = next("Login");
        // EPAS names the software maker ManufacturerID and takes POISoftware as one object; the
        // other protocol uses ProviderIdentification and wraps POISoftware in an array.
        String software = "{\"" + (protocol.equals("EPAS") ? "ManufacturerID" : "ProviderIdentification")
                + "\":\"Fake\",\"ApplicationName\":\"Fake\",\"SoftwareVersion\":\"1\",\"CertificationCode\":\"none\"}";
        fake.reply(login, serviceId(login), "{\"Response\":{\"Result\":\"Success\"},\"POISystemData\":{"
                + "\"DateTime\":\"2024-01-01T00:00:00.000Z\",\"POISoftware\":"
                + (protocol.equals("EPAS") ? software : "[" + software + "]")
                + ",\"POITerminalData\":{\"POISerialNumber\":\"FAKE\"},\"POIStatus\":{\"GlobalStatus\":\"OK\"}}}");
        rec.result(LoginResult.class);
    }

    /**
     * Starts a PrintXReport admin and returns the Admin request the fake received, still
     * unanswered.
     */
    JsonObject startAdmin() throws InterruptedException {
        api.startAdmin(new AdminParameters.Builder().ecrId(ECR)
                .serviceIdentification(ServiceIdentificationType.PrintXReport).build(), rec);
        return next("Admin");
    }

    /**
     * A purchase of 10 with ECR transaction id "1", used where only the refusal or the response
     * matters.
     */
    static TransactionParameters purchase() {
        return new TransactionParameters.PurchaseBuilder().ecrId(ECR)
                .ecrTransactionId(new TransactionId("1", new Date())).amount(BigDecimal.TEN).build();
    }

    /**
     * Waits up to TestVim.TIMEOUT seconds and fails unless the next request has the expected
     * MessageCategory, so any unexpected request in between breaks the test.
     */
    JsonObject next(String category) throws InterruptedException {
        JsonObject request = fake.requests.poll(TestVim.TIMEOUT, TimeUnit.SECONDS);
        assertNotNull("no " + category + " request sent", request);
        assertEquals(category, request.getAsJsonObject("MessageHeader").get("MessageCategory").getAsString());
        return request;
    }

    static String serviceId(JsonObject request) {
        return request.getAsJsonObject("MessageHeader").get("ServiceID").getAsString();
    }

    /** Accepts the library's connection, queues each SaleToPOIRequest, writes the replies the test gives. */
    static final class FakeTerminal implements Closeable {
        /**
         * Loopback port 0 with a backlog of 1: one connection from the library on a port the
         * system picks.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final BlockingQueue<JsonObject> requests = new LinkedBlockingQueue<>();
        /**
         * volatile because the reader thread sets it and the test thread reads it in reply and
         * close.
         */
        volatile Socket socket;

        FakeTerminal() throws IOException {
            Thread reader = new Thread(() -> {
                try (Socket s = server.accept()) {
                    socket = s;
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        // Each frame is a 4-byte big-endian length followed by that many bytes of
                        // UTF-8 JSON; only the SaleToPOIRequest object is queued.
                        byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        if (frame.length > 0) { // empty frames are keep-alives
                            requests.add(JsonParser.parseString(new String(frame, UTF_8)).getAsJsonObject()
                                    .getAsJsonObject("SaleToPOIRequest"));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // connection closed
                }
            });
            // Daemon, so a reader blocked in accept or read cannot keep the JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        /** Replies to request with the given ServiceID in the header and body as the category's response body. */
        void reply(JsonObject request, String serviceId, String body) throws IOException {
            // The header is copied so the request the test holds keeps its own ServiceID and
            // MessageType.
            JsonObject header = request.getAsJsonObject("MessageHeader").deepCopy();
            header.addProperty("MessageType", "Response");
            header.addProperty("ServiceID", serviceId);
            JsonObject response = new JsonObject();
            response.add("MessageHeader", header);
            // The body key is the category plus "Response", so an Admin request is answered under
            // AdminResponse.
            response.add(header.get("MessageCategory").getAsString() + "Response", JsonParser.parseString(body));
            JsonObject message = new JsonObject();
            message.add("SaleToPOIResponse", response);
            byte[] json = message.toString().getBytes(UTF_8);
            // socket is set once the reader accepted; reply is only called after next returned a
            // request, so it is not null by then.
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(json.length);
            out.write(json);
            out.flush();
        }

        @Override
        public void close() throws IOException {
            // Closing the server ends a pending accept; closing the socket ends the reader's
            // blocking read.
            server.close();
            if (socket != null) {
                socket.close();
            }
        }
    }
}
