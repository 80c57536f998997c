/*
 * Stand-in for the POS terminal server (a host program that can't be had here) that the app talks
 * to in client mode. It is not the vendor's program: a plain server on loopback that reads the
 * client's framing and encryption as helper/TCPHelper.java and helper/TCPClient.java write them,
 * one connection per request, and answers each protocol name the app's start-and-session,
 * catalogue, customer and order jobs send from its own data file (stubs/hosts/terminal-data.txt)
 * and from what the app has sent it (added or updated contacts, orders), kept in memory. Any other
 * name is answered with an empty payload.
 */
package com.mirotor.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TerminalServer {

    public static final String DATA_FILE = "stubs/hosts/terminal-data.txt";

    // The placeholder keys the app holds, used as they are: TCPHelper encrypts requests with the
    // first pair, TCPClient decrypts replies with the second.
    private static final String REQUEST_KEY = "REPLACE_WITH_24CHAR_KEY_";
    private static final String REQUEST_IV = "CHANGEME";
    private static final String REPLY_KEY = "CHANGE_ME_24_BYTE_KEY___";
    private static final String REPLY_IV = "CHANGEIV";

    private static final String PROTOCOL = "(^|^)";
    private static final String VALUE = "(^v^)";
    private static final String HEADER = "(^h^)";
    private static final String INPUT = "~~";
    private static final String EOF = "<EOF>";

    // CustomerActivity.CustomerColumn: the fields of a contact record, in order.
    private static final String[] CUSTOMER_COLUMNS = {"uuid", "admin_id", "name", "postcode", "passport",
            "address", "city", "state", "email", "phone_1", "phone_2", "phone_3", "fax", "remark",
            "member_number", "member_status", "member_reference_number", "member_category_uuid",
            "member_join_date", "member_category", "nationality", "race", "time_in", "dob"};

    private final Map<String, List<Map<String, String>>> mTables;
    private final Map<String, Function<String, String>> mHandlers = new HashMap<>();
    private final List<Order> mOrders = new ArrayList<>();
    private final SimpleDateFormat mDateServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final ServerSocket mServerSocket;
    private int mNextReceipt;

    /** An order the app sent with makeNewOrder, changed by updateOrder. */
    private static class Order {
        String uuid, number, date, customer, table, admin, pax, status;
        final List<String[]> lines = new ArrayList<>();
    }

    public TerminalServer(int port) throws IOException {
        this(port, Paths.get(DATA_FILE));
    }

    public TerminalServer(int port, Path dataFile) throws IOException {
        mTables = load(dataFile);
        mNextReceipt = Integer.parseInt(setting("receipt_start"));
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());

        mHandlers.put("login", this::login);
        mHandlers.put("versionCheck", input -> setting("version"));
        mHandlers.put("getSetting", this::getSetting);
        mHandlers.put("tablelistCoord", input -> markerList());
        mHandlers.put("getImages", this::getImages);
        mHandlers.put("getAdmin", input -> pairList("users", "uuid", "username"));
        mHandlers.put("getCurrencyList", input -> pairList("currencies", "uuid", "name"));
        mHandlers.put("getServiceStatus", input -> pairList("service_status", "uuid", "name"));
        mHandlers.put("getTaskType", input -> pairList("task_types", "uuid", "name"));
        mHandlers.put("getRemarkTemplate", input -> records(rows("remarks"), "uuid", "code", "text"));
        mHandlers.put("tablelist", input -> tableList());
        mHandlers.put("contactList", input -> records(rows("customers"), "name", "uuid"));
        mHandlers.put("contactDetailInfo", this::contactDetail);
        mHandlers.put("addNewContact", this::addContact);
        mHandlers.put("updateContact", this::updateContact);
        mHandlers.put("categoryInitial", input -> records(select("categories", "parent", ""), "name", "uuid", "colour"));
        mHandlers.put("categorySub", input -> records(select("categories", "parent", input), "name", "uuid", "parent", "colour"));
        mHandlers.put("categoryItem", this::categoryItem);
        mHandlers.put("getCategory", input -> categoryList());
        mHandlers.put("getSetList", input -> records(rows("sets"), "name", "uuid", "item"));
        mHandlers.put("getSetDetail", this::setDetail);
        mHandlers.put("itemInfoItemUUID", this::itemInfo);
        mHandlers.put("itemInfoMFGCode", input -> get(find("items", "mfgcode", input), "uuid"));
        mHandlers.put("makeNewOrder", input -> saveOrder(input, false));
        mHandlers.put("updateOrder", input -> saveOrder(input, true));
        mHandlers.put("getReceiptDetailviaPosUUID", this::receiptDetail);
        mHandlers.put("getReceiptList", input -> receiptList());
        mHandlers.put("getItemOptions", input -> records(select("item_options", "item", input), "uuid", "name", "price"));
        mHandlers.put("getItemSerials", input -> records(select("item_serials", "item", input), "uuid", "serial", "status"));
        mHandlers.put("itemInfoSerialCode", this::serialCode);
        mHandlers.put("itemInfoItemUUIDs", this::itemInfos);
        mHandlers.put("makePayment", this::paymentInformation);
        mHandlers.put("submitPayment", this::submitPayment);
        mHandlers.put("getVehicleList", input -> records(rows("receipt_vehicles"), "uuid", "plate", "customer", "images"));
        mHandlers.put("getVehicleDoc", input -> String.join(INPUT, mVehicleDocs.getOrDefault(input, new String[0])));
        mHandlers.put("saveVehicleDoc", this::saveVehicleDoc);
    }

    public void start() {
        Thread thread = new Thread(() -> {
            while (!mServerSocket.isClosed()) {
                try {
                    Socket socket = mServerSocket.accept();
                    Thread connection = new Thread(() -> serve(socket), "TerminalServer connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "TerminalServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One request per connection: the client sends the encrypted request and reads until the
     * decrypted reply ends in <EOF>, then closes.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            String request = null;
            int length;
            while (request == null && (length = in.read(buffer)) != -1) {
                received.write(buffer, 0, length);
                if (received.size() % 8 == 0) {
                    String text = decrypt(received.toByteArray());
                    if (text.endsWith(EOF)) request = text.substring(0, text.length() - EOF.length());
                }
            }
            if (request == null) return;

            OutputStream out = s.getOutputStream();
            out.write(encrypt(answer(request) + EOF));
            out.flush();
            s.shutdownOutput();
            // Any zero block the client's padding left unread, then the client's close.
            while (in.read(buffer) != -1) {
                // drained
            }
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is ['@' x 31 for version 4 and later] name(^|^)input(^|^)ip; the reply is
     * name(^|^)payload.
     */
    private synchronized String answer(String request) {
        String[] parts = request.replaceFirst("^@+", "").split(Pattern.quote(PROTOCOL), -1);
        String name = parts[0];
        String input = parts.length > 2 ? String.join(PROTOCOL, Arrays.copyOfRange(parts, 1, parts.length - 1)) : "";
        Function<String, String> handler = mHandlers.get(name);
        return name + PROTOCOL + (handler == null ? "" : handler.apply(input));
    }

    // Encrypter's DESede/CBC/ZeroBytePadding is CBC over the text filled with zero bytes to whole
    // blocks; the reader drops the trailing zeros.
    private static byte[] encrypt(String text) throws GeneralSecurityException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return cipher(Cipher.ENCRYPT_MODE, REPLY_KEY, REPLY_IV).doFinal(Arrays.copyOf(bytes, (bytes.length / 8 + 1) * 8));
    }

    private static String decrypt(byte[] data) throws GeneralSecurityException {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, REQUEST_KEY, REQUEST_IV).doFinal(data);
        int length = bytes.length;
        while (length > 0 && bytes[length - 1] == 0) length--;
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    // Handlers; each takes the request's input and returns the reply's payload.

    /**
     * LoginActivity.login: "true(^v^)" and uuid~~id~~group~~name~~hide posmarket~~optometrist~~
     * service charge~~permissions~~version~~compulsory table~~button image~~display image~~
     * vehicle~~pet, or "false".
     */
    private String login(String input) {
        Map<String, String> fields = equalPairs(input);
        Map<String, String> user = user(fields.get("username"), fields.get("password"));
        if (user == null) return "false";
        return "true" + VALUE + String.join(INPUT, get(user, "uuid"), get(user, "id"), get(user, "group"),
                get(user, "name"), get(user, "hide_posmarket"), get(user, "optometrist"), get(user, "service_charge"),
                get(user, "permissions"), setting("version"), get(user, "compulsory_table"), get(user, "button_image"),
                get(user, "display_image"), get(user, "vehicle"), get(user, "pet"));
    }

    /** LoginActivity.populateSettings: seven fields, the first six k=v, the last a 1/0 flag. */
    private String getSetting(String input) {
        Map<String, String> fields = equalPairs(input);
        Map<String, String> user = user(fields.get("username"), fields.get("password"));
        if (user == null) return "Cannot verify user.";
        return String.join(INPUT, "companyid=" + setting("companyid"), "branchid=" + setting("branchid"),
                "companycode=" + setting("companycode"), "username=" + get(user, "username"),
                "password=" + get(user, "password"), "apikey=" + setting("apikey"), setting("sms"));
    }

    /**
     * LayoutActivity.loadMarkerList: floor~~number~~name~~type~~rotation~~flip~~x~~y~~receiptUUID~~
     * receiptName~~transdate, the last three from the open order on that table.
     */
    private String markerList() {
        List<String> records = new ArrayList<>();
        for (Map<String, String> marker : rows("markers")) {
            Order order = get(marker, "type").equals("tbl") ? openOrder(get(marker, "number")) : null;
            records.add(String.join(INPUT, values(marker, "floor", "number", "name", "type", "rotation", "flip", "x", "y"))
                    + INPUT + (order == null ? INPUT + INPUT : order.uuid + INPUT + order.number + INPUT + order.date));
        }
        return String.join(VALUE, records);
    }

    /**
     * ItemImageHelper: input page(^v^)size; records n~~itemUUID~~item name~~Base64 image, a page
     * at a time.
     */
    private String getImages(String input) {
        String[] page = input.split(Pattern.quote(VALUE), -1);
        int size = Integer.parseInt(page[1]);
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> item : rows("items")) {
            if (!get(item, "image").isEmpty()) items.add(item);
        }
        List<String> records = new ArrayList<>();
        for (int i = Integer.parseInt(page[0]) * size; i < items.size() && records.size() < size; i++) {
            records.add(String.join(INPUT, String.valueOf(i + 1), get(items.get(i), "uuid"), get(items.get(i), "name"),
                    get(items.get(i), "image")));
        }
        return String.join(VALUE, records);
    }

    /** TableHelper: number(^v^)name~~... for each table marker. */
    private String tableList() {
        List<String> records = new ArrayList<>();
        for (Map<String, String> marker : select("markers", "type", "tbl")) {
            records.add(get(marker, "number") + VALUE + get(marker, "name"));
        }
        return String.join(INPUT, records);
    }

    /** CustomerActivity: the contact record in CustomerColumn order. */
    private String contactDetail(String uuid) {
        Map<String, String> customer = find("customers", "uuid", uuid);
        return customer == null ? "" : String.join(INPUT, values(customer, CUSTOMER_COLUMNS));
    }

    /** CustomerActivity: "false" when a contact of that name exists, else "true". */
    private String addContact(String record) {
        Map<String, String> customer = customer(record);
        for (Map<String, String> existing : rows("customers")) {
            if (get(existing, "name").equalsIgnoreCase(get(customer, "name"))) return "false";
        }
        if (get(customer, "uuid").isEmpty()) customer.put("uuid", UUID.randomUUID().toString());
        rows("customers").add(customer);
        return "true";
    }

    private String updateContact(String record) {
        Map<String, String> customer = customer(record);
        Map<String, String> existing = find("customers", "uuid", get(customer, "uuid"));
        if (existing == null) return "false";
        existing.putAll(customer);
        return "true";
    }

    /**
     * ReceiptItemCatalogFragment: name~~uuid~~price~~location~~qty~~unit uuid~~unit~~tax type~~
     * tax~~tax enabled~~price uuid~~colour~~serial~~options limit.
     */
    private String categoryItem(String category) {
        List<String> records = new ArrayList<>();
        for (Map<String, String> item : select("items", "category", category)) {
            records.add(String.join(INPUT, get(item, "name"), get(item, "uuid"), get(item, "price"), "", "1",
                    get(item, "unit_uuid"), get(item, "unit_name"), "", "0", "0", get(item, "price_uuid"),
                    get(item, "colour"), get(item, "serial"), get(item, "options_limit")));
        }
        return String.join(VALUE, records);
    }

    /** PrinterCategoryActivity and the category lists: uuid~~name, the name as parent>child. */
    private String categoryList() {
        List<String> records = new ArrayList<>();
        for (Map<String, String> category : rows("categories")) {
            String name = get(category, "name");
            for (Map<String, String> parent = find("categories", "uuid", get(category, "parent")); parent != null;
                 parent = find("categories", "uuid", get(parent, "parent"))) {
                name = get(parent, "name") + ">" + name;
            }
            records.add(get(category, "uuid") + INPUT + name);
        }
        return String.join(VALUE, records);
    }

    /** ReceiptActivity.getSetDetail: the set item's price row (^h^) its members' price rows. */
    private String setDetail(String uuid) {
        Map<String, String> set = find("sets", "uuid", uuid);
        if (set == null) return "";
        List<String> members = new ArrayList<>();
        for (Map<String, String> member : select("set_items", "set", uuid)) {
            Map<String, String> item = find("items", "uuid", get(member, "item"));
            if (item != null) members.add(priceRow(item, get(member, "qty")));
        }
        return priceRow(find("items", "uuid", get(set, "item")), "1") + HEADER + String.join(VALUE, members);
    }

    /**
     * ReceiptActivity.getItemList: input uuid~~customer~~serial or price uuid~~qty(^h^)the
     * receipt's lines as the app holds them; reply the item's price row (^h^) those lines as
     * receipt lines.
     */
    private String itemInfo(String input) {
        String[] parts = input.split(Pattern.quote(HEADER), -1);
        String[] request = parts[0].split(INPUT, -1);
        Map<String, String> item = find("items", "uuid", request[0]);
        if (item == null) return "";
        List<String> lines = new ArrayList<>();
        if (parts.length > 1 && !parts[1].isEmpty()) {
            for (String detail : parts[1].split(Pattern.quote(VALUE), -1)) {
                lines.add(String.join(INPUT, line(null, detail.split(INPUT, -1))));
            }
        }
        return priceRow(item, field(request, 3).isEmpty() ? "1" : field(request, 3)) + HEADER + String.join(VALUE, lines);
    }

    /**
     * makeNewOrder / updateOrder: input header(^h^)lines as ReceiptActivity.sendOrder builds them
     * (header customer~~table~~admin id~~pax~~receipt uuid~~receipt number~~status~~...); reply
     * receiptUUID~~receiptNumber~~.
     */
    private String saveOrder(String input, boolean update) {
        String[] parts = input.split(Pattern.quote(HEADER), -1);
        String[] header = parts[0].split(INPUT, -1);
        Order order = update ? order(field(header, 4)) : null;
        if (order == null) {
            order = new Order();
            order.uuid = UUID.randomUUID().toString();
            order.number = setting("receipt_prefix") + mNextReceipt++;
            order.date = mDateServer.format(new Date());
            mOrders.add(order);
        }
        order.customer = field(header, 0);
        order.table = field(header, 1);
        order.admin = field(header, 2);
        order.pax = field(header, 3);
        order.status = field(header, 6);
        order.lines.clear();
        if (parts.length > 1 && !parts[1].isEmpty()) {
            for (String detail : parts[1].split(Pattern.quote(VALUE), -1)) {
                order.lines.add(line(order, detail.split(INPUT, -1)));
            }
        }
        return order.uuid + INPUT + order.number + INPUT;
    }

    /** ReceiptActivity.getReceiptDetail: the order's lines in ReceiptItemColumn order. */
    private String receiptDetail(String uuid) {
        Order order = order(uuid);
        if (order == null) return "";
        List<String> lines = new ArrayList<>();
        for (String[] line : order.lines) lines.add(String.join(INPUT, line));
        return String.join(VALUE, lines);
    }

    /**
     * ReceiptDataSource: number~~table~~pax~~uuid~~transdate~~status~~amount~~paid~~payment type~~
     * customer uuid~~person id~~customer name~~service charge~~table name.
     */
    private String receiptList() {
        List<String> records = new ArrayList<>();
        for (Order order : mOrders) {
            double amount = 0;
            for (String[] line : order.lines) amount += number(line[13]) * number(line[14]) - number(line[15]);
            records.add(String.join(INPUT, order.number, order.table, order.pax, order.uuid, order.date, order.status,
                    money(amount), money(0), "", order.customer, order.admin,
                    get(find("customers", "uuid", order.customer), "name"), money(0),
                    get(find("markers", "number", order.table), "name")));
        }
        return String.join(VALUE, records);
    }

    // Sales: payments and vehicle documents the app has sent, by receipt uuid.
    private final Map<String, Double> mPaid = new HashMap<>();
    private final Map<String, String[]> mVehicleDocs = new HashMap<>();

    /**
     * BarcodeActivity: a scanned serial as itemUUID~~serial~~serialUUID, or an empty item uuid
     * with the message in field 3 when no item has that serial.
     */
    private String serialCode(String serial) {
        Map<String, String> row = find("item_serials", "serial", serial);
        if (row == null) return String.join(INPUT, "", "", "", "Invalid serial.");
        return String.join(INPUT, get(row, "item"), get(row, "serial"), get(row, "uuid"));
    }

    /** ReceiptActivity.populateItemInfos: the price row of each item uuid sent, (^v^) joined. */
    private String itemInfos(String input) {
        List<String> rows = new ArrayList<>();
        for (String uuid : input.split(Pattern.quote(VALUE), -1)) {
            Map<String, String> item = find("items", "uuid", uuid);
            if (item != null) rows.add(priceRow(item, "1"));
        }
        return String.join(VALUE, rows);
    }

    /**
     * PaymentFragment: label~~value rows of an order, Total and Balance among them (what is left
     * after the payments submitted so far).
     */
    private String paymentInformation(String uuid) {
        Order order = order(uuid);
        if (order == null) return "";
        double total = orderTotal(order);
        double paid = mPaid.getOrDefault(uuid, 0.0);
        return String.join(VALUE, "(Receipt No." + INPUT + order.number, "Date" + INPUT + order.date,
                "Total" + INPUT + money(total), "Total Paid" + INPUT + money(paid),
                "Balance" + INPUT + money(Math.max(total - paid, 0)));
    }

    /**
     * ReceiptActivity.submitPayment: header (as makeNewOrder's, with the amount received and the
     * change in fields 9 and 10)(^h^)lines. The amount received less the change is booked to the
     * order; 0 and 0 is a reprint. The reply is the receipt for PrinterHelper: lines split by ~~,
     * columns by |.
     */
    private String submitPayment(String input) {
        String[] header = input.split(Pattern.quote(HEADER), -1)[0].split(INPUT, -1);
        Order order = order(field(header, 4));
        if (order == null) return "";
        mPaid.merge(order.uuid, number(field(header, 9)) - number(field(header, 10)), Double::sum);
        double total = orderTotal(order);
        double paid = mPaid.get(order.uuid);
        List<String> lines = new ArrayList<>(Arrays.asList("Layout 2", setting("companycode"), "dashline",
                "column size", "|", "Receipt No.|" + order.number, "Date|" + order.date, "dashline"));
        for (String[] line : order.lines) {
            lines.add(line[2] + " x" + line[14] + "|" + money(number(line[13]) * number(line[14]) - number(line[15])));
        }
        lines.addAll(Arrays.asList("dashline", "Total|" + money(total), "Paid|" + money(paid),
                "Change|" + money(number(field(header, 10)))));
        return String.join(INPUT, lines);
    }

    /** ReceiptActivity: receipt uuid(^v^)vehicle uuid(^v^)customer(^v^)mileage(^v^)next date(^v^)remark(^v^)next mileage. */
    private String saveVehicleDoc(String input) {
        String[] doc = input.split(Pattern.quote(VALUE), -1);
        mVehicleDocs.put(doc[0], doc);
        return "true";
    }

    private static double orderTotal(Order order) {
        double total = 0;
        for (String[] line : order.lines) total += number(line[13]) * number(line[14]) - number(line[15]);
        return total;
    }

    // Records.

    /**
     * ReceiptItem.ItemColumn: the price row of an item (name, uuid, price, location, qty, unit
     * uuid, unit, tax type, tax, tax enabled, price uuid, ..., options limit, ...), 41 fields.
     */
    private String priceRow(Map<String, String> item, String quantity) {
        String[] row = new String[41];
        Arrays.fill(row, "");
        row[0] = get(item, "name");
        row[1] = get(item, "uuid");
        row[2] = get(item, "price");
        row[4] = Double.toString(number(quantity));
        row[5] = get(item, "unit_uuid");
        row[6] = get(item, "unit_name");
        row[8] = "0";
        row[9] = "0";
        row[10] = get(item, "price_uuid");
        row[11] = get(item, "name");
        row[12] = get(item, "mfgcode");
        row[15] = get(find("categories", "uuid", get(item, "category")), "name");
        row[17] = "0";
        row[23] = get(item, "price");
        row[24] = "0";
        row[26] = "0";
        row[29] = "0";
        row[30] = get(item, "serial");
        row[31] = "0";
        row[32] = "0";
        row[34] = "0";
        row[36] = get(item, "options_limit");
        return String.join(INPUT, row);
    }

    /**
     * ReceiptItem.ReceiptItemColumn: a receipt line (51 fields) from a line as ReceiptActivity's
     * getPOSDetailString sends it. Kept in an order, the line gets its own detail uuid, and the
     * discount, sent as a percentage, is kept as an amount (what getDiscPercentage reads back).
     */
    private String[] line(Order order, String[] detail) {
        String[] line = new String[51];
        Arrays.fill(line, "");
        double price = number(field(detail, 1));
        line[0] = field(detail, 38).isEmpty() && order != null ? UUID.randomUUID().toString() : field(detail, 38);
        line[1] = field(detail, 6);
        line[2] = decode(field(detail, 3));
        line[4] = setting("companyid");
        line[6] = field(detail, 0);
        line[7] = decode(field(detail, 12));
        line[10] = field(detail, 20);
        line[13] = money(price);
        line[14] = field(detail, 2);
        line[15] = order == null ? field(detail, 4) : money(price * number(field(detail, 2)) * number(field(detail, 4)) / 100);
        line[22] = field(detail, 16);
        line[23] = field(detail, 23).isEmpty() && order != null ? mDateServer.format(new Date()) : field(detail, 23);
        line[27] = field(detail, 15);
        line[28] = field(detail, 30);
        line[29] = field(detail, 21);
        line[30] = field(detail, 22);
        line[31] = field(detail, 5);
        line[32] = field(detail, 24);
        line[33] = field(detail, 25);
        line[34] = decode(field(detail, 13));
        line[35] = field(detail, 14);
        line[36] = field(detail, 26).equals("taxcodeuuid") ? "" : field(detail, 26);
        line[37] = field(detail, 28);
        line[38] = field(detail, 29);
        line[39] = field(detail, 31);
        line[40] = "0";
        line[41] = field(detail, 34);
        line[42] = field(detail, 39);
        line[43] = decode(field(detail, 18));
        line[44] = field(detail, 19);
        line[45] = field(detail, 17);
        line[46] = field(detail, 41);
        line[50] = field(detail, 42);
        if (order != null) {
            line[3] = order.uuid;
            line[12] = order.number;
            line[24] = order.admin;
        }
        return line;
    }

    private Map<String, String> customer(String record) {
        String[] fields = record.split(INPUT, -1);
        Map<String, String> customer = new LinkedHashMap<>();
        for (int i = 0; i < CUSTOMER_COLUMNS.length; i++) customer.put(CUSTOMER_COLUMNS[i], field(fields, i));
        return customer;
    }

    /** The latest order on a table that is not void. */
    private Order openOrder(String table) {
        for (int i = mOrders.size() - 1; i >= 0; i--) {
            Order order = mOrders.get(i);
            if (order.table.equals(table) && !order.status.equals("Void")) return order;
        }
        return null;
    }

    private Order order(String uuid) {
        for (Order order : mOrders) {
            if (order.uuid.equals(uuid)) return order;
        }
        return null;
    }

    private Map<String, String> user(String username, String password) {
        for (Map<String, String> user : rows("users")) {
            if (get(user, "username").equalsIgnoreCase(username) && get(user, "password").equals(password)) return user;
        }
        return null;
    }

    /** "uuid,name" pairs joined by "~~", the form FormatHelper.stringToPairList reads. */
    private String pairList(String table, String key, String value) {
        List<String> pairs = new ArrayList<>();
        for (Map<String, String> row : rows(table)) pairs.add(get(row, key) + "," + get(row, value));
        return String.join(INPUT, pairs);
    }

    private static String records(List<Map<String, String>> rows, String... columns) {
        List<String> records = new ArrayList<>();
        for (Map<String, String> row : rows) records.add(String.join(INPUT, values(row, columns)));
        return String.join(VALUE, records);
    }

    private static String[] values(Map<String, String> row, String... columns) {
        String[] values = new String[columns.length];
        for (int i = 0; i < columns.length; i++) values[i] = get(row, columns[i]);
        return values;
    }

    /** Fields such as "username=x~~password=y" as a map. */
    private static Map<String, String> equalPairs(String input) {
        Map<String, String> pairs = new HashMap<>();
        for (String field : input.split(INPUT, -1)) {
            int equal = field.indexOf('=');
            if (equal > 0) pairs.put(field.substring(0, equal), field.substring(equal + 1));
        }
        return pairs;
    }

    // Data file tables.

    private static Map<String, List<Map<String, String>>> load(Path file) throws IOException {
        Map<String, List<Map<String, String>>> tables = new HashMap<>();
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                rows = new ArrayList<>();
                tables.put(line.substring(1, line.length() - 1), rows);
                columns = null;
            } else if (columns == null) {
                columns = line.split("\\|", -1);
            } else {
                String[] fields = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) row.put(columns[i], field(fields, i));
                rows.add(row);
            }
        }
        return tables;
    }

    private List<Map<String, String>> rows(String table) {
        return mTables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    private List<Map<String, String>> select(String table, String column, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            if (get(row, column).equals(value)) rows.add(row);
        }
        return rows;
    }

    private Map<String, String> find(String table, String column, String value) {
        List<Map<String, String>> rows = select(table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String setting(String key) {
        return get(find("settings", "key", key), "value");
    }

    private static String get(Map<String, String> row, String column) {
        return row == null ? "" : row.getOrDefault(column, "");
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index] : "";
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Undoes FormatHelper.convertToUTF8. */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
