/*
 * Stand-in for a payment terminal, used by the tests and the example. It is NOT the real device and
 * not part of the library: it speaks the EPAS / Nexo wire format (4-byte big-endian length + JSON)
 * just well enough for the library's ECR side. No card, no host, no security.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in payment terminal. ECR-initiated: {@link #listen(int, BigDecimal)} accepts the library's
 * connections. Terminal-initiated: {@link #connect} dials the ECR, identifies itself with TIP and then
 * serves the chosen protocol on the same socket.
 */
public class StandInTerminal implements Closeable {

    public static final String EPAS = "EPAS";
    public static final String NEXO = "VF-NEXO-RETAILER";
    /** TIP marker: 4-byte big-endian value 1 in front of a TIP payload. */
    private static final byte[] TIP_MARKER = {0, 0, 0, 1};
    private static final long DEVICE_REPLY_WAIT_MS = 120_000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Put in a device-reply queue to wake a worker whose request was aborted. */
    private static final JsonObject ABORT = new JsonObject();

    /** TIP framing: false = [00 00 00 01][JSON] raw on the socket; true = that inside a length-prefixed frame. */
    private static volatile boolean tipLengthPrefixed = false;

    private final BigDecimal declineAbove;
    private final String serial;
    private final ServerSocket server;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(daemon("stand-in keep-alive"));
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** POITransactionID.TransactionID of authorised payments -> authorised amount. */
    private final Map<String, BigDecimal> transactions = new ConcurrentHashMap<>();
    /** ServiceID -> {response header, response body} of the Payment and Reversal replies sent. */
    private final Map<String, JsonObject[]> replies = new ConcurrentHashMap<>();
    private volatile boolean deviceRequests = true;
    private volatile String tipResult;

    private StandInTerminal(ServerSocket server, BigDecimal declineAbove, String serial) {
        this.server = server;
        this.declineAbove = declineAbove;
        this.serial = serial;
    }

    /** ECR-initiated mode: listens on 127.0.0.1:port (0 = a free port). Payments above declineAbove (may be null) are refused. */
    public static StandInTerminal listen(int port, BigDecimal declineAbove) throws IOException {
        // Binds only to the loopback address and gives every instance the fixed serial
        // STANDIN-0001, so the ECR must run on the same machine. A real terminal listens on its
        // network interface and reports its own serial number.
        StandInTerminal t = new StandInTerminal(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), declineAbove, "STANDIN-0001");
        daemon("stand-in accept").newThread(t::acceptLoop).start();
        return t;
    }

    /**
     * Terminal-initiated mode: connects to the ECR, sends a POIIdentificationRequest and, on Success,
     * serves the ChosenProtocol on the same socket; on Failure it closes. Returns at once, the TIP
     * exchange runs on the connection's thread (see {@link #getTipResult()}).
     * Protocols are "EPAS", "NEXO" or "Name:Version".
     */
    public static StandInTerminal connect(String host, int port, String serial, String poiId, BigDecimal declineAbove,
                                          String protocol, String... supported) throws IOException {
        StandInTerminal t = new StandInTerminal(null, declineAbove, serial);
        JsonArray list = new JsonArray();
        for (String s : supported) {
            list.add(protocol(s));
        }
        JsonObject request = obj("POITerminal", obj("POISerialNumber", serial, "POIID", poiId),
                "Protocol", protocol(protocol), "SupportedProtocols", list);
        t.start(new Socket(host, port), obj("POIIdentificationRequest", request));
        return t;
    }

    /** The listening port (listen mode), or -1 in terminal-initiated mode. */
    public int getPort() {
        return server == null ? -1 : server.getLocalPort();
    }

    public String getSerialNumber() {
        return serial;
    }

    /** Terminal-initiated mode: null until the POIIdentificationResponse came, then "Success" or its ErrorCondition. */
    public String getTipResult() {
        return tipResult;
    }

    /** Test hook: false skips the Display/Input/Print dialogue during a payment (default true). */
    public void setDeviceRequests(boolean on) {
        deviceRequests = on;
    }

    /** Test hook: TIP frame shape, see {@link #tipLengthPrefixed}. Set before {@link #connect}. */
    public static void setTipLengthPrefixed(boolean on) {
        tipLengthPrefixed = on;
    }

    @Override
    public void close() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Link link : links) {
            link.close();
        }
        keepAlive.shutdownNow();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                start(server.accept(), null);
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void start(Socket socket, JsonObject tipRequest) throws IOException {
        Link link = new Link(socket, tipRequest);
        links.add(link);
        daemon("stand-in link").newThread(link).start();
    }

    /** One connection: a reader thread that dispatches, a worker thread for service requests. */
    private final class Link implements Runnable {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final JsonObject tipRequest;
        final ExecutorService worker = Executors.newSingleThreadExecutor(daemon("stand-in service"));
        final BlockingQueue<JsonObject> deviceReplies = new LinkedBlockingQueue<>();
        final Set<String> pending = ConcurrentHashMap.newKeySet();
        final Set<String> aborted = ConcurrentHashMap.newKeySet();
        volatile Boolean nexo;
        volatile ScheduledFuture<?> ticker;

        Link(Socket socket, JsonObject tipRequest) throws IOException {
            this.socket = socket;
            this.tipRequest = tipRequest;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                if (tipRequest != null && !identify()) {
                    return;
                }
                ticker = keepAlive.scheduleAtFixedRate(() -> write(new byte[0]), 3, 3, TimeUnit.SECONDS);
                while (true) {
                    int length = in.readInt();
                    if (length == 0) {
                        continue;
                    }
                    byte[] data = new byte[length];
                    in.readFully(data);
                    dispatch(JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            } catch (Exception e) {
                if (!socket.isClosed() && !(e instanceof EOFException)) {
                    log("connection ends: " + e);
                }
            } finally {
                close();
            }
        }

        /** TIP exchange; true when the ECR accepted and a protocol was chosen. */
        boolean identify() throws IOException {
            byte[] payload = concat(TIP_MARKER, GSON.toJson(tipRequest).getBytes(StandardCharsets.UTF_8));
            synchronized (out) {
                if (tipLengthPrefixed) {
                    out.writeInt(payload.length);
                }
                out.write(payload);
                out.flush();
            }
            JsonObject reply = JsonParser.parseString(readTipReply()).getAsJsonObject();
            JsonObject body = reply.has("POIIdentificationResponse") ? reply.getAsJsonObject("POIIdentificationResponse") : reply;
            JsonObject response = body.getAsJsonObject("Response");
            boolean success = "Success".equals(str(response, "Result"));
            tipResult = success ? "Success" : String.valueOf(str(response, "ErrorCondition"));
            if (success) {
                nexo = NEXO.equals(str(body.getAsJsonObject("ChosenProtocol"), "Name"));
            }
            log("TIP reply: " + reply);
            return success;
        }

        /** Reads the TIP reply in either shape: [00 00 00 01]{json} raw, or [len]([00 00 00 01]){json}. */
        String readTipReply() throws IOException {
            int first = in.readInt();
            while (first == 0) {
                first = in.readInt();
            }
            byte[] data;
            if (first == 1) {
                data = readJsonObject();
            } else {
                data = new byte[first];
                in.readFully(data);
                if (data.length > 4 && Arrays.equals(Arrays.copyOf(data, 4), TIP_MARKER)) {
                    data = Arrays.copyOfRange(data, 4, data.length);
                }
            }
            return new String(data, StandardCharsets.UTF_8);
        }

        /** Reads exactly one JSON object (up to its closing brace) from the stream. */
        byte[] readJsonObject() throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int depth = 0;
            boolean inString = false;
            boolean escaped = false;
            do {
                int b = in.readUnsignedByte();
                buf.write(b);
                if (escaped) {
                    escaped = false;
                } else if (inString) {
                    escaped = b == '\\';
                    inString = b != '"';
                } else if (b == '"') {
                    inString = true;
                } else if (b == '{') {
                    depth++;
                } else if (b == '}') {
                    depth--;
                }
            } while (depth > 0 || buf.size() < 2);
            return buf.toByteArray();
        }

        void dispatch(JsonObject message) {
            if (message.has("SaleToPOIResponse")) {
                // the ECR's reply to one of our device requests
                deviceReplies.offer(message.getAsJsonObject("SaleToPOIResponse"));
                return;
            }
            JsonObject request = message.getAsJsonObject("SaleToPOIRequest");
            if (request == null) {
                log("ignored: " + message);
                return;
            }
            JsonObject header = request.getAsJsonObject("MessageHeader");
            String category = str(header, "MessageCategory");
            JsonObject body = request.getAsJsonObject(category + "Request");
            if ("Abort".equals(category)) {
                String reference = str(body.getAsJsonObject("MessageReference"), "ServiceID");
                if (reference != null && pending.contains(reference)) {
                    aborted.add(reference);
                    deviceReplies.offer(ABORT);
                }
            } else if ("Device".equals(str(header, "MessageClass"))) {
                answerDevice(header, category, body);
            } else {
                String serviceId = str(header, "ServiceID");
                pending.add(serviceId);
                worker.execute(() -> {
                    try {
                        serve(header, category, body == null ? new JsonObject() : body);
                    } catch (Exception e) {
                        log("failed to serve " + category + ": " + e);
                    } finally {
                        pending.remove(serviceId);
                    }
                });
            }
        }

        /** Device requests from the ECR: barcode input and print. */
        void answerDevice(JsonObject header, String category, JsonObject body) {
            JsonObject reply;
            if ("Input".equals(category)) {
                JsonObject inputData = body.getAsJsonObject("InputData");
                boolean barcode = "Barcode".equals(str(inputData, "InputCommand"));
                // Only a Barcode input command succeeds, and it returns the same fixed EAN13 value
                // without scanning anything. A real terminal returns what was actually scanned or
                // entered. Here any other input command fails with UnavailableService.
                reply = obj("InputResult", obj("Device", str(inputData, "Device"), "InfoQualify", "Input",
                        "Response", barcode ? success() : failure("UnavailableService", "Only barcode input"),
                        "Input", barcode ? obj("InputCommand", "Barcode",
                                "OutputBarcode", obj("BarcodeType", "EAN13", "BarcodeValue", "4006381333931")) : null));
            } else if ("Print".equals(category)) {
                // Reports a successful print without printing anything, unlike a real terminal,
                // which prints on its own printer. The reply echoes only the DocumentQualifier of
                // the request.
                reply = obj("Response", success(),
                        "DocumentQualifier", str(body.getAsJsonObject("PrintOutput"), "DocumentQualifier"));
            } else {
                log("device request not handled: " + category);
                return;
            }
            send("SaleToPOIResponse", asResponse(header), category + "Response", reply);
        }

        void serve(JsonObject header, String category, JsonObject body) throws InterruptedException {
            String serviceId = str(header, "ServiceID");
            JsonObject reply;
            if (aborted.remove(serviceId)) {
                reply = failed(body, "Aborted", "Aborted by the ECR");
            } else {
                reply = compute(header, category, body);
            }
            JsonObject responseHeader = asResponse(header);
            if ("Payment".equals(category) || "Reversal".equals(category)) {
                replies.put(serviceId, new JsonObject[] {responseHeader, reply});
            }
            send("SaleToPOIResponse", responseHeader, category + "Response", reply);
        }

        JsonObject compute(JsonObject header, String category, JsonObject body) throws InterruptedException {
            switch (category) {
                case "Login":
                    if (nexo == null) {
                        JsonElement saleSoftware = body.get("SaleSoftware");
                        nexo = saleSoftware != null && saleSoftware.isJsonArray();
                    }
                    // The Login reply is built from fixed values. The provider or manufacturer,
                    // application name, version, capability list and GlobalStatus OK do not
                    // reflect any device state, unlike a real terminal, which reports its own
                    // software and status.
                    JsonObject software = obj(nexo ? "ProviderIdentification" : "ManufacturerID", "StandIn",
                            "ApplicationName", "StandInTerminal", "SoftwareVersion", "1.0", "CertificationCode", "none");
                    return obj("Response", success(), "POISystemData", obj("DateTime", now(),
                            "POISoftware", nexo ? array(software) : software,
                            "POITerminalData", obj("POISerialNumber", serial, "POICapabilities", array(
                                    "PrinterDocument", "BarcodeScan", "CashierDisplay", "CustomerDisplay", "CashierInput")),
                            "POIStatus", obj("GlobalStatus", "OK")));
                case "Payment":
                    return payment(header, body);
                case "Reversal":
                    return reversal(body);
                case "TransactionStatus":
                    JsonObject reference = body.getAsJsonObject("MessageReference");
                    // Status is looked up only among the Payment and Reversal replies this
                    // instance has sent, which are kept in memory by ServiceID. Any other
                    // ServiceID gives NotFound.
                    JsonObject[] stored = replies.get(String.valueOf(str(reference, "ServiceID")));
                    if (stored == null) {
                        return obj("Response", failure("NotFound", "No such transaction"));
                    }
                    String storedCategory = str(stored[0], "MessageCategory");
                    return obj("Response", success(),
                            "MessageReference", obj("MessageCategory", storedCategory, "ServiceID", str(stored[0], "ServiceID"),
                                    "SaleID", str(stored[0], "SaleID"), "POIID", str(stored[0], "POIID")),
                            "RepeatedMessageResponse", obj("MessageHeader", stored[0],
                                    "RepeatedResponseMessageBody", obj(storedCategory + "Response", stored[1])));
                case "Reconciliation":
                    JsonElement type = body.get("ReconciliationType");
                    // Succeeds without settling anything. The reply carries only the requested
                    // type, or AcquirerReconciliation when none is given, and no transaction
                    // totals.
                    return obj("Response", success(), "ReconciliationType", type == null ? "AcquirerReconciliation" : type);
                case "CardAcquisition":
                    JsonObject eventHeader = obj("MessageClass", "Event", "MessageCategory", "Event", "MessageType", "Notification",
                            "DeviceID", nextId(), "SaleID", str(header, "SaleID"), "POIID", str(header, "POIID"));
                    // No card is read. A CardInserted event is sent at once and the acquisition
                    // succeeds with a fresh transaction ID, whereas a real terminal waits for the
                    // customer to present a card.
                    send("SaleToPOIRequest", eventHeader, "EventNotification", obj("TimeStamp", now(), "EventToNotify", "CardInserted"));
                    return obj("Response", success(), "SaleData", body.get("SaleData"), "POIData", poiData());
                case "AccountSelection":
                    JsonArray items = body.getAsJsonArray("AccountItem");
                    JsonObject first = items == null || items.size() == 0 ? null : items.get(0).getAsJsonObject();
                    return obj("Response", success(), "SaleAccountID", accountId(first));
                case "AccountOperationSelection":
                    JsonObject details = body.getAsJsonObject("AccountDetails");
                    return obj("Response", success(),
                            "SaleAccountID", accountId(details == null ? null : details.getAsJsonObject("AccountItem")),
                            "AccountOperationData", obj("AccountOperation", "CompletePayment"));
                case "EnableService":
                    // EnableService here only drops pending abort marks and queued device replies,
                    // and no service is started on any device.
                    aborted.clear();
                    deviceReplies.clear();
                    return obj("Response", success());
                // These are acknowledged without doing anything. BalanceInquiry returns no balance
                // and Admin runs no administrative service.
                case "Logout":
                case "Admin":
                case "BalanceInquiry":
                    return obj("Response", success());
                default:
                    return obj("Response", failure("UnavailableService", "Not offered by the stand-in"));
            }
        }

        JsonObject payment(JsonObject header, JsonObject body) throws InterruptedException {
            String serviceId = str(header, "ServiceID");
            JsonObject amounts = body.getAsJsonObject("PaymentTransaction").getAsJsonObject("AmountsReq");
            BigDecimal amount = amounts.get("RequestedAmount").getAsBigDecimal();
            // The amount threshold is the only source of a Refusal, with no card or host check.
            // The test is strictly greater, so with declineAbove 10.00 a payment of 10.00 is
            // approved and 10.01 is refused. A null threshold lets every amount through this
            // check.
            if (declineAbove != null && amount.compareTo(declineAbove) > 0) {
                return failed(body, "Refusal", "Declined: amount above " + declineAbove);
            }
            if (deviceRequests) {
                JsonObject display = ask(header, "Display", obj("DisplayOutput", array(obj("ResponseRequiredFlag", true,
                        "Device", "CashierDisplay", "InfoQualify", "Display", "OutputContent", text("Amount " + amount)))));
                JsonObject input = display == ABORT || display == null ? display : ask(header, "Input", obj(
                        "DisplayOutput", obj("Device", "CashierDisplay", "InfoQualify", "Input", "OutputContent", text("Confirm payment?")),
                        "InputData", obj("Device", "CashierInput", "InfoQualify", "Input", "InputCommand", "GetConfirmation")));
                if (input == ABORT) {
                    return failed(body, "Aborted", "Aborted by the ECR");
                }
                JsonObject inputResult = input == null || input.getAsJsonObject("InputResult") == null
                        ? new JsonObject() : input.getAsJsonObject("InputResult");
                JsonObject confirmation = inputResult.getAsJsonObject("Input");
                if (!"Success".equals(str(inputResult.getAsJsonObject("Response"), "Result"))
                        || confirmation == null || !confirmation.has("ConfirmedFlag")
                        || !confirmation.get("ConfirmedFlag").getAsBoolean()) {
                    return failed(body, "Cancel", "Not confirmed at the ECR");
                }
                JsonObject print = ask(header, "Print", obj("PrintOutput", obj("DocumentQualifier", "CustomerReceipt",
                        "ResponseMode", "PrintEnd", "OutputContent", text("STAND-IN RECEIPT", "Amount " + amount))));
                if (print == ABORT) {
                    return failed(body, "Aborted", "Aborted by the ECR");
                }
            }
            if (aborted.remove(serviceId)) {
                return failed(body, "Aborted", "Aborted by the ECR");
            }
            JsonObject poiData = poiData();
            transactions.put(str(poiData.getAsJsonObject("POITransactionID"), "TransactionID"), amount);
            JsonObject paymentData = body.getAsJsonObject("PaymentData");
            JsonElement paymentType = paymentData == null ? null : paymentData.get("PaymentType");
            // Authorisation is simulated. The authorised amount equals the requested one,
            // OnlineFlag is true and OnLinePIN is reported, although no host was contacted and no
            // PIN was entered.
            return obj("Response", success(), "SaleData", body.get("SaleData"), "POIData", poiData,
                    "PaymentResult", obj("PaymentType", paymentType == null ? "Normal" : paymentType,
                            "AmountsResp", obj("AuthorizedAmount", amount, "CashBackAmount", amounts.get("CashBackAmount")),
                            "OnlineFlag", true,
                            "AuthenticationMethod", nexo == Boolean.TRUE ? array("OnLinePIN") : "OnLinePIN"));
        }

        JsonObject reversal(JsonObject body) {
            JsonObject original = body.getAsJsonObject("OriginalPOITransaction");
            JsonObject poiTransactionId = original == null ? null : original.getAsJsonObject("POITransactionID");
            BigDecimal amount = transactions.remove(String.valueOf(str(poiTransactionId, "TransactionID")));
            if (amount == null) {
                return obj("Response", failure("NotFound", "Unknown POITransactionID"));
            }
            JsonElement reversed = body.get("ReversedAmount");
            // The reversed amount is whatever the request gives, or the full stored amount when
            // the request gives none, and it is not checked against what was authorised. The
            // stored entry is removed before this point, so a second reversal of the same
            // TransactionID gives NotFound.
            return obj("Response", success(), "SaleData", nexo == Boolean.TRUE ? null : body.get("SaleData"),
                    "POIData", poiData(), "ReversedAmount", reversed == null ? amount : reversed.getAsBigDecimal());
        }

        /**
         * Sends a device request that belongs to the service request in header and waits for the ECR's
         * reply with the same DeviceID. Returns the reply body, ABORT if the service was aborted, or null.
         */
        JsonObject ask(JsonObject header, String category, JsonObject body) throws InterruptedException {
            String serviceId = str(header, "ServiceID");
            String deviceId = nextId();
            send("SaleToPOIRequest", obj("MessageClass", "Device", "MessageCategory", category, "MessageType", "Request",
                    "ServiceID", serviceId, "DeviceID", deviceId, "SaleID", str(header, "SaleID"), "POIID", str(header, "POIID")),
                    category + "Request", body);
            long deadline = System.currentTimeMillis() + DEVICE_REPLY_WAIT_MS;
            while (true) {
                JsonObject reply = deviceReplies.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (reply == null) {
                    log("no reply to " + category + " request " + deviceId);
                    return null;
                }
                if (reply == ABORT) {
                    if (aborted.remove(serviceId)) {
                        return ABORT;
                    }
                } else if (deviceId.equals(str(reply.getAsJsonObject("MessageHeader"), "DeviceID"))) {
                    return reply.getAsJsonObject(category + "Response");
                } else {
                    log("unexpected reply dropped: " + reply);
                }
            }
        }

        void send(String kind, JsonObject header, String bodyName, JsonObject body) {
            JsonObject message = new JsonObject();
            message.add("MessageHeader", header);
            message.add(bodyName, body);
            write(GSON.toJson(obj(kind, message)).getBytes(StandardCharsets.UTF_8));
        }

        void write(byte[] json) {
            try {
                synchronized (out) {
                    out.writeInt(json.length);
                    out.write(json);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            links.remove(this);
            if (ticker != null) {
                ticker.cancel(false);
            }
            worker.shutdownNow();
            try {
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    /** Failure reply of a service request: Response, plus the SaleData echoed back (payments). */
    private static JsonObject failed(JsonObject requestBody, String errorCondition, String reason) {
        return obj("Response", failure(errorCondition, reason), "SaleData", requestBody.get("SaleData"));
    }

    private JsonObject poiData() {
        return obj("POITransactionID", obj("TransactionID", nextId(), "TimeStamp", now()));
    }

    private JsonObject accountId(JsonObject accountItem) {
        JsonObject id = accountItem == null ? null : accountItem.getAsJsonObject("SaleAccountID");
        return id != null ? id : obj("AccountID", "A" + nextId(), "TimeStamp", now());
    }

    private String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The request header turned into the reply header: everything echoed, MessageType Response. */
    private static JsonObject asResponse(JsonObject requestHeader) {
        JsonObject header = requestHeader.deepCopy();
        header.addProperty("MessageType", "Response");
        return header;
    }

    private static JsonObject success() {
        return obj("Result", "Success");
    }

    private static JsonObject failure(String errorCondition, String reason) {
        return obj("Result", "Failure", "ErrorCondition", errorCondition, "AdditionalResponse", reason);
    }

    private static JsonObject text(String... lines) {
        JsonArray texts = new JsonArray();
        for (String line : lines) {
            texts.add(obj("Text", line));
        }
        return obj("OutputFormat", "Text", "OutputText", texts);
    }

    private static JsonObject protocol(String name) {
        if ("EPAS".equalsIgnoreCase(name)) {
            return obj("Name", EPAS, "Version", "2.0");
        }
        if ("NEXO".equalsIgnoreCase(name) || NEXO.equals(name)) {
            return obj("Name", NEXO, "Version", "1.0");
        }
        String[] parts = name.split(":", 2);
        return obj("Name", parts[0], "Version", parts.length > 1 ? parts[1] : "");
    }

    private static String now() {
        return OffsetDateTime.now().format(TIME);
    }

    /** Builds an object from key/value pairs; null values are left out (as the library's Gson does). */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            JsonElement value = element(keyValues[i + 1]);
            if (value != null) {
                o.add((String) keyValues[i], value);
            }
        }
        return o;
    }

    private static JsonArray array(Object... values) {
        JsonArray a = new JsonArray();
        for (Object value : values) {
            a.add(element(value));
        }
        return a;
    }

    private static JsonElement element(Object value) {
        if (value == null || value instanceof JsonElement) {
            return value == null || ((JsonElement) value).isJsonNull() ? null : (JsonElement) value;
        }
        return GSON.toJsonTree(value);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private static void log(String line) {
        System.err.println("[stand-in terminal] " + line);
    }

    /**
     * {@code StandInTerminal listen <port> [--decline-above N] [--no-device]}
     * {@code StandInTerminal connect <host> <port> <serial> <poiId> <protocol> [supported...] [--decline-above N] [--no-device]}
     */
    public static void main(String[] args) throws Exception {
        List<String> words = new ArrayList<>(Arrays.asList(args));
        BigDecimal declineAbove = null;
        int at = words.indexOf("--decline-above");
        if (at >= 0) {
            declineAbove = new BigDecimal(words.remove(at + 1));
            words.remove(at);
        }
        boolean device = !words.remove("--no-device");
        StandInTerminal terminal;
        if (words.size() >= 2 && "listen".equals(words.get(0))) {
            terminal = listen(Integer.parseInt(words.get(1)), declineAbove);
            log("listening on 127.0.0.1:" + terminal.getPort());
        } else if (words.size() >= 6 && "connect".equals(words.get(0))) {
            terminal = connect(words.get(1), Integer.parseInt(words.get(2)), words.get(3), words.get(4), declineAbove,
                    words.get(5), words.subList(6, words.size()).toArray(new String[0]));
        } else {
            System.err.println("usage: StandInTerminal listen <port> [--decline-above N] [--no-device]\n"
                    + "       StandInTerminal connect <host> <port> <serial> <poiId> <protocol> [supported...] [--decline-above N] [--no-device]\n"
                    + "       protocol: EPAS | NEXO | Name:Version");
            System.exit(2);
            return;
        }
        terminal.setDeviceRequests(device);
        Thread.currentThread().join();
    }
}
