/*
 * Stand-in for the POS terminal server (a host program that can't be had here) that the app talks
 * to in client mode. It is not the vendor's program: a plain server on loopback that reads the
 * client's framing and encryption as helper/TCPHelper.java and helper/TCPClient.java write them,
 * one connection per request, and answers each protocol name the app's start-and-session,
 * catalogue, customer and order jobs send from its own data file (stubs/hosts/terminal-data.txt)
 * and from what the app has sent it (added or updated contacts, orders, payments), kept in memory.
 * Any other name is answered with an empty payload.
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
        mTables = load(Paths.get(DATA_FILE));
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
        mHandlers.put("itemInfoSerialCode", this::serialCode);
        mHandlers.put("itemInfoItemUUIDs", this::itemInfos);
        mHandlers.put("makePayment", this::paymentInformation);
        mHandlers.put("submitPayment", this::submitPayment);
        mHandlers.put("getVehicleDoc", input -> String.join(INPUT, mVehicleDocs.getOrDefault(input, new String[0])));
        mHandlers.put("saveVehicleDoc", this::saveVehicleDoc);
        mHandlers.put("getItemList", input -> itemList());
        mHandlers.put("getItemType", input -> records(rows("item_types"), "uuid", "name"));
        mHandlers.put("getUnit", input -> records(rows("units"), "uuid", "name"));
        mHandlers.put("addUnit", this::addUnit);
        mHandlers.put("addNewItem", this::addItem);
        mHandlers.put("updateItem", this::updateItem);
        mHandlers.put("getImage", this::itemImage);
        mHandlers.put("setItemPhoto", this::setItemPhoto);
        mHandlers.put("getContactHistory", input -> records(rows("tasks"), TASK_COLUMNS));
        mHandlers.put("saveContactHistory", this::saveTask);
        mHandlers.put("getContactHistory_doc_type2", this::taskImages);
        mHandlers.put("saveContactHistory_doc_type2", this::saveTaskImages);
        mHandlers.put("getContactHistoryTask", input -> records(rows("cases"), CASE_COLUMNS));
        mHandlers.put("saveContactHistoryTask", this::saveCase);
        mHandlers.put("deleteContactHistoryTask", this::deleteCase);
        mHandlers.put("getOptoJobsheetList", input -> optoJobSheetList());
        mHandlers.put("getOptoJobsheet", this::optoJobSheet);
        mHandlers.put("getOptoJobSheetPhotos", input -> photos("opto_job_sheets", input));
        mHandlers.put("setOptoJobSheetPhotos", input -> savePhotos("opto_job_sheets", input));
        mHandlers.put("getPetList", input -> petList());
        mHandlers.put("getPetPhotos", input -> photos("pets", input));
        mHandlers.put("setPetPhotos", input -> savePhotos("pets", input));
        mHandlers.put("getPetJobSheetList", input -> petJobSheetList());
        mHandlers.put("getPetJobSheetPhotos", input -> photos("pet_job_sheets", input));
        mHandlers.put("setPetJobSheetPhotos", input -> savePhotos("pet_job_sheets", input));
        mHandlers.put("getVehicleList", input -> vehicleList());
        mHandlers.put("getVehicle", uuid -> String.join(INPUT, values(find("vehicles", "uuid", uuid), VEHICLE_COLUMNS)));
        mHandlers.put("getVehiclePhotos", input -> photos("vehicles", input));
        mHandlers.put("setVehiclePhotos", input -> savePhotos("vehicles", input));
        mHandlers.put("getVehicleModel", input -> names("vehicle_models"));
        mHandlers.put("getVehicleMaker", input -> names("vehicle_makers"));
        mHandlers.put("getVehicleColor", input -> names("vehicle_colors"));
        mHandlers.put("addVehicle", input -> saveVehicle(input, false));
        mHandlers.put("updateVehicle", input -> saveVehicle(input, true));
        mHandlers.put("getReport", this::report);
        mHandlers.put("XWRequestPhotoData", this::photoUpload);
        mHandlers.put("getItemOptions", uuid -> records(select("item_options", "item", uuid), "uuid", "name", "price"));
        mHandlers.put("getItemSerials", this::itemSerials);
        mHandlers.put("getPaymentStatus", this::paymentStatus);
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
     * receipt's lines as the app holds them; reply the item's price row, at the customer's price
     * where one is kept, (^h^) those lines as receipt lines.
     */
    private String itemInfo(String input) {
        String[] parts = input.split(Pattern.quote(HEADER), -1);
        String[] request = parts[0].split(INPUT, -1);
        Map<String, String> item = find("items", "uuid", request[0]);
        if (item == null) return "";
        // The customer's own price, where one is kept, replaces the item's.
        for (Map<String, String> price : select("customer_prices", "customer", field(request, 1))) {
            if (get(price, "item").equals(request[0])) {
                item = new HashMap<>(item);
                item.put("price", get(price, "price"));
            }
        }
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
            records.add(String.join(INPUT, order.number, order.table, order.pax, order.uuid, order.date, order.status,
                    money(orderTotal(order)), money(mPaid.getOrDefault(order.uuid, 0.0)), "", order.customer,
                    order.admin, get(find("customers", "uuid", order.customer), "name"), money(0),
                    get(find("markers", "number", order.table), "name")));
        }
        return String.join(VALUE, records);
    }

    // Job sheets, pets and vehicles (JobSheet*, Pet* and Vehicle* screens). Photos are kept in
    // the photos table under the table of the record they belong to, as the app encodes them.

    // The eye-test fields of a JobSheetActivity.JobSheetColumn report block, in order.
    private static final String[] EYE_FIELDS = {"print", "sph_right", "cyl_right", "ax_right", "add_right",
            "va_right", "sph_left", "cyl_left", "ax_left", "add_left", "va_left", "seg_ht_right", "seg_ht_left",
            "pd_near", "pd_right", "pd_left", "oc_ht_right", "oc_ht_left"};

    // JobSheetActivity.JobSheetColumn: the 88 fields of an optometry job sheet, in order.
    private static final String[] JOB_SHEET_COLUMNS = jobSheetColumns();

    // VehicleActivity.VehicleColumn: the fields of a vehicle record, in order.
    private static final String[] VEHICLE_COLUMNS = {"uuid", "customer_uuid", "registration_number", "model",
            "maker", "mileage", "color", "vin", "engine_number", "road_tax_expiry", "remark", "buying_price",
            "selling_price", "chassis_number"};

    private static String[] jobSheetColumns() {
        List<String> columns = new ArrayList<>(Arrays.asList("uuid", "number", "reference_uuid", "receipt_number",
                "customer_uuid", "customer_name", "date"));
        for (String field : EYE_FIELDS) columns.add("current_" + field);
        columns.addAll(Arrays.asList("frame", "lenses", "remark"));
        for (int i = 1; i <= 6; i++) {
            for (String field : new String[]{"remark", "filename", "byte_string", "print"}) columns.add("photo_0" + i + "_" + field);
        }
        for (String field : EYE_FIELDS) columns.add("previous_" + field);
        for (String field : EYE_FIELDS) columns.add("prescription_" + field);
        return columns.toArray(new String[0]);
    }

    /**
     * JobSheetDataSource.createObject (JobSheetListActivity.JobSheetListColumn): number~~customer
     * name~~ic~~date (dd/M/yyyy hh:mm:ss aa)~~receipt number~~amount~~remark~~uuid. The app sends
     * seven empty fields and filters the list itself.
     */
    private String optoJobSheetList() {
        SimpleDateFormat listDate = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa", Locale.US);
        List<String> records = new ArrayList<>();
        for (Map<String, String> sheet : rows("opto_job_sheets")) {
            Map<String, String> customer = find("customers", "uuid", get(sheet, "customer_uuid"));
            String date;
            try {
                date = listDate.format(mDateServer.parse(get(sheet, "date")));
            } catch (java.text.ParseException e) {
                date = get(sheet, "date");
            }
            records.add(String.join(INPUT, get(sheet, "number"), get(customer, "name"), get(customer, "passport"), date,
                    get(sheet, "receipt_number"), get(sheet, "amount"), get(sheet, "remark"), get(sheet, "uuid")));
        }
        return String.join(VALUE, records);
    }

    /** JobSheetActivity: the sheet in JobSheetColumn order, its photo slots from the photos table. */
    private String optoJobSheet(String uuid) {
        Map<String, String> sheet = find("opto_job_sheets", "uuid", uuid);
        if (sheet == null) return "";
        String[] record = values(sheet, JOB_SHEET_COLUMNS);
        record[5] = get(find("customers", "uuid", get(sheet, "customer_uuid")), "name");
        for (int i = 1; i <= 6; i++) {
            Map<String, String> photo = photo("opto_job_sheets", uuid, String.valueOf(i));
            record[Arrays.asList(JOB_SHEET_COLUMNS).indexOf("photo_0" + i + "_filename")] = get(photo, "filename");
            record[Arrays.asList(JOB_SHEET_COLUMNS).indexOf("photo_0" + i + "_byte_string")] = get(photo, "image");
        }
        return String.join(INPUT, record);
    }

    /** PetListFragment: uuid~~customer~~name~~type~~breed~~gender. */
    private String petList() {
        List<String> records = new ArrayList<>();
        for (Map<String, String> pet : rows("pets")) {
            records.add(String.join(INPUT, get(pet, "uuid"), get(find("customers", "uuid", get(pet, "customer")), "name"),
                    get(pet, "name"), get(pet, "type"), get(pet, "breed"), get(pet, "gender")));
        }
        return String.join(VALUE, records);
    }

    /** PetJobSheetListFragment: uuid~~pet uuid~~number~~date~~customer~~pet name. */
    private String petJobSheetList() {
        List<String> records = new ArrayList<>();
        for (Map<String, String> sheet : rows("pet_job_sheets")) {
            Map<String, String> pet = find("pets", "uuid", get(sheet, "pet"));
            records.add(String.join(INPUT, get(sheet, "uuid"), get(sheet, "pet"), get(sheet, "number"), get(sheet, "date"),
                    get(find("customers", "uuid", get(pet, "customer")), "name"), get(pet, "name")));
        }
        return String.join(VALUE, records);
    }

    /** VehicleListFragment and ReceiptVehicleActivity: uuid~~plate number~~customer~~photo count. */
    private String vehicleList() {
        List<String> records = new ArrayList<>();
        for (Map<String, String> vehicle : rows("vehicles")) {
            int count = 0;
            for (Map<String, String> photo : select("photos", "table", "vehicles")) {
                if (get(photo, "uuid").equals(get(vehicle, "uuid")) && !get(photo, "image").isEmpty()) count++;
            }
            records.add(String.join(INPUT, get(vehicle, "uuid"), get(vehicle, "registration_number"),
                    get(find("customers", "uuid", get(vehicle, "customer_uuid")), "name"), String.valueOf(count)));
        }
        return String.join(VALUE, records);
    }

    /** VehicleActivity's model, maker and colour spinners: names joined by (^v^). */
    private String names(String table) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> row : rows(table)) names.add(get(row, "name"));
        return String.join(VALUE, names);
    }

    /**
     * VehicleActivity: the record in VehicleColumn order, joined by ~~; reply the vehicle's uuid,
     * or empty when the vehicle to update is unknown (the app reads empty as not saved).
     */
    private String saveVehicle(String record, boolean update) {
        String[] fields = record.split(INPUT, -1);
        Map<String, String> vehicle = update ? find("vehicles", "uuid", field(fields, 0)) : new LinkedHashMap<>();
        if (vehicle == null) return "";
        for (int i = 0; i < VEHICLE_COLUMNS.length; i++) vehicle.put(VEHICLE_COLUMNS[i], field(fields, i));
        if (!update) {
            if (get(vehicle, "uuid").isEmpty()) vehicle.put("uuid", UUID.randomUUID().toString());
            rows("vehicles").add(vehicle);
        }
        return get(vehicle, "uuid");
    }

    /** The image lists: position~~image for each filled slot of the record. */
    private String photos(String table, String uuid) {
        List<Map<String, String>> photos = new ArrayList<>();
        for (Map<String, String> photo : select("photos", "table", table)) {
            if (get(photo, "uuid").equals(uuid) && !get(photo, "image").isEmpty()) photos.add(photo);
        }
        photos.sort((a, b) -> Double.compare(number(get(a, "position")), number(get(b, "position"))));
        return records(photos, "position", "image");
    }

    /**
     * The image lists' save: uuid(^h^)file~~position~~image(^v^)...; each slot sent replaces the
     * one kept. "false" when the record is unknown.
     */
    private String savePhotos(String table, String input) {
        String[] parts = input.split(Pattern.quote(HEADER), -1);
        if (find(table, "uuid", parts[0]) == null || parts.length < 2) return "false";
        for (String entry : parts[1].split(Pattern.quote(VALUE), -1)) {
            String[] fields = entry.split(INPUT, -1);
            Map<String, String> photo = photo(table, parts[0], field(fields, 1));
            if (photo == null) {
                photo = new LinkedHashMap<>();
                photo.put("table", table);
                photo.put("uuid", parts[0]);
                photo.put("position", field(fields, 1));
                rows("photos").add(photo);
            }
            photo.put("filename", field(fields, 0));
            photo.put("image", field(fields, 2));
        }
        return "true";
    }

    private Map<String, String> photo(String table, String uuid, String position) {
        for (Map<String, String> photo : select("photos", "table", table)) {
            if (get(photo, "uuid").equals(uuid) && get(photo, "position").equals(position)) return photo;
        }
        return null;
    }

    // Reports and image upload: the photo requests this terminal sent to an app's image-upload
    // screen, and the photos the app sent back, by request id.
    private static final String PHOTO_KEY = "REPLACE_WITH_24BYTE_KEY!";
    private static final String PHOTO_IV = "IV_HERE_";
    private final List<String> mPhotoRequests = new ArrayList<>();
    private final Map<String, String> mPhotos = new HashMap<>();

    /**
     * ReportSearchActivity: input report name(^v^)date from(^v^)date to; the reply is the report as
     * HTML, which the screen shows as it comes. It sums the earlier receipts of the data file and
     * the orders the app has sent, dated in the range; void receipts are counted apart.
     */
    private String report(String input) {
        String[] request = input.split(Pattern.quote(VALUE), -1);
        String from = field(request, 1);
        String to = field(request, 2);
        // receipt, item uuid, qty, amount, void (1/0)
        List<String[]> lines = new ArrayList<>();
        for (Map<String, String> sale : rows("sales")) {
            if (get(sale, "date").compareTo(from) >= 0 && get(sale, "date").compareTo(to) <= 0) {
                lines.add(new String[]{get(sale, "receipt"), get(sale, "item"), get(sale, "qty"),
                        money(number(get(sale, "qty")) * number(get(sale, "price"))), get(sale, "void")});
            }
        }
        for (Order order : mOrders) {
            if (order.date.compareTo(from) < 0 || order.date.compareTo(to) > 0) continue;
            for (String[] line : order.lines) {
                lines.add(new String[]{order.number, line[6], line[14],
                        money(number(line[13]) * number(line[14]) - number(line[15])), order.status.equals("Void") ? "1" : "0"});
            }
        }
        List<String[]> rows = new ArrayList<>();
        switch (field(request, 0)) {
            case "Z-Report": {
                Map<String, Double> sales = new LinkedHashMap<>();
                Map<String, Double> voided = new LinkedHashMap<>();
                for (String[] line : lines) (line[4].equals("1") ? voided : sales).merge(line[0], number(line[3]), Double::sum);
                rows.add(new String[]{"Receipts", String.valueOf(sales.size())});
                rows.add(new String[]{"Net Sales", money(sales.values().stream().mapToDouble(Double::doubleValue).sum())});
                rows.add(new String[]{"Voided Receipts", String.valueOf(voided.size())});
                rows.add(new String[]{"Voided Amount", money(voided.values().stream().mapToDouble(Double::doubleValue).sum())});
                break;
            }
            case "Item Sales (80mm)": {
                Map<String, double[]> items = new LinkedHashMap<>();
                double[] total = new double[2];
                for (String[] line : lines) {
                    if (line[4].equals("1")) continue;
                    double[] item = items.computeIfAbsent(line[1], uuid -> new double[2]);
                    item[0] += number(line[2]);
                    item[1] += number(line[3]);
                    total[0] += number(line[2]);
                    total[1] += number(line[3]);
                }
                for (Map.Entry<String, double[]> item : items.entrySet()) {
                    rows.add(new String[]{get(find("items", "uuid", item.getKey()), "name"),
                            quantity(item.getValue()[0]), money(item.getValue()[1])});
                }
                rows.add(new String[]{"Total", quantity(total[0]), money(total[1])});
                break;
            }
            default:
                return "";
        }
        StringBuilder html = new StringBuilder("<html><body><h3>").append(field(request, 0)).append("</h3><p>")
                .append(from).append(" - ").append(to).append("</p><table>");
        for (String[] row : rows) html.append("<tr><td>").append(String.join("</td><td>", row)).append("</td></tr>");
        return html.append("</table></body></html>").toString();
    }

    private static String quantity(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * Sends an app's image-upload screen (ImageUploadActivity, port 18800) a photo request, the
     * way that screen decrypts and reads it: XWRequestPhotoData(^|^)request id<EOF>, 3DES with the
     * screen's key, one connection. The request goes in two writes, as a network splits a long
     * one.
     */
    public synchronized void requestPhoto(String host, int port, String id) throws IOException, GeneralSecurityException {
        byte[] bytes = ("XWRequestPhotoData" + PROTOCOL + id + EOF).getBytes(StandardCharsets.UTF_8);
        byte[] request = cipher(Cipher.ENCRYPT_MODE, PHOTO_KEY, PHOTO_IV).doFinal(Arrays.copyOf(bytes, (bytes.length / 8 + 1) * 8));
        try (Socket socket = new Socket(host, port)) {
            socket.getOutputStream().write(request, 0, request.length / 2);
            socket.getOutputStream().flush();
            Thread.sleep(200);
            socket.getOutputStream().write(request, request.length / 2, request.length - request.length / 2);
            socket.getOutputStream().flush();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        mPhotoRequests.add(id);
    }

    /** ImageUploadActivity.onSaveImage: request id~~Base64 photo; kept when the id was requested. */
    private String photoUpload(String input) {
        int split = input.indexOf(INPUT);
        String id = split < 0 ? input : input.substring(0, split);
        if (split < 0 || !mPhotoRequests.contains(id)) return "false";
        mPhotos.put(id, input.substring(split + INPUT.length()));
        return "true";
    }

    /** The photo the app sent for a request, or null. */
    public synchronized String photo(String id) {
        return mPhotos.get(id);
    }

    /**
     * XpressMenuSerialFragment: serial uuid~~serial~~status (active or sold); a serial on an
     * order the app sent is sold.
     */
    private String itemSerials(String item) {
        List<String> records = new ArrayList<>();
        for (Map<String, String> serial : select("item_serials", "item", item)) {
            String status = get(serial, "status");
            for (Order order : mOrders) {
                for (String[] line : order.lines) {
                    if (Arrays.asList(line[27].split(",")).contains(get(serial, "serial"))) status = "sold";
                }
            }
            records.add(String.join(INPUT, get(serial, "uuid"), get(serial, "serial"), status));
        }
        return String.join(VALUE, records);
    }

    /**
     * XpressReceiptModel.checkPaymentStatus: "true" once the payments the app submitted on the
     * order cover its amount, else "false".
     */
    private String paymentStatus(String uuid) {
        Order order = order(uuid);
        if (order == null) return "false";
        double paid = mPaid.getOrDefault(uuid, 0.0);
        return String.valueOf(paid > 0 && paid >= orderTotal(order));
    }

    // TaskActivity.TaskColumn: the fields of a task (contact history) record, in order.
    private static final String[] TASK_COLUMNS = {"history_uuid", "task_uuid", "customer_uuid", "description",
            "reminder_date", "remind_by_email", "remind_by_sms", "calendar_display", "create_date", "history_date",
            "created_by", "remind_customer", "remind_admin", "status_uuid", "item_uuid", "upload_path",
            "remind_calendar_display", "appointment", "cheque_currency_uuid", "cheque_amount", "cheque_detail",
            "cheque_other", "transit", "location", "service_by", "time_in", "time_out"};

    // CaseActivity.CaseColumn: the fields of a case (contact history task) record, in order.
    private static final String[] CASE_COLUMNS = {"task_uuid", "subject", "task_date", "start_date", "end_date",
            "calendar", "due_date", "mileage", "task_desc", "task_location", "customer_uuid", "task_transport",
            "status", "priority", "reminder_1_date", "reminder_1_chk", "reminder_2_date", "reminder_2_chk",
            "reminder_3_date", "reminder_3_chk", "reminder_email", "reminder_sms", "alert_cust", "task_type_uuid",
            "task_members", "case_number"};

    /**
     * TaskActivity: a task record in TaskColumn order, added or, when its history uuid is known,
     * updated. A new task gets its create date here; the reply is its history uuid.
     */
    private String saveTask(String record) {
        Map<String, String> task = fields(record, TASK_COLUMNS);
        Map<String, String> existing = find("tasks", "history_uuid", get(task, "history_uuid"));
        if (existing != null) {
            task.put("create_date", get(existing, "create_date"));
            existing.putAll(task);
        } else {
            if (get(task, "create_date").isEmpty()) task.put("create_date", mDateServer.format(new Date()));
            rows("tasks").add(task);
        }
        return get(task, "history_uuid");
    }

    /**
     * TaskActivity: the images kept for a task, one record per slot in slot order, 8 fields with
     * the history uuid at 1, the slot at 3 and the Base64 image at 7.
     */
    private String taskImages(String historyUUID) {
        List<Map<String, String>> images = new ArrayList<>(select("task_images", "history_uuid", historyUUID));
        images.sort((a, b) -> get(a, "slot").compareTo(get(b, "slot")));
        List<String> records = new ArrayList<>();
        for (Map<String, String> image : images) {
            records.add(String.join(INPUT, get(image, "uuid"), historyUUID, "", get(image, "slot"), "", "", "",
                    get(image, "image")));
        }
        return String.join(VALUE, records);
    }

    /**
     * TaskActivity.onUploadImage: records ~~history uuid~~~~slot~~image, each kept per slot; the
     * reply is the history uuid.
     */
    private String saveTaskImages(String input) {
        String historyUUID = "";
        for (String record : input.split(Pattern.quote(VALUE), -1)) {
            String[] fields = record.split(INPUT, -1);
            String slot = field(fields, 3);
            historyUUID = field(fields, 1);
            Map<String, String> image = null;
            for (Map<String, String> kept : select("task_images", "history_uuid", historyUUID)) {
                if (get(kept, "slot").equals(slot)) image = kept;
            }
            if (image == null) {
                image = new LinkedHashMap<>();
                image.put("uuid", UUID.randomUUID().toString());
                image.put("history_uuid", historyUUID);
                image.put("slot", slot);
                rows("task_images").add(image);
            }
            image.put("image", field(fields, 4));
        }
        return historyUUID;
    }

    /**
     * CaseActivity: a case record in CaseColumn order, added or, when its uuid is known, updated.
     * A new case gets the next case number; the reply is its uuid.
     */
    private String saveCase(String record) {
        Map<String, String> caseRow = fields(record, CASE_COLUMNS);
        Map<String, String> existing = find("cases", "task_uuid", get(caseRow, "task_uuid"));
        if (existing != null) {
            caseRow.put("case_number", get(existing, "case_number"));
            existing.putAll(caseRow);
        } else {
            if (get(caseRow, "case_number").isEmpty()) {
                int last = 0;
                for (Map<String, String> kept : rows("cases")) {
                    last = Math.max(last, (int) number(get(kept, "case_number").replaceAll("\\D", "")));
                }
                caseRow.put("case_number", String.format(Locale.US, "C%04d", last + 1));
            }
            rows("cases").add(caseRow);
        }
        return get(caseRow, "task_uuid");
    }

    /** CaseActivity: empty when the case is deleted; a message when a task still refers to it. */
    private String deleteCase(String uuid) {
        if (!select("tasks", "task_uuid", uuid).isEmpty()) return "Case is in use";
        rows("cases").removeAll(select("cases", "task_uuid", uuid));
        return "";
    }

    private static Map<String, String> fields(String record, String[] columns) {
        String[] fields = record.split(INPUT, -1);
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columns.length; i++) row.put(columns[i], field(fields, i));
        return row;
    }

    // Inventory (ItemList*, ItemActivity, ItemUnitList*, ItemListImage*, ItemOptionActivity and
    // ItemSerialActivity). An item's own fields are its [items] row; its stock details are its
    // [item_stock] row, and an [item_stock] row whose uuid is not in [items] is an item kept only in
    // stock (not in the catalogue), given in full. Items the app adds go to [item_stock].

    // The fields of an item that belong to the item itself, not to its stock details.
    private static final String[] ITEM_FIELDS = {"name", "category", "price", "unit_uuid", "mfgcode", "serial",
            "options_limit"};

    /** ItemListFragment: one record per item in ItemListFragment.ItemColumn order. */
    private String itemList() {
        List<String> records = new ArrayList<>();
        for (Map<String, String> item : rows("items")) {
            records.add(itemRecord(item, find("item_stock", "uuid", get(item, "uuid"))));
        }
        for (Map<String, String> stock : rows("item_stock")) {
            if (find("items", "uuid", get(stock, "uuid")) == null) records.add(itemRecord(stock, stock));
        }
        return String.join(VALUE, records);
    }

    /**
     * ItemListFragment.ItemColumn: 94 fields; flags and amounts not kept here are 0, texts not kept
     * here are empty.
     */
    private String itemRecord(Map<String, String> item, Map<String, String> stock) {
        String[] row = new String[94];
        Arrays.fill(row, "0");
        for (int text : new int[]{11, 13, 15, 24, 29, 30, 31, 53, 54, 55, 56, 57, 59, 60, 61, 62, 63, 65, 66, 68,
                70, 75, 76, 78, 79, 80, 82, 83, 84, 85}) {
            row[text] = "";
        }
        String uuid = get(item, "uuid");
        row[0] = get(item, "name");
        row[1] = get(stock, "description");
        row[2] = get(find("categories", "uuid", get(item, "category")), "name");
        row[3] = get(item, "price");
        row[4] = get(stock, "balance").isEmpty() ? "0" : get(stock, "balance");
        row[5] = get(item, "mfgcode");
        row[7] = get(item, "serial").isEmpty() ? "0" : get(item, "serial");
        row[9] = String.valueOf(select("item_options", "item", uuid).size());
        row[20] = String.valueOf(select("set_items", "item", uuid).size());
        row[21] = get(stock, "status").isEmpty() ? "Active" : get(stock, "status");
        row[22] = get(stock, "location");
        row[27] = get(item, "options_limit").isEmpty() ? "0" : get(item, "options_limit");
        row[86] = get(stock, "cost").isEmpty() ? "0" : get(stock, "cost");
        row[87] = get(stock, "cost_type");
        row[88] = get(item, "category");
        row[89] = get(find("units", "uuid", get(item, "unit_uuid")), "name");
        row[90] = get(item, "unit_uuid");
        row[91] = get(item, "price_uuid");
        row[92] = uuid;
        row[93] = get(stock, "nickname");
        return String.join(INPUT, row);
    }

    /** ItemActivity (new): the record in ItemActivity.ItemColumn order; reply the new uuid. */
    private String addItem(String record) {
        String[] fields = record.split(Pattern.quote(VALUE), -1);
        if (item(field(fields, 0), "name") != null) return "Item code already exists";
        Map<String, String> stock = new LinkedHashMap<>();
        stock.put("uuid", UUID.randomUUID().toString());
        stock.put("price_uuid", UUID.randomUUID().toString());
        stock.put("balance", field(fields, 12).isEmpty() ? "0" : field(fields, 12));
        putItem(stock, stock, fields);
        rows("item_stock").add(stock);
        return get(stock, "uuid");
    }

    /** ItemActivity (edit): the record in ItemActivity.ItemColumn order, keyed by its item uuid. */
    private String updateItem(String record) {
        String[] fields = record.split(Pattern.quote(VALUE), -1);
        Map<String, String> item = item(field(fields, 13), "uuid");
        if (item == null) return "Item not found";
        Map<String, String> stock = find("item_stock", "uuid", get(item, "uuid"));
        if (stock == null) {
            stock = new LinkedHashMap<>();
            stock.put("uuid", get(item, "uuid"));
            rows("item_stock").add(stock);
        }
        putItem(item, stock, fields);
        return "Item updated";
    }

    /** Copies an ItemActivity.ItemColumn record into the item's own row and its stock row. */
    private void putItem(Map<String, String> item, Map<String, String> stock, String[] fields) {
        String[] values = {field(fields, 0), field(fields, 6), field(fields, 9), field(fields, 8), field(fields, 5),
                field(fields, 32), field(fields, 83)};
        for (int i = 0; i < ITEM_FIELDS.length; i++) item.put(ITEM_FIELDS[i], values[i]);
        stock.put("nickname", field(fields, 1));
        stock.put("description", field(fields, 3));
        stock.put("cost", field(fields, 16));
        stock.put("cost_type", field(fields, 17));
        stock.put("status", field(fields, 70));
    }

    /** An item by one of its own fields, from [items] or else [item_stock]. */
    private Map<String, String> item(String value, String column) {
        for (String table : new String[]{"items", "item_stock"}) {
            for (Map<String, String> row : rows(table)) {
                if (column.equals("name") ? get(row, column).equalsIgnoreCase(value) : get(row, column).equals(value)) {
                    return row;
                }
            }
        }
        return null;
    }

    /** ItemUnitListFragment: "1" when the unit is added, "0" when the name is taken. */
    private String addUnit(String name) {
        for (Map<String, String> unit : rows("units")) {
            if (get(unit, "name").equalsIgnoreCase(name)) return "0";
        }
        Map<String, String> unit = new LinkedHashMap<>();
        unit.put("uuid", UUID.randomUUID().toString());
        unit.put("name", name);
        rows("units").add(unit);
        return "1";
    }

    /** ItemListImageFragment: input uuid(^v^)ITEM; the photo as slot~~uuid~~name~~Base64 image. */
    private String itemImage(String input) {
        Map<String, String> item = item(input.split(Pattern.quote(VALUE), -1)[0], "uuid");
        if (item == null || get(item, "image").isEmpty()) return "";
        return String.join(INPUT, "1", get(item, "uuid"), get(item, "name"), get(item, "image"));
    }

    /** ItemListImageFragment: input uuid(^h^)name~~slot~~Base64 image(^v^)...; the item has one photo. */
    private String setItemPhoto(String input) {
        String[] parts = input.split(Pattern.quote(HEADER), -1);
        Map<String, String> item = item(parts[0], "uuid");
        if (item == null || parts.length < 2) return "Item not found";
        String[] photos = parts[1].split(Pattern.quote(VALUE), -1);
        for (String photo : photos) item.put("image", field(photo.split(INPUT, -1), 2));
        return photos.length + " photo saved";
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
