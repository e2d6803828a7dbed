// Stand-in for the remote document-signing service that the app calls through app.net.ServerApi.
// A small working replacement: it serves every URL the app calls on 127.0.0.1, keeps its state in
// memory and computes each answer from that state and the request. Subscriptions, enrolment codes,
// devices, documents (PDF) and DocuSign transactions come in at run time through POST /_admin/seed
// (or a seed file given at start); GET /_admin/state shows the state.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import validatedid.android.DTOs.AppearanceDTO;
import validatedid.android.DTOs.DeviceEnrollmentDTO;
import validatedid.android.DTOs.DeviceInfoDTO;
import validatedid.android.DTOs.DigitalIdSignatureDTO;
import validatedid.android.DTOs.DisclaimerTextResponseDTO;
import validatedid.android.DTOs.DocGUIDTO;
import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.DTOs.DocSnapshotDTO;
import validatedid.android.DTOs.DocuSignTransactionCertRequestDTO;
import validatedid.android.DTOs.DocuSignTransactionInfoDTO;
import validatedid.android.DTOs.DocuSignTransactionSignatureDTO;
import validatedid.android.DTOs.EvidenceDataDTO;
import validatedid.android.DTOs.OauthRequestDTO;
import validatedid.android.DTOs.OauthResponseDTO;
import validatedid.android.DTOs.OtherDataDTO;
import validatedid.android.DTOs.RGPDAgreeTextDTO;
import validatedid.android.DTOs.RGPDDataDTO;
import validatedid.android.DTOs.RGPDFields;
import validatedid.android.DTOs.RejectedSignatureDTO;
import validatedid.android.DTOs.SearchTermsDTO;
import validatedid.android.DTOs.ServerLocalDocumentDTO;
import validatedid.android.DTOs.ServerLocalDocumentSignatureDTO;
import validatedid.android.DTOs.ServerSignatureDTO;
import validatedid.android.DTOs.SignatureDataDTO;
import validatedid.android.DTOs.SignerDTO;
import validatedid.android.DTOs.SignerDataResponseDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.DTOs.SubscriptionConfigurationDTO;
import validatedid.android.DTOs.UserNoticeDTO;
import validatedid.android.DTOs.VisibleDTO;
import validatedid.android.DTOs.Forms.FormDTO;

public final class SigningService {
    static final int PAGE_BATCH = 2;
    static final int MAX_PIN_FAILURES = 3;

    public static final class Subscription {
        public String Name;
        public String Pass;
        public AppearanceDTO Appearance;
        public boolean Geolocation;
        public Map<String, RGPDDataDTO> RgpdTexts = new HashMap<>();
        public Map<String, String> AgreeTexts = new HashMap<>();
        public Map<String, Map<String, DisclaimerTextResponseDTO>> Disclaimers = new HashMap<>();
    }

    public static final class Code {
        public String Code;
        public int Uses;
        public String Subscription;
        public int Region;
    }

    public static final class Device {
        public String Id;
        public String Name;
        public String Description;
        public String Model;
        public String Subscription;
        public int Region;
    }

    public static final class Signer {
        public SignerDTO Signer;
        public String Device;
        public String UserId;
        public String Pin;
        public int PinFailures;
        public String Status = "Pending";
        public String SignatureImage;
        public String SignaturePoints;
        public String Language;
        public SignerDataResponseDTO SignerDataAnswer;
        public FormDTO FormAnswer;
        public String RejectionReason;
        public UserNoticeDTO[] UserNoticeAnswers;
    }

    public static final class Document {
        public String DocGUI;
        public String FileName;
        public String Subscription;
        public List<String> Tags = new ArrayList<>();
        public String Pdf;
        public String Status = "Pending";
        public String LocalDocumentGUID;
        public List<Signer> Signers = new ArrayList<>();
    }

    public static final class Transaction {
        public String TransactionId;
        public String SignerName;
        public String SignerEmail;
        public String DocumentName;
        public String Pdf;
        public String Status = "Pending";
        public String Phone;
        public String Otp;
        public String SignaturePoints;
    }

    /** The whole state; also the shape of a seed. */
    public static final class State {
        public List<Subscription> Subscriptions = new ArrayList<>();
        public List<Code> Codes = new ArrayList<>();
        public List<Device> Devices = new ArrayList<>();
        public List<Document> Documents = new ArrayList<>();
        public List<Transaction> DocuSign = new ArrayList<>();
        public Map<String, Long> Tokens = new HashMap<>();
    }

    /** An answer: status, and a JSON or text body (none for 204). */
    static final class Reply extends Exception {
        final int status;
        final String body;
        final boolean json;

        Reply(int status, String body, boolean json) {
            super(body, null, false, false);
            this.status = status;
            this.body = body;
            this.json = json;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String clientId;
    private final String clientKey;
    private final Map<String, ByteArrayOutputStream> fragments = new HashMap<>();
    private State state = new State();
    private HttpServer server;

    public SigningService(String clientId, String clientKey) {
        this.clientId = clientId;
        this.clientKey = clientKey;
    }

    /** Usage: SigningService PORT CLIENT_ID CLIENT_KEY [SEED_FILE] */
    public static void main(String[] args) throws Exception {
        SigningService service = new SigningService(args[1], args[2]);
        if (args.length > 3) {
            service.seed(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
        }
        service.start(Integer.parseInt(args[0]));
        System.out.println("[signing service] listening on http://127.0.0.1:" + args[0] + "/");
    }

    public SigningService start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds the subscriptions, codes, devices, documents and transactions of a seed. */
    public synchronized String seed(String json) {
        State seed = gson.fromJson(json, State.class);
        state.Subscriptions.addAll(seed.Subscriptions);
        state.Codes.addAll(seed.Codes);
        state.Devices.addAll(seed.Devices);
        state.DocuSign.addAll(seed.DocuSign);
        for (Document document : seed.Documents) {
            if (document.DocGUI == null) {
                document.DocGUI = UUID.randomUUID().toString();
            }
            for (Signer signer : document.Signers) {
                if (signer.Signer.SignerGUI == null) {
                    signer.Signer.SignerGUI = UUID.randomUUID().toString();
                }
            }
            state.Documents.add(document);
        }
        return gson.toJson(seed);
    }

    public synchronized String state() {
        return gson.toJson(state);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = new Reply(500, "Internal error: " + e, false);
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (reply.json ? "application/json" : "text/plain") + "; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange, byte[] body) throws Reply, IOException {
        String method = exchange.getRequestMethod();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        List<String> p = new ArrayList<>();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                p.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
            }
        }
        String text = new String(body, StandardCharsets.UTF_8);
        String path = String.join("/", p);

        if (path.equals("_admin/seed") && method.equals("POST")) {
            return ok(seed(text));
        }
        if (path.equals("_admin/state")) {
            return ok(state());
        }
        if (p.size() == 4 && path.startsWith("_admin/docusign/") && p.get(3).equals("otp")) {
            return new Reply(200, transaction(p.get(2)).Otp, false);
        }
        if (p.size() == 3 && p.get(0).equals("devices") && p.get(2).equals("deviceinfo")) {
            Device device = find(state.Devices, d -> d.Id.equals(p.get(1)));
            if (device == null) {
                throw fail(404, "Device not found: " + p.get(1));
            }
            DeviceInfoDTO info = new DeviceInfoDTO();
            info.DeviceName = device.Name;
            info.DeviceDescription = device.Description;
            info.Region = device.Region;
            return ok(gson.toJson(info));
        }
        if (path.equals("devices") && method.equals("POST")) {
            return enroll(gson.fromJson(text, DeviceEnrollmentDTO.class));
        }
        if (path.equals("oauth/token")) {
            return token(auth, gson.fromJson(text, OauthRequestDTO.class));
        }
        if (p.size() >= 3 && p.get(0).equals("docusign") && p.get(1).equals("transaction")) {
            return docuSign(method, auth, p, text);
        }

        Device device = device(auth);
        if (path.equals("pendingsignatures/device")) {
            return list(s -> device.Name.equals(s.Device), device, "There are no pending signatures for this device");
        }
        if (p.size() == 3 && path.startsWith("pendingsignatures/user/")) {
            return list(s -> p.get(2).equals(s.UserId), device, "There are no pending signatures for user " + p.get(2));
        }
        if (path.equals("pendingsignatures/searches")) {
            Map<String, String> terms = gson.fromJson(text, SearchTermsDTO.class).Terms;
            return list(s -> matches(s, terms), device, null);
        }
        if (p.size() == 2 && p.get(0).equals("documentsnapshot")) {
            DocSnapshotDTO snapshot = new DocSnapshotDTO();
            snapshot.DocSnapshot = Pages.render(document(p.get(1)).Pdf, 1, 1, stamps(document(p.get(1))), 300).get(0);
            return ok(gson.toJson(snapshot));
        }
        if (p.size() == 2 && p.get(0).equals("documentrendered")) {
            Document document = document(p.get(1));
            List<String> pages = Pages.render(document.Pdf, 1, Integer.MAX_VALUE, stamps(document), 0);
            return ok(gson.toJson(pages(pages, pages.size(), -1)));
        }
        if (p.size() == 5 && p.get(0).equals("signers") && p.get(2).equals("documentrendered")) {
            Document document = documentOf(p.get(1));
            int first = Integer.parseInt(p.get(4));
            int total = Pages.count(document.Pdf);
            int last = Math.min(total, first + PAGE_BATCH - 1);
            return ok(gson.toJson(pages(Pages.render(document.Pdf, first, last, stamps(document), 0), total, last < total ? last + 1 : -1)));
        }
        if (path.equals("subscription/appearance")) {
            return ok(gson.toJson(subscription(device.Subscription).Appearance));
        }
        if (path.equals("subscription/geolocation")) {
            SubscriptionConfigurationDTO configuration = new SubscriptionConfigurationDTO();
            configuration.Geolocation = subscription(device.Subscription).Geolocation;
            return ok(gson.toJson(configuration));
        }
        if (p.size() >= 4 && p.get(0).equals("pendingsignatures")) {
            return texts(p);
        }
        if (p.size() == 3 && p.get(0).equals("signers") && p.get(2).equals("signerdata")) {
            return signerData(pending(p.get(1)), gson.fromJson(text, SignerDataResponseDTO.class));
        }
        if (p.size() == 3 && p.get(0).equals("signatures") && p.get(2).equals("formresponse")) {
            Signer signer = pending(p.get(1));
            FormDTO form = gson.fromJson(text, FormDTO.class);
            if (signer.Signer.Form == null || form == null || form.Sections == null) {
                throw fail(400, "The signer has no form to answer");
            }
            signer.FormAnswer = form;
            return done();
        }
        if (p.size() == 2 && p.get(0).equals("serversignature")) {
            sign(pending(p.get(1)), gson.fromJson(text, ServerSignatureDTO.class));
            return done();
        }
        if (p.size() == 2 && p.get(0).equals("serversignaturefragment")) {
            return fragment(device, p.get(1), exchange.getRequestHeaders().getFirst("fragment"), body);
        }
        if (p.size() == 2 && p.get(0).equals("rejectedsignature")) {
            Signer signer = pending(p.get(1));
            signer.RejectionReason = gson.fromJson(text, RejectedSignatureDTO.class).RejectionReason;
            signer.Status = "Rejected";
            settle(documentOf(p.get(1)));
            return done();
        }
        if (p.size() == 2 && p.get(0).equals("digitalidsignature")) {
            return digitalId(pending(p.get(1)), gson.fromJson(text, DigitalIdSignatureDTO.class));
        }
        if (path.equals("offlinesigneddocument")) {
            return offlineDocument(device, gson.fromJson(text, ServerLocalDocumentDTO.class));
        }
        throw fail(404, "No such call: " + method + " /" + path);
    }

    private Reply enroll(DeviceEnrollmentDTO enrollment) throws Reply {
        Code code = find(state.Codes, c -> c.Code.equals(enrollment.EnrollmentCode));
        if (code == null) {
            throw fail(403, "The enrollment code is not valid");
        }
        if (code.Uses <= 0) {
            throw fail(409, "The enrollment code is depleted");
        }
        code.Uses--;
        for (String id : enrollment.DeviceIDs) {
            Device device = find(state.Devices, d -> d.Id.equals(id));
            if (device == null) {
                device = new Device();
                device.Id = id;
                device.Name = code.Subscription + "-" + (state.Devices.size() + 1);
                state.Devices.add(device);
            }
            device.Description = enrollment.DeviceDescription;
            device.Model = enrollment.DeviceModel;
            device.Subscription = code.Subscription;
            device.Region = code.Region;
        }
        return done();
    }

    private Device device(String auth) throws Reply {
        String id = basicUser(auth);
        Device device = find(state.Devices, d -> d.Id.equals(id));
        if (device == null) {
            throw fail(403, "The device is not enrolled");
        }
        return device;
    }

    /** The decoded "user:password" of a Basic header (standard or URL-safe Base64), or "". */
    private static String basicCredentials(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return "";
        }
        String encoded = auth.substring(6).trim();
        byte[] decoded;
        try {
            decoded = Base64.getDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            decoded = Base64.getUrlDecoder().decode(encoded);
        }
        return new String(decoded, StandardCharsets.UTF_8);
    }

    private static String basicUser(String auth) {
        String credentials = basicCredentials(auth);
        return credentials.contains(":") ? credentials.substring(0, credentials.indexOf(':')) : credentials;
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    /** The pending signers that pass the test; none is the 404 text when there are none, or null for an empty list. */
    private Reply list(Predicate<Signer> test, Device device, String none) throws Reply {
        List<SignerDocumentDTO> result = new ArrayList<>();
        for (Document document : state.Documents) {
            for (Signer signer : document.Signers) {
                if (signer.Status.equals("Pending") && device.Subscription.equals(document.Subscription) && test.test(signer)) {
                    SignerDocumentDTO item = new SignerDocumentDTO();
                    item.DocGUI = document.DocGUI;
                    item.FileName = document.FileName;
                    item.IndexServerOrder = result.size();
                    item.SignerDTO = signer.Signer;
                    item.SignatureStatus = SignerDocumentDTO.SignatureStatusType.Pending;
                    result.add(item);
                }
            }
        }
        if (result.isEmpty() && none != null) {
            throw fail(404, none);
        }
        return ok(gson.toJson(result));
    }

    private boolean matches(Signer signer, Map<String, String> terms) {
        Document document = documentOf(signer.Signer.SignerGUI);
        return terms != null
                && (!terms.containsKey("Device") || terms.get("Device").equals(signer.Device))
                && (!terms.containsKey("SignerId") || terms.get("SignerId").equals(signer.UserId))
                && (!terms.containsKey("Tag") || document.Tags.contains(terms.get("Tag")));
    }

    private static DocRenderedPagesDTO pages(List<String> pages, int total, int next) {
        DocRenderedPagesDTO rendered = new DocRenderedPagesDTO();
        rendered.DocPageRendered = pages.toArray(new String[0]);
        rendered.NumberOfPages = total;
        rendered.NextPage = next;
        return rendered;
    }

    private static List<Pages.Stamp> stamps(Document document) {
        List<Pages.Stamp> stamps = new ArrayList<>();
        for (Signer signer : document.Signers) {
            if (signer.Status.equals("Signed")) {
                stamps.add(new Pages.Stamp(signer.Signer.Visible, signer.SignatureImage));
                if (signer.Signer.AdditionalSignatures != null) {
                    for (VisibleDTO visible : signer.Signer.AdditionalSignatures) {
                        stamps.add(new Pages.Stamp(visible, signer.SignatureImage));
                    }
                }
            }
        }
        return stamps;
    }

    private Document document(String docGui) throws Reply {
        Document document = find(state.Documents, d -> d.DocGUI.equals(docGui));
        if (document == null) {
            throw fail(404, "Document not found: " + docGui);
        }
        return document;
    }

    private Document documentOf(String signerGui) {
        return find(state.Documents, d -> find(d.Signers, s -> s.Signer.SignerGUI.equals(signerGui)) != null);
    }

    private Signer signer(String signerGui) throws Reply {
        Document document = documentOf(signerGui);
        if (document == null) {
            throw fail(400, "Element not found.Signer with Signer id: " + signerGui);
        }
        return find(document.Signers, s -> s.Signer.SignerGUI.equals(signerGui));
    }

    /** A signer that can still sign or reject. */
    private Signer pending(String signerGui) throws Reply {
        Signer signer = signer(signerGui);
        if (!signer.Status.equals("Pending")) {
            throw fail(409, "The signature is not in unsigned status. The signature status is: " + signer.Status);
        }
        return signer;
    }

    private Subscription subscription(String name) throws Reply {
        Subscription subscription = find(state.Subscriptions, s -> s.Name.equals(name));
        if (subscription == null) {
            throw fail(404, "Subscription not found: " + name);
        }
        return subscription;
    }

    /** RGPD text, RGPD agree text and disclaimer text of a signer, by language (English when missing). */
    private Reply texts(List<String> p) throws Reply {
        Signer signer = signer(p.get(1));
        Subscription subscription = subscription(documentOf(p.get(1)).Subscription);
        String language = p.get(p.size() - 1);
        if (p.get(2).equals("rgpdtext")) {
            RGPDDataDTO text = byLanguage(subscription.RgpdTexts, language);
            RGPDDataDTO filled = new RGPDDataDTO();
            filled.Tittle = text.Tittle;
            filled.Body = text.Body;
            filled.Fields = new ArrayList<>();
            filled.Fields.add(field("SignerName", signer.Signer.SignerName));
            filled.Fields.add(field("NumberID", signer.Signer.NumberID));
            return ok(gson.toJson(filled));
        }
        if (p.get(2).equals("rgpdagreetext")) {
            RGPDAgreeTextDTO agree = new RGPDAgreeTextDTO();
            agree.AgreeText = byLanguage(subscription.AgreeTexts, language);
            return ok(gson.toJson(agree));
        }
        if (p.get(2).equals("disclaimertext") && p.size() == 5) {
            Map<String, DisclaimerTextResponseDTO> texts = subscription.Disclaimers.get(p.get(3));
            if (texts == null) {
                throw fail(404, "Disclaimer type not found: " + p.get(3));
            }
            return ok(gson.toJson(byLanguage(texts, language)));
        }
        throw fail(404, "No such text: " + p.get(2));
    }

    private static <T> T byLanguage(Map<String, T> texts, String language) throws Reply {
        T text = texts.containsKey(language) ? texts.get(language) : texts.get("en");
        if (text == null) {
            throw fail(404, "Text not found for language " + language);
        }
        return text;
    }

    private static RGPDFields field(String key, String value) {
        RGPDFields field = new RGPDFields();
        field.Key = key;
        field.Value = value;
        return field;
    }

    private Reply signerData(Signer signer, SignerDataResponseDTO data) throws Reply {
        if (signer.Signer.SignerData == null) {
            throw fail(400, "The signer has no signer data to complete");
        }
        List<String> allowed = signer.Signer.SignerData.TypeOfIdsAllowed;
        if (allowed != null && !allowed.isEmpty() && !allowed.contains(data.TypeOfID)) {
            throw fail(400, "The type of ID is not allowed: " + data.TypeOfID);
        }
        if (isEmpty(data.SignerName) || isEmpty(data.NumberID)) {
            throw fail(400, "The signer name and ID number are required");
        }
        signer.SignerDataAnswer = data;
        signer.Signer.SignerName = data.SignerName;
        signer.Signer.NumberID = data.NumberID;
        signer.Signer.TypeOfID = data.TypeOfID;
        return done();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Checks and stores a handwritten signature, then marks the signer signed. */
    private void sign(Signer signer, ServerSignatureDTO signature) throws Reply {
        if (signature == null || signature.EvidenceData == null || signature.EvidenceData.length == 0) {
            throw fail(400, "The signature has no evidence data");
        }
        EvidenceDataDTO evidence = signature.EvidenceData[0];
        if (signer.Signer.LocationRequired && (evidence.Location == null || evidence.Location.provider == null)) {
            throw fail(400, "Provider is not validated");
        }
        String points = points(evidence.RawData);
        String image = null;
        if (evidence.OtherData != null) {
            for (OtherDataDTO other : evidence.OtherData) {
                if (other.DataType == OtherDataDTO.TypeOfOtherData.SignatureImage) {
                    image = other.Data;
                }
            }
        }
        if (image == null) {
            throw fail(400, "The signature has no image");
        }
        Base64.getDecoder().decode(image);
        int notices = signer.Signer.UserNotices == null ? 0 : signer.Signer.UserNotices.length;
        int answers = signature.UserNotice == null ? 0 : signature.UserNotice.length;
        if (notices != answers) {
            throw fail(400, "The user notices are not answered: " + answers + " of " + notices);
        }
        signer.SignaturePoints = points;
        signer.SignatureImage = image;
        signer.UserNoticeAnswers = signature.UserNotice;
        signer.Language = signature.Language;
        signer.Status = "Signed";
        settle(documentOf(signer.Signer.SignerGUI));
    }

    /** The gzipped Base64 points of a signature; an empty one is refused. */
    private static String points(SignatureDataDTO raw) throws Reply {
        if (raw == null || raw.Data == null) {
            throw fail(400, "The signature has no raw data");
        }
        String points;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(raw.Data)))) {
            points = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            throw fail(400, "The signature data cannot be read: " + e.getMessage());
        }
        if (points.trim().isEmpty()) {
            throw fail(400, "The signature is empty");
        }
        return points;
    }

    private static void settle(Document document) {
        boolean signed = true;
        boolean open = false;
        for (Signer signer : document.Signers) {
            open |= signer.Status.equals("Pending");
            signed &= signer.Status.equals("Signed");
        }
        if (!open) {
            document.Status = signed ? "Signed" : "Rejected";
        }
    }

    private Reply fragment(Device device, String signerGui, String part, byte[] body) throws Reply {
        String key = device.Id + "/" + signerGui;
        if ("first".equals(part) || !fragments.containsKey(key)) {
            fragments.put(key, new ByteArrayOutputStream());
        }
        fragments.get(key).writeBytes(body);
        if ("first".equals(part) || "continuation".equals(part)) {
            return done();
        }
        String json = new String(fragments.remove(key).toByteArray(), StandardCharsets.UTF_8);
        sign(pending(signerGui), gson.fromJson(json, ServerSignatureDTO.class));
        return done();
    }

    private Reply digitalId(Signer signer, DigitalIdSignatureDTO signature) throws Reply {
        if (!signer.Signer.isDigitalIdUser) {
            throw fail(400, "The signer is not a digital ID user");
        }
        if (signer.PinFailures >= MAX_PIN_FAILURES) {
            throw fail(409, "The digital ID user is blocked");
        }
        if (signature.Pin == null || !signature.Pin.equals(signer.Pin)) {
            signer.PinFailures++;
            throw fail(403, "Incorrect PIN");
        }
        signer.PinFailures = 0;
        sign(signer, signature.ServerSignature);
        return done();
    }

    private Reply offlineDocument(Device device, ServerLocalDocumentDTO upload) throws Reply {
        Subscription subscription = upload.Subscription == null ? null
                : find(state.Subscriptions, s -> s.Name.equals(upload.Subscription.SubscriptionName) && s.Pass.equals(upload.Subscription.SubscriptionPass));
        if (subscription == null) {
            throw fail(401, "The subscription credentials are not valid");
        }
        Document existing = upload.LocalDocumentGUID == null ? null : find(state.Documents, d -> upload.LocalDocumentGUID.equals(d.LocalDocumentGUID));
        if (existing == null) {
            Document document = new Document();
            document.DocGUI = UUID.randomUUID().toString();
            document.FileName = upload.FileName;
            document.Subscription = subscription.Name;
            document.Pdf = upload.DocContent;
            document.LocalDocumentGUID = upload.LocalDocumentGUID;
            try {
                Pages.count(document.Pdf);
            } catch (IOException | RuntimeException e) {
                throw fail(400, "The document is not a PDF");
            }
            state.Documents.add(document);
            for (ServerLocalDocumentSignatureDTO uploaded : upload.Signatures) {
                Signer signer = new Signer();
                signer.Signer = new SignerDTO();
                signer.Signer.SignerGUI = UUID.randomUUID().toString();
                signer.Signer.SignerName = uploaded.SignerName;
                signer.Signer.NumberID = uploaded.NumberID;
                signer.Signer.TypeOfID = uploaded.TypeOfID;
                signer.Signer.eMail = uploaded.eMail;
                signer.Signer.Visible = uploaded.Visible;
                signer.Signer.AdditionalSignatures = uploaded.AdditionalSignatures;
                signer.Device = device.Name;
                document.Signers.add(signer);
                try {
                    sign(signer, uploaded.Signature);
                } catch (Reply refused) {
                    state.Documents.remove(document);
                    throw refused;
                }
            }
            existing = document;
        }
        DocGUIDTO guid = new DocGUIDTO();
        guid.DocGUI = existing.DocGUI;
        return ok(gson.toJson(guid));
    }

    private Reply token(String auth, OauthRequestDTO request) throws Reply {
        if (!basicCredentials(auth).equals(clientId + ":" + clientKey)) {
            throw fail(401, "invalid_client");
        }
        if (request == null || !"password".equals(request.grant_type) || !"device".equals(request.scope)
                || find(state.Devices, d -> d.Id.equals(request.username)) == null) {
            throw fail(401, "invalid_grant");
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        OauthResponseDTO response = new OauthResponseDTO();
        response.access_token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        response.expires_in = "3600";
        response.token_type = "bearer";
        state.Tokens.put(response.access_token, System.currentTimeMillis() + 3600_000L);
        return ok(gson.toJson(response));
    }

    private void bearer(String auth) throws Reply {
        Long expiry = auth != null && auth.startsWith("Bearer ") ? state.Tokens.get(auth.substring(7).trim()) : null;
        if (expiry == null || expiry < System.currentTimeMillis()) {
            throw fail(401, "The access token is not valid");
        }
    }

    private Transaction transaction(String id) throws Reply {
        Transaction transaction = find(state.DocuSign, t -> t.TransactionId.equals(id));
        if (transaction == null) {
            throw fail(404, "Transaction not found: " + id);
        }
        return transaction;
    }

    private Reply docuSign(String method, String auth, List<String> p, String text) throws Reply {
        Transaction transaction = transaction(p.get(2));
        if (p.size() == 3 && method.equals("GET")) {
            bearer(auth);
            DocuSignTransactionInfoDTO info = new DocuSignTransactionInfoDTO();
            info.SignerName = transaction.SignerName;
            info.SignerEmail = transaction.SignerEmail;
            info.DocumentName = transaction.DocumentName;
            info.TransactionId = transaction.TransactionId;
            info.DocumentHash = sha256(transaction.Pdf);
            return ok(gson.toJson(info));
        }
        if (!transaction.Status.equals("Pending")) {
            throw fail(409, "The transaction is " + transaction.Status);
        }
        if (p.size() == 4 && p.get(3).equals("certrequest")) {
            device(auth);
            transaction.Phone = gson.fromJson(text, DocuSignTransactionCertRequestDTO.class).PhoneNumber;
            transaction.Otp = String.format("%06d", random.nextInt(1_000_000));
            System.out.println("[signing service] one-time code for transaction " + transaction.TransactionId
                    + " sent to " + transaction.Phone + ": " + transaction.Otp);
            return done();
        }
        if (p.size() == 4 && p.get(3).equals("signature")) {
            bearer(auth);
            DocuSignTransactionSignatureDTO signature = gson.fromJson(text, DocuSignTransactionSignatureDTO.class);
            if (transaction.Otp != null && !transaction.Otp.equals(signature.OTP)) {
                throw fail(403, "The one-time code is not valid");
            }
            transaction.SignaturePoints = points(signature.RawData);
            transaction.Status = "Signed";
            return done();
        }
        throw fail(404, "No such DocuSign call");
    }

    private static String sha256(String base64) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(base64 == null ? new byte[0] : Base64.getDecoder().decode(base64));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(String json) {
        return new Reply(200, json, true);
    }

    private static Reply done() {
        return new Reply(204, null, false);
    }

    private static Reply fail(int status, String text) {
        return new Reply(status, text, false);
    }
}
