package com.mirotor;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.tripleDes;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class BmoOnline {

    public void dropDB(Context context) {
        DatabaseHelper mydatahelper = new DatabaseHelper(context);
        SQLiteDatabase mydatabase = mydatahelper.getWritableDatabase();
        try {
            SQLiteDatabase sqLiteDatabase = mydatabase;
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS a_barcode_setting; ");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemcategory");
        } catch (Exception e2) {
            e2.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS configuration");
        } catch (Exception e3) {
            e3.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS currencies");
        } catch (Exception e4) {
            e4.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventoryitem");
        } catch (Exception e5) {
            e5.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemcategory_branch");
        } catch (Exception e6) {
            e6.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS item_group");
        } catch (Exception e7) {
            e7.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS item_group_item");
        } catch (Exception e8) {
            e8.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemtype");
        } catch (Exception e9) {
            e9.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS taxcode");
        } catch (Exception e10) {
            e10.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment_type");
        } catch (Exception e11) {
            e11.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemprice");
        } catch (Exception e12) {
            e12.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS unit");
        } catch (Exception e13) {
            e13.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_uuid");
        } catch (Exception e14) {
            e14.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos");
        } catch (Exception e15) {
            e15.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS posdetail");
        } catch (Exception e16) {
            e16.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_detail_ext");
        } catch (Exception e17) {
            e17.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment");
        } catch (Exception e18) {
            e18.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment_hist");
        } catch (Exception e19) {
            e19.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS item_cost");
        } catch (Exception e20) {
            e20.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS companyinfo");
        } catch (Exception e21) {
            e21.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_layout");
        } catch (Exception e22) {
            e22.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS customer");
        } catch (Exception e23) {
            e23.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS doc_option");
        } catch (Exception e24) {
            e24.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS doc_service_by");
        } catch (Exception e25) {
            e25.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS admin");
        } catch (Exception e26) {
            e26.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemcategory_voucher");
        } catch (Exception e27) {
            e27.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventory_barcode");
        } catch (Exception e28) {
            e28.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_header");
        } catch (Exception e29) {
            e29.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS customerterms");
        } catch (Exception e30) {
            e30.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS doc_goods_exchange");
        } catch (Exception e31) {
            e31.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS grouppermission_function");
        } catch (Exception e32) {
            e32.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS customer_voucher");
        } catch (Exception e33) {
            e33.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment_cvoucher");
        } catch (Exception e34) {
            e34.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment_3voucher");
        } catch (Exception e35) {
            e35.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventoryitem_transaction");
        } catch (Exception e36) {
            e36.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventoryitem_balance");
        } catch (Exception e37) {
            e37.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS glacc");
        } catch (Exception e38) {
            e38.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS glacc");
        } catch (Exception e39) {
            e39.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS item_set");
        } catch (Exception e40) {
            e40.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS membership_category");
        } catch (Exception e41) {
            e41.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS affiliate_model");
        } catch (Exception e42) {
            e42.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventoryProperties");
        } catch (Exception e43) {
            e43.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventory_onhand");
        } catch (Exception e44) {
            e44.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_ext");
        } catch (Exception e45) {
            e45.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS events");
        } catch (Exception e46) {
            e46.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS vendor");
        } catch (Exception e47) {
            e47.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS payment_type");
        } catch (Exception e48) {
            e48.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS generalledger");
        } catch (Exception e49) {
            e49.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS jobsheet_opto");
        } catch (Exception e50) {
            e50.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS jobsheet_opto_ext");
        } catch (Exception e51) {
            e51.toString();
        }
        mydatabase.close();
    }

    public void clearDB_all(Context context) {
        DatabaseHelper mydatahelper = new DatabaseHelper(context);
        SQLiteDatabase mydatabase = mydatahelper.getWritableDatabase();
        try {
            mydatabase.execSQL("DELETE FROM a_barcode_setting");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory");
        } catch (Exception e2) {
            e2.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM configuration");
        } catch (Exception e3) {
            e3.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM currencies");
        } catch (Exception e4) {
            e4.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem");
        } catch (Exception e5) {
            e5.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory_branch");
        } catch (Exception e6) {
            e6.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_group");
        } catch (Exception e7) {
            e7.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_group_item");
        } catch (Exception e8) {
            e8.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemtype");
        } catch (Exception e9) {
            e9.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM taxcode");
        } catch (Exception e10) {
            e10.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_type");
        } catch (Exception e11) {
            e11.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemprice");
        } catch (Exception e12) {
            e12.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM unit");
        } catch (Exception e13) {
            e13.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_uuid");
        } catch (Exception e14) {
            e14.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos");
        } catch (Exception e15) {
            e15.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM posdetail");
        } catch (Exception e16) {
            e16.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_detail_ext");
        } catch (Exception e17) {
            e17.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment");
        } catch (Exception e18) {
            e18.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_hist");
        } catch (Exception e19) {
            e19.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_cost");
        } catch (Exception e20) {
            e20.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM companyinfo");
        } catch (Exception e21) {
            e21.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_layout");
        } catch (Exception e22) {
            e22.toString();
        }
        try {
            mydatabase.execSQL("Drop table customer");
        } catch (Exception e23) {
            e23.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_option");
        } catch (Exception e24) {
            e24.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_service_by");
        } catch (Exception e25) {
            e25.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM admin");
        } catch (Exception e26) {
            e26.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory_voucher");
        } catch (Exception e27) {
            e27.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventory_barcode");
        } catch (Exception e28) {
            e28.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_header");
        } catch (Exception e29) {
            e29.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM customerterms");
        } catch (Exception e30) {
            e30.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_goods_exchange");
        } catch (Exception e31) {
            e31.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM grouppermission_function");
        } catch (Exception e32) {
            e32.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM customer_voucher");
        } catch (Exception e33) {
            e33.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_cvoucher");
        } catch (Exception e34) {
            e34.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_3voucher");
        } catch (Exception e35) {
            e35.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_transaction");
        } catch (Exception e36) {
            e36.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_balance");
        } catch (Exception e37) {
            e37.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM glacc");
        } catch (Exception e38) {
            e38.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_component");
        } catch (Exception e39) {
            e39.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_set");
        } catch (Exception e40) {
            e40.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM membership_category");
        } catch (Exception e41) {
            e41.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM affiliate_model");
        } catch (Exception e42) {
            e42.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryProperties");
        } catch (Exception e43) {
            e43.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS country");
        } catch (Exception e44) {
            e44.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventory_onhand");
        } catch (Exception e45) {
            e45.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_ext");
        } catch (Exception e46) {
            e46.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM events");
        } catch (Exception e47) {
            e47.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM vendor");
        } catch (Exception e48) {
            e48.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM payment_type");
        } catch (Exception e49) {
            e49.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM generalledger");
        } catch (Exception e50) {
            e50.toString();
        }
        mydatabase.close();
    }

    public void clearDB(Context context) {
        DatabaseHelper mydatahelper = new DatabaseHelper(context);
        SQLiteDatabase mydatabase = mydatahelper.getWritableDatabase();
        try {
            mydatabase.execSQL("DELETE FROM a_barcode_setting");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemcategory");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM configuration");
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM currencies");
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem");
        } catch (Exception e5) {
            e5.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory_branch");
        } catch (Exception e6) {
            e6.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_group");
        } catch (Exception e7) {
            e7.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_group_item");
        } catch (Exception e8) {
            e8.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemtype");
        } catch (Exception e9) {
            e9.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM taxcode");
        } catch (Exception e10) {
            e10.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_type");
        } catch (Exception e11) {
            e11.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemprice");
        } catch (Exception e12) {
            e12.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM unit");
        } catch (Exception e13) {
            e13.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_uuid");
        } catch (Exception e14) {
            e14.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM companyinfo");
        } catch (Exception e15) {
            e15.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_layout");
        } catch (Exception e16) {
            e16.toString();
        }
        try {
            mydatabase.execSQL("Drop table customer");
        } catch (Exception e17) {
            e17.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_option");
        } catch (Exception e18) {
            e18.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_service_by");
        } catch (Exception e19) {
            e19.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM admin");
        } catch (Exception e20) {
            e20.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory_voucher");
        } catch (Exception e21) {
            e21.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventory_barcode");
        } catch (Exception e22) {
            e22.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_header");
        } catch (Exception e23) {
            e23.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM customerterms");
        } catch (Exception e24) {
            e24.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_goods_exchange");
        } catch (Exception e25) {
            e25.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM grouppermission_function");
        } catch (Exception e26) {
            e26.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM customer_voucher");
        } catch (Exception e27) {
            e27.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_cvoucher");
        } catch (Exception e28) {
            e28.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_3voucher");
        } catch (Exception e29) {
            e29.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_transaction");
        } catch (Exception e30) {
            e30.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_balance");
        } catch (Exception e31) {
            e31.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM glacc");
        } catch (Exception e32) {
            e32.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_component");
        } catch (Exception e33) {
            e33.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_set");
        } catch (Exception e34) {
            e34.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM membership_category");
        } catch (Exception e35) {
            e35.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM affiliate_model");
        } catch (Exception e36) {
            e36.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryProperties");
        } catch (Exception e37) {
            e37.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS country");
        } catch (Exception e38) {
            e38.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventory_onhand");
        } catch (Exception e39) {
            e39.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_ext");
        } catch (Exception e40) {
            e40.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM events");
        } catch (Exception e41) {
            e41.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM vendor");
        } catch (Exception e42) {
            e42.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM payment_type");
        } catch (Exception e43) {
            e43.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM generalledger");
        } catch (Exception e44) {
            e44.toString();
        }
        if (isTableExists(mydatabase, "petty_cash_notes_preset")) {
            mydatabase.delete("petty_cash_notes_preset", null, null);
        }
        if (isTableExists(mydatabase, "petty_cash_custom_type")) {
            mydatabase.delete("petty_cash_custom_type", null, null);
        }
    }

    private boolean isTableExists(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.query(true, "sqlite_master", new String[]{"tbl_name"}, "tbl_name = ?", new String[]{tableName}, null, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    // The decrypted code has the form "flag|uuid"; flag "1" means paid.
    public static boolean isPaid(String UUID, String code) {
        boolean paid = false;
        tripleDes tp = new tripleDes();
        String decryptedString = "";
        try {
            decryptedString = tp._decrypt(code, UUID);
        } catch (Exception e) {
        }
        if (decryptedString.isEmpty()) {
            return false;
        } else {
            String[] result = decryptedString.split("\\|");
            if (result.length > 1 && UUID.equals(result[1])) {
                if (result[0].equals("1")) {
                    paid = true;
                }
            }
            return paid;
        }
    }

    public boolean isTrialValid(Context context) {
        boolean result = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long expTime = prefs.getLong(context.getString(R.string.saved_trial_expiry_time), 0);

        Date expDate = new Date(expTime);
        Date currentDate = new Date();

        if (currentDate.before(expDate)) {
            result = true;
        }
        return result;
    }

    public void clear_inv_cache(Context ct) {
        DatabaseHelper mydatahelper = new DatabaseHelper(ct);
        SQLiteDatabase mydatabase = mydatahelper.getWritableDatabase();
        try {
            mydatabase.execSQL("delete from inventoryitem_onhand_cache");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String decryptMsg(byte[] cipherText, SecretKey secret) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        /* Decrypt the message with AES in ECB mode. */
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

}
