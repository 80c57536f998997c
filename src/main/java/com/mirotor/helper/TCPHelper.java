/*
 * Sends encrypted text requests over TCP to the host and port saved under the pos_terminal_ip and
 * pos_terminal_port preferences, and hands each reply to an OnTCPCompleteListener on the main
 * thread. A TCPHelper reads those preferences when built; if pos_is_domain_name is set, it
 * resolves the host in the background with DomainIPTask. sendRequest wraps a Protocol and its
 * input in RequestParams and runs a RequestTask, which returns the reply with the caller's tag.
 * sendDatabaseRequest runs a DatabaseTask instead: its per-protocol listener splits the reply into
 * rows, creates or verifies them in a data source, sometimes sends a follow-up request, and then
 * notifies the listener with TAG_DATABASE. The terminal host and the TCP client are static fields,
 * so all instances and tasks share them.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.mirotor.JobSheetListActivity;
import com.mirotor.R;
import com.mirotor.TaskActivity;
import com.mirotor.database.BaseDataSource;
import com.mirotor.database.CaseDataSource;
import com.mirotor.database.CategoryDataSource;
import com.mirotor.database.CustomerDataSource;
import com.mirotor.database.ItemDataSource;
import com.mirotor.database.ItemUnitDataSource;
import com.mirotor.database.JobSheetDataSource;
import com.mirotor.database.ReceiptDataSource;
import com.mirotor.database.TaskDataSource;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds the listener, context and preferences per instance, while the resolved host, the numeric
 * port and the current TCPClient live in static fields shared by all instances.
 */
public class TCPHelper {

    /**
     * Tag placed on every RequestParams that sendDatabaseRequest's listeners deliver, so a
     * listener can tell a database-sync reply from a plain sendRequest reply, whose tag is
     * whatever the caller passed.
     */
    public static final String TAG_DATABASE = "com.MiroTor.Helper.TCPHelper.TAG_DATABASE";

    /**
     * Static, so a name resolved by DomainIPTask in one instance is seen by later requests from
     * any instance; RequestTask reads it when it connects, not when it is created.
     */
    private static String mPOSTerminalIP;
    private static final String POS_TERMINAL_IP_DEFAULT = "192.168.0.1";
    private static final String POS_TERMINAL_PORT_DEFAULT = "18100";
    /**
     * Both values are passed to Encrypter for every outgoing message from RequestTask and
     * DatabaseTask, so a change here must match the terminal side.
     */
    private static final String KEY = "REPLACE_WITH_24CHAR_KEY_";
    private static final String IV = "CHANGEME";
    /**
     * Kept as text because DatabaseTaskParams carries the port as a String, and DatabaseTask
     * parses it again on its worker thread.
     */
    private String mPOSTerminalPort;
    /**
     * Parsed copy of the same preference, read by RequestTask when it opens its connection; being
     * static, the last instance to call updatePOSTerminalValues decides it for every instance.
     */
    private static int mPOSTerminalPortTEMP;

    /**
     * One static slot assigned by each RequestTask and DatabaseTask when it opens a connection;
     * each reply callback calls stopClient on whatever client the slot holds at that moment.
     */
    private static TCPClient mTCPClient;
    /**
     * Receives every reply: RequestTask calls it from onProgressUpdate, and the
     * sendDatabaseRequest listeners call it after they finish writing to their data source.
     */
    private final OnTCPCompleteListener mCompleteListener;
    private final Context context;
    private final SharedPreferences mSharedPreferences;

    /**
     * Lives in the outer class because an enum constructor may not touch the enum's own static
     * fields; the map is initialised when TCPHelper is, before Protocol's constants register
     * themselves.
     */
    private static final Map<String, Protocol> stringToProtocolMap = new HashMap<>();

    /**
     * Each constant carries the command text sent as the first field of a request, and the same
     * text comes back as the first field of the reply, where getProtocolFromName maps it back to
     * the constant.
     */
    public enum Protocol {

        LOGIN("login"),
        GET_SETTING("getSetting"),
        RECEIPT_NUMBER("getReceiptNOList"),
        CONTACT_LIST("contactList"),
        UPDATE_HEADER("updateHeader"),
        CATEGORY_INITIAL("categoryInitial"),
        CATEGORY_SUB("categorySub"),
        CATEGORY_ITEM("categoryItem"),
        SET_DETAIL("getSetDetail"),
        RECEIPT_DETAIL("getReceiptDetailviaPosUUID"),
        ITEM_INFO("itemInfoItemUUID"),
        ITEM_INFOS("itemInfoItemUUIDs"),
        ORDER_MAKE("makeNewOrder"),
        ORDER_UPDATE("updateOrder"),
        SET_LIST("getSetList"),
        TABLE_LIST("tablelist"),
        CONTACT_DETAIL("contactDetailInfo"),
        CONTACT_UPDATE("updateContact"),
        ITEM_INFO_MFG_CODE("itemInfoMFGCode"),
        ITEM_INFO_SERIAL_CODE("itemInfoSerialCode"),
        MARKER_LIST("tablelistCoord"),
        TASK_GET("getContactHistory"),
        TASK_SAVE("saveContactHistory"),
        TASK_DELETE("deleteContactHistory"),
        TASK_IMAGE_GET("getContactHistory_doc_type2"),
        TASK_IMAGE_SAVE("saveContactHistory_doc_type2"),
        ITEM_OPTIONS("getItemOptions"),
        SERVICE_STATUS_LIST("getServiceStatus"),
        ADMIN_LIST("getAdmin"),
        CURRENCY_LIST("getCurrencyList"),
        CASE_GET("getContactHistoryTask"),
        CASE_SAVE("saveContactHistoryTask"),
        CASE_DELETE("deleteContactHistoryTask"),
        TASK_TYPE_LIST("getTaskType"),
        MAKE_PAYMENT("makePayment"),
        SUBMIT_PAYMENT("submitPayment"),
        GET_JOB_SHEET_OPTOMETRIST_LIST("getOptoJobsheetList"),
        GET_JOB_SHEET_OPTOMETRIST("getOptoJobsheet"),
        GET_JOB_SHEET_OPTOMETRIST_PHOTOS("getOptoJobSheetPhotos"),
        SET_JOB_SHEET_OPTOMETRIST_PHOTOS("setOptoJobSheetPhotos"),
        VERSION_CHECK("versionCheck"),
        GET_REMARK_TEMPLATES("getRemarkTemplate"),
        CONTACT_NEW("addNewContact"),
        GET_REPORT("getReport"),
        ITEM_SERIALS("getItemSerials"),
        GET_IMAGES("getImages"),
        GET_IMAGE("getImage"),
        NEW_ITEM("addNewItem"),
        UPDATE_ITEM("updateItem"),
        GET_UNIT("getUnit"),
        GET_CATEGORY("getCategory"),
        NEW_CATEGORY("addCategory"),
        NEW_UNIT("addUnit"),
        GET_ITEM_TYPE("getItemType"),
        ADD_ITEM_TYPE("addItemType"),
        GET_ITEM_LIST("getItemList"),
        CHECK_PAYMENT("getPaymentStatus"),
        GET_RECEIPT_LIST("getReceiptList"),
        GET_PAYMENT_TYPES("get_pos_payment_type"),
        SMS_SENT("xw_sms_sent"),
        SMS_RESPONSE("xw_sms_receive"),
        IMAGE_UPLOAD("XWRequestPhotoData"),
        GET_VEHICLE_LIST("getVehicleList"),
        GET_VEHICLE("getVehicle"),
        GET_VEHICLE_IMAGE("getVehiclePhotos"),
        SET_VEHICLE_PHOTOS("setVehiclePhotos"),
        GET_VEHICLE_COLOR("getVehicleColor"),
        GET_VEHICLE_MAKER("getVehicleMaker"),
        GET_VEHICLE_MODEL("getVehicleModel"),
        ADD_VEHICLE("addVehicle"),
        UPDATE_VEHICLE("updateVehicle"),
        GET_VEHICLE_DOC("getVehicleDoc"),
        SAVE_VEHICLE_DOC("saveVehicleDoc"),
        GET_PET_LIST("getPetList"),
        GET_PET_PHOTOS("getPetPhotos"),
        SET_PET_PHOTOS("setPetPhotos"),
        GET_PET_JOB_SHEET_LIST("getPetJobSheetList"),
        GET_PET_JOB_SHEET_PHOTOS("getPetJobSheetPhotos"),
        SET_PET_JOB_SHEET_PHOTOS("setPetJobSheetPhotos"),
        SET_ITEM_PHOTO("setItemPhoto");

        public final String name;

        /**
         * Registers each constant under its command text as it is built, so lookups work once the
         * enum has loaded; a repeated text would replace the earlier constant in the map.
         */
        Protocol(String name) {

            this.name = name;

            stringToProtocolMap.put(name, this);
        }

        /**
         * Returns null for a name that no constant uses, because HashMap.get does; callers then
         * build RequestParams with a null protocol.
         */
        public static Protocol getProtocolFromName(String protocolName) {

            return stringToProtocolMap.get(protocolName);
        }
    }

    /**
     * Every RequestTask started by sendRequest is added here; in this class nothing is read from
     * or removed from the list.
     */
    public static final List<AsyncTask<RequestParams, RequestParams, TCPClient>> sAsyncTasks = new ArrayList<>();

    /**
     * Called on the main thread, because both RequestTask and the DatabaseTask listeners call it
     * from progress callbacks.
     */
    public interface OnTCPCompleteListener {

        void onMessageReceived(RequestParams outputParams);
    }

    /**
     * An inner, non-static class, because getInputString reads the outer instance's preferences
     * and context; so it can only be created through a TCPHelper.
     */
    public class RequestParams {

        private final Protocol protocol;
        private final Object tag;
        private String input, output;

        public RequestParams(Protocol protocol, String input, Object tag) {

            this.protocol = protocol;
            this.input = input;
            this.tag = tag;
        }

        public Protocol getProtocol() {

            return protocol;
        }

        /**
         * Builds the wire text as command name, the separator (^|^), then input; RequestTask then
         * adds another separator, an address and <EOF>. With saved_version 4 or higher, a fixed
         * run of @ characters is put in front. A missing saved_version counts as -1, so it gets no
         * prefix.
         */
        public String getInputString() {

            if (mSharedPreferences.getInt(context.getString(R.string.saved_version), -1) >= 4) {
                return String.format("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@%s%s%s", protocol.name, "(^|^)", input);
            } else {
                return String.format("%s%s%s", protocol.name, "(^|^)", input);
            }
        }

        public Object getTag() {

            return tag;
        }

        public String getOutput() {

            return output;
        }

        public void setInput(String input) {

            this.input = input;
        }

        /**
         * Package-private, so only RequestTask sets it, with the reply payload after the command
         * name has been split off.
         */
        void setOutput(String output) {

            this.output = output;
        }
    }

    /**
     * The one-argument form casts the context itself to OnTCPCompleteListener, so the caller must
     * implement it, or a ClassCastException is thrown here.
     */
    public TCPHelper(Context context) {
        this(context, (OnTCPCompleteListener) context);
    }

    /**
     * The preferences must be assigned before updatePOSTerminalValues runs, because that method
     * reads from them.
     */
    public TCPHelper(Context context, OnTCPCompleteListener onTCPCompleteListener) {

        this.mCompleteListener = onTCPCompleteListener;
        this.context = context;

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        updatePOSTerminalValues();
    }

    /**
     * Call this again after the preferences change; requests already started keep the host and
     * port they captured.
     */
    public void updatePOSTerminalValues() {

        mPOSTerminalIP = mSharedPreferences.getString("pos_terminal_ip", POS_TERMINAL_IP_DEFAULT);

        // Resolution runs on a background thread, and its result replaces mPOSTerminalIP only when
        // onPostExecute runs. Until then, requests sent right after construction use the
        // unresolved name.
        if (mSharedPreferences.getBoolean("pos_is_domain_name", false)) {

            DomainIPTask task = new DomainIPTask();
            task.execute(mPOSTerminalIP);
        }

        mPOSTerminalPort = mSharedPreferences.getString("pos_terminal_port", POS_TERMINAL_PORT_DEFAULT);
        // Integer.parseInt throws NumberFormatException if the saved port is not numeric, and that
        // exception comes out of the constructor.
        mPOSTerminalPortTEMP = Integer.parseInt(mSharedPreferences.getString("pos_terminal_port", POS_TERMINAL_PORT_DEFAULT));
    }

    /**
     * Gets the Wi-Fi address int from WifiManager and turns it into dotted text by reversing its
     * bytes. WifiManager gives the address least-significant octet first. For example, 0x0A01A8C0
     * becomes [0A,01,A8,C0] and, reversed, [C0,A8,01,0A]. If the last octet is 0, toByteArray
     * returns three bytes, and getByAddress rejects them. Returns "" when getByAddress rejects the
     * bytes.
     */
    public static String getIPAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // BigInteger.toByteArray gives the shortest two's-complement form, so the array is four
        // bytes only when the top byte is nonzero or its high bit is set.
        List<Byte> addressBytes = Arrays.asList(ArrayUtils.toObject(BigInteger.valueOf(wm.getConnectionInfo().getIpAddress()).toByteArray()));
        Collections.reverse(addressBytes);
        String ipAddress = "";
        try {
            ipAddress = InetAddress.getByAddress(ArrayUtils.toPrimitive(addressBytes.toArray(new Byte[]{}))).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ipAddress;
    }

    /**
     * Sends with an empty tag, so the listener gets "" from getTag.
     */
    public void sendRequest(Protocol protocol, String input) {
        sendRequest(protocol, input, "");
    }

    /**
     * Creates a new RequestTask for each call, since an AsyncTask can run only once. The uuid
     * given here comes back unchanged as the tag of the RequestParams handed to the listener.
     */
    public void sendRequest(Protocol protocol, String input, Object uuid) {

        RequestTask requestTask = new RequestTask(mPOSTerminalIP, mCompleteListener);
        RequestParams requestParams = new RequestParams(protocol, input, uuid);
        // execute returns the task itself, which is what gets stored in the static list.
        sAsyncTasks.add(requestTask.execute(requestParams));
    }

    /**
     * Sends the command with empty input and an empty tag.
     */
    public void sendRequest(Protocol protocol) {
        sendRequest(protocol, "");
    }

    /**
     * Sends a request like sendRequest, but its reply is parsed into rows and stored before the
     * listener is told. The first switch picks the data source for the protocol, and protocols not
     * listed there get null. The second switch picks how the reply is parsed. Each reply reaches
     * the listener with TAG_DATABASE as its tag, and some branches send themselves again until no
     * new rows arrive.
     */
    public void sendDatabaseRequest(Protocol protocol, String input, String uuid) {

        BaseDataSource dataSource = null;
        switch (protocol) {
            case TASK_GET:
                dataSource = new TaskDataSource(context);
                break;
            case CONTACT_DETAIL:
                dataSource = new CustomerDataSource(context);
                break;
            case GET_ITEM_LIST:
                dataSource = new ItemDataSource(context);
                break;
            case CASE_GET:
                dataSource = new CaseDataSource(context);
                break;
            case GET_JOB_SHEET_OPTOMETRIST_LIST:
                dataSource = new JobSheetDataSource(context);
                break;
            case GET_RECEIPT_LIST:
                dataSource = new ReceiptDataSource(context, "receipt");
                break;
            case GET_CATEGORY:
                dataSource = new CategoryDataSource(context);
                break;
            case GET_UNIT:
                dataSource = new ItemUnitDataSource(context);
                break;
            default:
                break;
        }

        // Built without the @ prefix that RequestParams.getInputString adds for saved_version 4
        // and above; DatabaseTask appends the separator, the Wi-Fi address and <EOF>.
        String inputString = String.format("%s%s%s", protocol.name, "(^|^)", input);

        switch (protocol) {
            case TASK_GET:
                // An empty uuid means a full refresh: the table is cleared and refilled from the
                // reply. A non-empty uuid fetches the history for one task and stores the rows
                // under that uuid.
                if (TextUtils.isEmpty(uuid)) {

                    DatabaseTask databaseTask = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                        private TaskDataSource mTaskDataSource;

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                            // Keeps the data source for onProgressUpdate to use; it is the
                            // TaskDataSource chosen for TASK_GET by the first switch.
                            mTaskDataSource = (TaskDataSource) params[0].getBaseDataSource();

                            return null;
                        }

                        @Override
                        public void onProgressUpdate(String[] progress) {
                            // progress[0] is the raw reply from DatabaseTask's publishProgress,
                            // and progress[1] is the uuid sent with the request. Element 0 of the
                            // split is the command name, and element 1 is the row payload.
                            String resultString = progress[0];
                            String[] inputString = FormatHelper.splitProtocolInputString(resultString);
                            Protocol protocol = Protocol.getProtocolFromName(inputString[0]);
                            String result = inputString[1];

                            // With an empty payload the table is left unchanged, but the listener
                            // is still notified with the empty result.
                            if (!TextUtils.isEmpty(result)) {

                                mTaskDataSource.open();

                                // Clears all stored tasks before the loop, so rows that are no
                                // longer in the reply disappear, and the getObject check below
                                // only skips rows repeated within the same reply.
                                mTaskDataSource.clearObjects();

                                String[] list = FormatHelper.splitValueInputString(result);
                                for (String string : list) {
                                    String[] array = FormatHelper.splitInputString(string);

                                    String historyUUID = array[TaskActivity.TaskColumn.HISTORY_UUID.ordinal()];
                                    // Each row's parent key comes from the column at
                                    // CUSTOMER_UUID's ordinal, while its own key comes from
                                    // HISTORY_UUID's ordinal.
                                    String caseUUID = array[TaskActivity.TaskColumn.CUSTOMER_UUID.ordinal()];

                                    if (mTaskDataSource.getObject(historyUUID) == null) {

                                        mTaskDataSource.createObject(historyUUID, string, caseUUID, false);
                                    }

                                    // Runs for every row in the reply, including one just created.
                                    mTaskDataSource.updateObjectStatusVerified(historyUUID);
                                }

                                mTaskDataSource.close();
                            }

                            mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                        }

                        @Override
                        public void onPostExecute(TCPClient result) {

                        }
                    });

                    DatabaseTaskParams inputParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                    databaseTask.execute(inputParams);
                } else {
                    // The per-task branch: unknown rows are inserted under the requested task,
                    // known ones are marked verified, and any new row triggers another request for
                    // the same task.
                    DatabaseTask databaseTask = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                        // The history key is read from column 0 here, whereas the full-refresh
                        // branch reads it at HISTORY_UUID's ordinal.
                        private static final int COLUMN_HIST_UUID = 0;

                        private TaskDataSource mTaskDataSource;

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                            mTaskDataSource = (TaskDataSource) params[0].getBaseDataSource();

                            return null;
                        }

                        @Override
                        public void onProgressUpdate(String[] progress) {
                            String resultString = progress[0];
                            String[] inputString = FormatHelper.splitProtocolInputString(resultString);
                            Protocol protocol = Protocol.getProtocolFromName(inputString[0]);
                            String result = inputString[1];
                            // This is the uuid that DatabaseTask published with the reply, which
                            // is the one sendDatabaseRequest was called with.
                            String taskUUID = progress[1];

                            if (!TextUtils.isEmpty(taskUUID)) {
                                if (!TextUtils.isEmpty(result)) {
                                    boolean allSaved = true;

                                    mTaskDataSource.open();

                                    String[] list = FormatHelper.splitValueInputString(result);
                                    for (String string : list) {
                                        String[] cursor = FormatHelper.splitInputString(string);

                                        String historyUUID = cursor[COLUMN_HIST_UUID];

                                        // A new row clears allSaved and is not marked verified
                                        // here; only rows already stored get verified.
                                        if (mTaskDataSource.getObject(historyUUID) == null) {

                                            mTaskDataSource.createObject(historyUUID, string, taskUUID, false);
                                            allSaved = false;
                                        } else {
                                            mTaskDataSource.updateObjectStatusVerified(historyUUID);
                                        }
                                    }

                                    // Request again when new objects were stored
                                    if (!allSaved) {

                                        // Sends the task uuid as both input and uuid, so the
                                        // follow-up reply comes back into this same branch. The
                                        // chain stops once a reply brings no new rows, or an empty
                                        // payload.
                                        sendDatabaseRequest(protocol, taskUUID, taskUUID);
                                    }

                                    mTaskDataSource.close();
                                }
                            }

                            mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                        }

                        @Override
                        public void onPostExecute(TCPClient result) {

                        }
                    });

                    DatabaseTaskParams inputParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                    databaseTask.execute(inputParams);
                }
                break;
            // Works like the per-task branch of TASK_GET, but keyed on column 0, with the
            // request's uuid used as the input of any follow-up.
            case CASE_GET:
                DatabaseTask databaseTask = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                    private CaseDataSource mCaseDataSource;
                    private static final int COLUMN_SERVICE_TASK_UUID = 0;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                        mCaseDataSource = (CaseDataSource) params[0].getBaseDataSource();

                        return null;
                    }

                    @Override
                    public void onProgressUpdate(String[] progress) {
                        String resultString = progress[0];
                        String[] inputString = FormatHelper.splitProtocolInputString(resultString);
                        Protocol protocol = Protocol.getProtocolFromName(inputString[0]);
                        String result = inputString[1];
                        // The uuid the request was sent with. It is used only as the input and
                        // uuid of the follow-up, not stored with the rows.
                        String customerUUID = progress[1];

                        if (!TextUtils.isEmpty(result)) {
                            boolean allSaved = true;

                            mCaseDataSource.open();

                            String[] list = FormatHelper.splitValueInputString(result);
                            for (String string : list) {
                                String[] cursor = FormatHelper.splitInputString(string);

                                String serviceTaskUUID = cursor[COLUMN_SERVICE_TASK_UUID];

                                if (mCaseDataSource.getObject(serviceTaskUUID) == null) {

                                    mCaseDataSource.createObject(serviceTaskUUID, string, false);
                                    allSaved = false;
                                } else {
                                    mCaseDataSource.updateObjectStatusVerified(serviceTaskUUID);
                                }
                            }

                            // Request again when new objects were stored
                            if (!allSaved) {

                                // Repeats the request until a reply has no unknown rows; each
                                // round also reaches the listener.
                                sendDatabaseRequest(protocol, customerUUID, customerUUID);
                            }

                            mCaseDataSource.close();
                        }

                        mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                    }

                    @Override
                    public void onPostExecute(TCPClient result) {

                    }
                });

                DatabaseTaskParams inputParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                databaseTask.execute(inputParams);
                break;
            // Adds unseen job sheets and marks every job sheet in the reply verified. Nothing is
            // cleared, and there is no follow-up request.
            case GET_JOB_SHEET_OPTOMETRIST_LIST:
                DatabaseTask getJobDatabaseTask = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                    private JobSheetDataSource mJobSheetDataSource;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                        mJobSheetDataSource = (JobSheetDataSource) params[0].getBaseDataSource();

                        return null;
                    }

                    @Override
                    public void onProgressUpdate(String[] progress) {
                        String resultString = progress[0];
                        String[] inputString = FormatHelper.splitProtocolInputString(resultString);
                        Protocol protocol = Protocol.getProtocolFromName(inputString[0]);
                        String result = inputString[1];

                        if (!TextUtils.isEmpty(result)) {
                            mJobSheetDataSource.open();

                            String[] list = FormatHelper.splitValueInputString(result);
                            for (String string : list) {
                                String[] cursor = FormatHelper.splitInputString(string);

                                // The key column comes from JOB_UUID's column field, not from its
                                // ordinal.
                                String jobUUID = cursor[JobSheetListActivity.JobSheetListColumn.JOB_UUID.column];

                                if (mJobSheetDataSource.getObject(jobUUID) == null) {

                                    mJobSheetDataSource.createObject(jobUUID, string, false);
                                }

                                // Unlike CASE_GET, this runs for newly created rows too, so after
                                // this loop every job sheet in the reply is marked verified.
                                mJobSheetDataSource.updateObjectStatusVerified(jobUUID);
                            }

                            mJobSheetDataSource.close();
                        }

                        mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                    }

                    @Override
                    public void onPostExecute(TCPClient result) {

                    }
                });

                DatabaseTaskParams getJobDatabaseTaskInputParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                getJobDatabaseTask.execute(getJobDatabaseTaskInputParams);
                break;
            // Adds or verifies items from the reply. There is no guard for an empty payload, so
            // the rows are split and the source is opened on every reply.
            case GET_ITEM_LIST:
                DatabaseTask dat = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                    private ItemDataSource mItemDataSource;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                        mItemDataSource = (ItemDataSource) params[0].getBaseDataSource();

                        return null;
                    }

                    @Override
                    public void onProgressUpdate(String[] progress) {
                        String resultString = progress[0];
                        String[] inputString = FormatHelper.splitProtocolInputString(resultString);
                        Protocol protocol = Protocol.getProtocolFromName(inputString[0]);
                        String result = inputString[1];

                        String[] list = FormatHelper.splitValueInputString(result);
                        mItemDataSource.open();
                        for (String string : list) {

                            String[] cursor = FormatHelper.splitInputString(string);
                            // The item key is read from fixed column 92, so every row must have at
                            // least 93 fields or the index throws.
                            String itemUUID = cursor[92];

                            // Rows with an empty key are skipped, so they are neither stored nor
                            // verified.
                            if (!TextUtils.isEmpty(itemUUID)) {
                                if (mItemDataSource.getObject(itemUUID) == null) {

                                    mItemDataSource.createObject(itemUUID, string);
                                } else {

                                    mItemDataSource.updateObjectStatusVerified(itemUUID);
                                }
                            }
                        }
                        mItemDataSource.close();

                        mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                    }

                    @Override
                    public void onPostExecute(TCPClient result) {

                    }
                });

                DatabaseTaskParams databaseTaskParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                dat.execute(databaseTaskParams);
                break;
            // Same add-or-verify pattern as GET_ITEM_LIST, with the receipt key at column 3. The
            // source was built with the "receipt" argument in the first switch.
            case GET_RECEIPT_LIST:
                DatabaseTask taskDatabaseTask = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                    private ReceiptDataSource mReceiptDataSource;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                        mReceiptDataSource = (ReceiptDataSource) params[0].getBaseDataSource();

                        return null;
                    }

                    @Override
                    public void onProgressUpdate(String[] progress) {
                        String resultString = progress[0];
                        String[] inputString = FormatHelper.splitProtocolInputString(resultString);
                        Protocol protocol = Protocol.getProtocolFromName(inputString[0]);
                        String result = inputString[1];
                        String[] objects = FormatHelper.splitValueInputString(result);
                        mReceiptDataSource.open();

                        // Logs the row count at error level on every reply.
                        Log.e("OBJECTS", String.valueOf(objects.length));

                        for (String object : objects) {

                            String[] cursor = FormatHelper.splitInputString(object);

                            String receiptUUID = cursor[3];

                            if (!TextUtils.isEmpty(receiptUUID)) {
                                if (mReceiptDataSource.getObject(receiptUUID) == null) {

                                    mReceiptDataSource.createObject(receiptUUID, object);
                                } else {

                                    mReceiptDataSource.updateObjectStatusVerified(receiptUUID);
                                }
                            }
                        }
                        mReceiptDataSource.close();

                        mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                    }

                    @Override
                    public void onPostExecute(TCPClient result) {

                    }
                });

                DatabaseTaskParams receiptDatabaseTaskParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                taskDatabaseTask.execute(receiptDatabaseTaskParams);
                break;
            // Inserts categories as id and name pairs from columns 0 and 1. Existing ids are left
            // untouched and never marked verified.
            case GET_CATEGORY:
                DatabaseTask catDatabaseTask = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                    private CategoryDataSource mCategoryDataSource;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                        mCategoryDataSource = (CategoryDataSource) params[0].getBaseDataSource();

                        return null;
                    }

                    @Override
                    public void onProgressUpdate(String[] progress) {
                        String resultString = progress[0];
                        String[] splitResult = FormatHelper.splitProtocolInputString(resultString);
                        String result = splitResult[1];
                        String[] objects = FormatHelper.splitValueInputString(result);

                        mCategoryDataSource.open();

                        for (String object : objects) {

                            String[] cursor = FormatHelper.splitInputString(object);

                            String categoryID = cursor[0];
                            String categoryName = cursor[1];

                            // A category already stored keeps its old name even if the reply has a
                            // new one.
                            if (mCategoryDataSource.getObject(categoryID) == null) {

                                mCategoryDataSource.createObject(categoryID, categoryName);
                            }
                        }
                        mCategoryDataSource.close();

                        // protocol here is sendDatabaseRequest's own parameter, because this
                        // listener never parses the command name from the reply.
                        mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                    }

                    @Override
                    public void onPostExecute(TCPClient result) {

                    }
                });

                DatabaseTaskParams catInputParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                catDatabaseTask.execute(catInputParams);
                break;
            // Same as GET_CATEGORY but for units: id in column 0, name in column 1, inserted only
            // when the id is new.
            case GET_UNIT:
                DatabaseTask unitDatabaseTask = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                    private ItemUnitDataSource mItemUnitDataSource;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                        mItemUnitDataSource = (ItemUnitDataSource) params[0].getBaseDataSource();

                        return null;
                    }

                    @Override
                    public void onProgressUpdate(String[] progress) {
                        String resultString = progress[0];
                        String[] splitResult = FormatHelper.splitProtocolInputString(resultString);
                        String result = splitResult[1];
                        String[] objects = FormatHelper.splitValueInputString(result);

                        mItemUnitDataSource.open();

                        for (String object : objects) {

                            String[] cursor = FormatHelper.splitInputString(object);

                            String unitID = cursor[0];
                            String unitName = cursor[1];

                            if (mItemUnitDataSource.getObject(unitID) == null) {

                                mItemUnitDataSource.createObject(unitID, unitName);
                            }
                        }
                        mItemUnitDataSource.close();
                        // As in GET_CATEGORY, the listener reports the protocol that was
                        // requested, not one parsed from the reply.
                        mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                    }

                    @Override
                    public void onPostExecute(TCPClient result) {

                    }
                });

                DatabaseTaskParams unitInputParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                unitDatabaseTask.execute(unitInputParams);
                break;
            // Every other protocol stores the whole reply payload as one object, keyed by the
            // request's uuid. This is the only branch that uses the data source chosen by the
            // first switch for CONTACT_DETAIL.
            default:
                databaseTask = new DatabaseTask(new AsyncTaskCallback.AsyncTaskListener<DatabaseTaskParams, String, TCPClient>() {

                    private BaseDataSource mDataSource;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public TCPClient onDoInBackground(DatabaseTaskParams[] params) {

                        mDataSource = params[0].getBaseDataSource();

                        return null;
                    }

                    @Override
                    public void onProgressUpdate(String[] progress) {
                        String resultString = progress[0];
                        String[] inputString = FormatHelper.splitProtocolInputString(resultString);
                        Protocol protocol = Protocol.getProtocolFromName(inputString[0]);
                        String result = inputString[1];
                        // The uuid serves as the storage key. An empty uuid skips storage, and the
                        // listener is still notified.
                        String serviceTaskUUID = progress[1];

                        if (!TextUtils.isEmpty(serviceTaskUUID)) {

                            mDataSource.open();

                            if (mDataSource.getObject(serviceTaskUUID) == null) {
                                mDataSource.createObject(serviceTaskUUID, result);

                                // After the first store the request is sent once more. With uuid
                                // "initial", the input is empty; otherwise the uuid itself is the
                                // input. The second reply finds the key already stored and only
                                // marks it verified, so the chain ends after two replies.
                                if (serviceTaskUUID.contentEquals("initial")) {

                                    sendDatabaseRequest(protocol, "", serviceTaskUUID);
                                } else {

                                    sendDatabaseRequest(protocol, serviceTaskUUID, serviceTaskUUID);
                                }
                            } else {

                                mDataSource.updateObjectStatusVerified(serviceTaskUUID);
                            }
                        }
                        // close is called even when the uuid was empty and open was skipped.
                        mDataSource.close();

                        mCompleteListener.onMessageReceived(new RequestParams(protocol, result, TAG_DATABASE));
                    }

                    @Override
                    public void onPostExecute(TCPClient result) {

                    }
                });

                DatabaseTaskParams defaultInputParams = new DatabaseTaskParams(getWifiIpAddress(), inputString, mPOSTerminalIP, mPOSTerminalPort, uuid, dataSource);

                databaseTask.execute(defaultInputParams);
                break;
        }
    }

    /**
     * Gives the local Wi-Fi address as dotted text, which DatabaseTask adds to each message.
     * Example on a little-endian device: 0x0A01A8C0 is reversed to 0xC0A8010A, a negative int
     * whose toByteArray is the four bytes [C0,A8,01,0A]. An address of 0 becomes a one-byte array,
     * getByAddress throws, and null is returned; that null is then formatted into the message as
     * the text "null".
     */
    private String getWifiIpAddress() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip;
        int ipAddress = wm.getConnectionInfo().getIpAddress();

        //Need to change ip address from little to big endian
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {

            ipAddress = Integer.reverseBytes(ipAddress);
        }

        // When the first octet is below 128 but not 0, the int is positive and still needs four
        // bytes, so getByAddress accepts it.
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        try {

            ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {

            Log.e("WIFIIP", "Unable to get host address.");
            ip = null;
        }
        return ip;
    }

    /**
     * Same conversion as getWifiIpAddress, but static, taking the context as a parameter. It
     * returns null when getByAddress rejects the byte array.
     */
    private static String wifiIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip;
        int ipAddress = wm.getConnectionInfo().getIpAddress();

        //Need to change ip address from little to big endian
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {

            ipAddress = Integer.reverseBytes(ipAddress);
        }

        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        try {

            ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {

            Log.e("WIFIIP", "Unable to get host address.");
            ip = null;
        }
        return ip;
    }

    /**
     * Static, so it holds no TCPHelper reference; it takes the listener and an address string, and
     * reads the static host, port and key fields directly.
     */
    private static class RequestTask extends AsyncTask<RequestParams, RequestParams, TCPClient> {

        private final OnTCPCompleteListener mOnTCPCompleteListener;
        private final String mIPAddress;

        /**
         * The address passed in is the value of mPOSTerminalIP when sendRequest ran. It is sent
         * inside the message, while the connection uses whatever the static field holds when
         * doInBackground runs.
         */
        RequestTask(String ipAddress, OnTCPCompleteListener onTCPCompleteListener) {

            this.mIPAddress = ipAddress;
            this.mOnTCPCompleteListener = onTCPCompleteListener;
        }

        @Override
        protected TCPClient doInBackground(final RequestParams... params) {

            RequestParams requestParams = params[0];

            // Names the worker thread after the command, so thread dumps and logs show which
            // request is running.
            Thread.currentThread().setName(String.format("AsyncTask (%s)", requestParams.getProtocol().name));

            Encrypter mEncrypted = new Encrypter(KEY, IV);

            // Final message is getInputString, the (^|^) separator, the address captured at
            // construction, and <EOF>.
            String inputString = String.format("%s%s%s%s", requestParams.getInputString(), "(^|^)", mIPAddress, "<EOF>");

            try {
                // The callback keeps only the payload after the command name, or the raw message
                // if it is empty. It publishes the payload so the listener gets it on the main
                // thread, then stops the client in the static slot.
                mTCPClient = new TCPClient(message -> {
                    requestParams.setOutput(!TextUtils.isEmpty(message) ? FormatHelper.splitProtocolInputString(message)[1] : message);
                    publishProgress(requestParams);
                    mTCPClient.stopClient();
                }, mPOSTerminalIP, mPOSTerminalPortTEMP);
            } catch (IOException e) {
                e.printStackTrace();
                // An unreachable terminal answers empty, as one that closes without a reply
                requestParams.setOutput("");
                publishProgress(requestParams);
                return null;
            }
            // mRun is cleared before the encrypted bytes are sent, and run is called afterwards on
            // this worker thread.
            mTCPClient.mRun = false;

            if (inputString != null) {
                byte[] dataSent = mEncrypted.encryptByte(inputString);

                if (mTCPClient != null) {
                    try {
                        mTCPClient.sendByte(dataSent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            mTCPClient.run();

            return null;
        }

        /**
         * Runs on the main thread, so the listener may touch views; the same RequestParams object
         * passed to execute is handed over, with its output now set.
         */
        @Override
        protected void onProgressUpdate(RequestParams... inputParams) {
            super.onProgressUpdate(inputParams);

            RequestParams requestParams = inputParams[0];
            mOnTCPCompleteListener.onMessageReceived(requestParams);
        }
    }

    /**
     * Looks up the configured name with InetAddress.getByName off the main thread, because the
     * lookup blocks.
     */
    private static class DomainIPTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String domain = params[0];
            String result = "";

            try {
                result = InetAddress.getByName(domain).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Runs on the main thread and replaces the static host only on success. A failed lookup
         * returns "", so mPOSTerminalIP keeps the unresolved name.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                mPOSTerminalIP = result;
            }
        }
    }

    /**
     * Snapshot of everything a DatabaseTask needs, taken when sendDatabaseRequest runs, so later
     * changes to the host or port don't affect a request already queued.
     */
    private static class DatabaseTaskParams {

        private final String ipAddress;
        private final String inputString;
        private final String posTerminalIP;
        private final String posTerminalPort;
        private final BaseDataSource baseDataSource;
        private final String uuid; // UUID is passed back together with the TCP response

        public DatabaseTaskParams(String ipAddress, String inputString, String posTerminalIP, String posTerminalPort, String uuid, BaseDataSource dataSource) {

            this.ipAddress = ipAddress;
            this.inputString = inputString;
            this.posTerminalIP = posTerminalIP;
            this.posTerminalPort = posTerminalPort;
            this.uuid = uuid;
            this.baseDataSource = dataSource;
        }

        public String getIpAddress() {

            return ipAddress;
        }

        public String getInputString() {

            return inputString;
        }

        public String getPosTerminalIP() {

            return posTerminalIP;
        }

        public String getPosTerminalPort() {

            return posTerminalPort;
        }

        public String getUuid() {

            return uuid;
        }

        public BaseDataSource getBaseDataSource() {

            return baseDataSource;
        }
    }

    /**
     * Sends one encrypted request and publishes each reply as (message, uuid), which the listener
     * receives as progress[0] and progress[1].
     */
    private static class DatabaseTask extends AsyncTaskCallback<DatabaseTaskParams, String, TCPClient> {

        public DatabaseTask(AsyncTaskListener<DatabaseTaskParams, String, TCPClient> callback) {
            super(callback);
        }

        @Override
        protected TCPClient doInBackground(final DatabaseTaskParams... params) {
            // The listeners set their data source field in onDoInBackground and read it in
            // onProgressUpdate, so that hand-off has to happen before any reply is published
            // below.
            super.doInBackground(params);

            DatabaseTaskParams taskParams = params[0];

            Encrypter mEncrypted = new Encrypter(KEY, IV);

            String wifiIP = taskParams.getIpAddress();

            // Same layout as RequestTask's message, but the address part is the device's Wi-Fi
            // address, and the command text has no @ prefix.
            String inputString = String.format("%s%s%s%s", taskParams.getInputString(), "(^|^)", wifiIP, "<EOF>");

            String posTerminalIP = taskParams.getPosTerminalIP();

            // The port comes from the snapshot string, so a non-numeric saved port throws
            // NumberFormatException here, on the worker thread.
            int posTerminalPort = Integer.parseInt(taskParams.getPosTerminalPort());

            String uuid = taskParams.getUuid();

            try {
                // Publishes the raw reply together with the request's uuid; each listener splits
                // off the command name itself.
                mTCPClient = new TCPClient(message -> {
                    publishProgress(message, uuid);
                    mTCPClient.stopClient();
                }, posTerminalIP, posTerminalPort);
            } catch (IOException e) {
                e.printStackTrace();
                // Unlike RequestTask, a failed connection publishes nothing, so the listener is
                // never called for this request.
                return null;
            }
            mTCPClient.mRun = false;

            byte[] dataSent = mEncrypted.encryptByte(inputString);

            if (mTCPClient != null) {
                try {
                    mTCPClient.sendByte(dataSent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (mTCPClient != null) {
                mTCPClient.run();
            }

            return null;
        }
    }
}
