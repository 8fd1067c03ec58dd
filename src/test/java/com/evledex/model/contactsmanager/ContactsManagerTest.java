/*
 * Tests the contacts model through the Host helpers: rows feeds a shadowed content URI with fixed
 * cursor rows, and sync runs a named model method and returns its JSON answer with a status and
 * data. One test counts contact rows. The other exports Data rows to a vCard file and imports that
 * file back. It then reads the shadow resolver's recorded inserts to check that every name, phone
 * and email survives the round trip.
 */
package com.evledex.model.contactsmanager;

import static com.evledex.model.Host.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

import com.evledex.constants.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ContactsManagerTest {

    private static final String CM = "contactsmanager.ContactsManager";

    @Test
    public void countsTheContacts() throws Exception {
        rows(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id" }, new Object[] { 1 }, new Object[] { 2 });
        assertEquals(2, sync(CM, "count").getJSONObject("data").getInt("count"));
    }

    @Test
    public void exportedContactsImportBack() throws Exception {
        String name = "vnd.android.cursor.item/name", phone = "vnd.android.cursor.item/phone_v2";
        rows(Data.CONTENT_URI, new String[] { "contact_id", "mimetype", "data1" },
                new Object[] { 1, name, "张三" }, new Object[] { 1, phone, "13800000001" },
                new Object[] { 1, "vnd.android.cursor.item/email_v2", "zs@example.com" },
                new Object[] { 2, name, "Li Si" }, new Object[] { 2, phone, "13800000002" },
                new Object[] { 2, phone, "010-1234" });
        volume(new File(Constants.SDCARD_PATH));
        // The volume is registered but external storage is not yet mounted, so the export is
        // refused with 205.
        assertEquals(205, sync(CM, "exportFile").getInt("status"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total, free and available block counts of 10000, 5000 and 5000 give the export room to
        // write once storage is mounted.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
        JSONObject file = sync(CM, "exportFile").getJSONObject("data");
        assertEquals(Constants.SDCARD_PATH, file.getString("filepath"));
        // A path with no file behind it is refused with 101, and none of its rows appear among the
        // recorded inserts.
        assertEquals(101, sync(CM, "importFile", "/gone.vcf").getInt("status"));
        assertEquals(200, sync(CM, "importFile", Constants.SDCARD_PATH + file.getString("filename")).getInt("status"));
        List<String> inserted = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(
                RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            // Filtering on data1 keeps the name, phone and email rows and drops every other
            // insert.
            if (values.containsKey("data1")) {
                inserted.add(values.getAsLong("raw_contact_id") + " " + values.get("mimetype") + " " + values.get("data1"));
            }
        }
        // Raw id 5 follows if each insert takes the next id: the first raw contact gets 1 and its
        // three data rows get 2 to 4, so the second raw contact gets 5. Both phones of contact 2
        // survive, in order.
        assertEquals("[1 " + name + " 张三, 1 " + phone + " 13800000001, 1 vnd.android.cursor.item/email_v2 zs@example.com, "
                + "5 " + name + " Li Si, 5 " + phone + " 13800000002, 5 " + phone + " 010-1234]", inserted.toString());
    }
}
