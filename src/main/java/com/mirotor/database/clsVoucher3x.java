/*
 * Fetches a voucher serial number from a remote service. It posts the stored API key with the item
 * and voucher ids and waits for the reply. The reply is Base64-decoded, gunzipped and split into
 * records on "(^|^)" and fields on "~~", and the serial from the last non-empty record is
 * returned. An interrupted or failed call returns "".
 */
package com.mirotor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.mirotor.BmoOnline;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

public class clsVoucher3x {
    public clsVoucher3x() {
    }

    public String getVoucherSerialOnline(Context conn, String cpvoucheruuid, String itemuuid, String logMessage) {
        BmoOnline.MakeNetworkCall service = new BmoOnline.MakeNetworkCall();


        String r = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(conn);
        // The key comes from the default shared preferences, and is "" if it has never been
        // stored.
        String apikey = prefs.getString("apikey", "");
        String getUri = "https://api.posvendor.example/API/get_vouchers_dtluuid.php";

        // Set all parameters for request serialization
        String getParams = "key=" + apikey + "&itemuuid=" + itemuuid + "&dtluuid=" + cpvoucheruuid;

        try {
            // get() blocks the calling thread until the network call finishes.
            r = service.execute(getUri, "Post", getParams).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return "";
        } catch (ExecutionException e) {
            e.printStackTrace();
            return "";
        }

        // Flag 0 selects Base64.DEFAULT decoding.
        byte[] strencode = Base64.decode(r, 0);
        byte[] strdecode = strencode;
        String strencodetxt = Arrays.toString(strencode);
        if (strencodetxt.equals("") || strencodetxt.equals("Your account exipred")) {
            return "";
        } else {
            ByteArrayInputStream bais = new ByteArrayInputStream(strdecode);
            StringBuilder sb = new StringBuilder();
            // Read errors are printed, and whatever text was read before the error is still
            // parsed.
            try (GZIPInputStream gunzip = new GZIPInputStream(bais);
                 InputStreamReader inputreader = new InputStreamReader(gunzip);
                 BufferedReader bfreader = new BufferedReader(inputreader)) {

                String line;
                while ((line = bfreader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String voucher_serialno = "";
            String qrcode = "";
            // The regex escapes each character so that the literal "(^|^)" is the separator.
            String[] retRecord = sb.toString().split("\\(\\^\\|\\^\\)");
            int recordCount = retRecord.length;


            // Each non-empty record overwrites the earlier ones, so the last wins; every record
            // must contain "~~", since field 1 is read, and the -1 limit keeps empty trailing
            // fields.
            for(int i = 0; i < recordCount; ++i) {
                String line_r = retRecord[i];
                if (!line_r.equals("")) {
                    String[] retFields = line_r.split("~~", -1);
                    voucher_serialno = retFields[0];
                    qrcode = retFields[1];
                }
            }

            return voucher_serialno;
        }
    }
}
