/*
 * Holds one contact's display name, phone numbers and email addresses. The nested ContactHandler
 * moves contacts in both directions. Export reads the Data table, groups rows by contact id into
 * ContactInfo objects and writes them as vCard 3.0. Import parses a vCard file into ContactInfo
 * objects, which addContacts then inserts as new raw contacts. Reading and writing contacts needs
 * the platform's contacts permissions.
 */
package com.evledex.model.contactsmanager;

import a_vcard.android.syncml.pim.vcard.VCardException;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.evledex.constants.Constants;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A contact: its name, phone numbers and email addresses.
 */
public class ContactInfo {

	/**
	 * Null when no structured-name row or formatted name was found; such a contact is written
	 * without a name.
	 */
	private String name;
	private final List<String> phones = new ArrayList<String>();
	private final List<String> emails = new ArrayList<String>();

	/**
	 * Moves contacts between the contacts provider and vCard files.
	 */
	public static class ContactHandler {

		/**
		 * Holds no state, so one shared instance serves all callers.
		 */
		private static final ContactHandler instance = new ContactHandler();

		public static ContactHandler getInstance() {
			return instance;
		}

		/**
		 * Writes every contact to {@code <primary storage>/mm/contacts/<yyyyMMddHHmmss>.vcf}.
		 */
		public File exportVcf2File(Context context) throws IOException, VCardException {
			// Example: a contact with two phone rows becomes one vCard with two TEL entries.
			List<VCard> vcards = new ArrayList<VCard>();
			for (ContactInfo info : queryContacts(context)) {
				VCard vcard = new VCard();
				vcard.setFormattedName(info.name);
				for (String phone : info.phones) {
					vcard.addTelephoneNumber(phone);
				}
				for (String email : info.emails) {
					vcard.addEmail(email);
				}
				vcards.add(vcard);
			}
			// The result of mkdirs is not checked; if the folder cannot be made, the
			// FileOutputStream below throws.
			File dir = new File(Constants.SDCARD_PATH + "/mm/contacts");
			dir.mkdirs();
			// The file is named by a timestamp to the second, so two exports within the same
			// second use the same name and the later one overwrites the earlier.
			File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".vcf");
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				// The writer is closed even when writing fails; in that case the file stays
				// behind, possibly only partly written.
				Ezvcard.write(vcards).version(VCardVersion.V3_0).go(writer);
			} finally {
				writer.close();
			}
			return file;
		}

		private Collection<ContactInfo> queryContacts(Context context) {
			Map<Long, ContactInfo> contacts = new LinkedHashMap<Long, ContactInfo>();
			// Sorting by contact id keeps each contact's rows together. DATA1 holds the name, the
			// number or the address, depending on the MIME type.
			Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1 }, null, null, Data.CONTACT_ID);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long id = cursor.getLong(cursor.getColumnIndexOrThrow(Data.CONTACT_ID));
					String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
					String value = cursor.getString(cursor.getColumnIndexOrThrow(Data.DATA1));
					// LinkedHashMap keeps first-seen order, so the export follows ascending
					// contact id.
					ContactInfo info = contacts.get(id);
					if (info == null) {
						info = new ContactInfo();
						contacts.put(id, info);
					}
					// Rows of any other kind still create an entry but add nothing to it, so a
					// contact with only such rows becomes an empty vCard.
					if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
						info.name = value;
					} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
						info.phones.add(value);
					} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
						info.emails.add(value);
					}
				}
				// A null cursor gives an empty collection.
				cursor.close();
			}
			return contacts.values();
		}

		/**
		 * The contacts of a vCard file.
		 */
		public Collection<ContactInfo> restoreContacts(String path, Context context) throws IOException {
			List<ContactInfo> infos = new ArrayList<ContactInfo>();
			Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			List<VCard> vcards;
			try {
				// all() returns every vCard in the file, in file order.
				vcards = Ezvcard.parse(reader).all();
			} finally {
				reader.close();
			}
			for (VCard vcard : vcards) {
				ContactInfo info = new ContactInfo();
				// A card without FN leaves the name null, and addContacts then writes no name row
				// for it.
				if (vcard.getFormattedName() != null) {
					info.name = vcard.getFormattedName().getValue();
				}
				for (Telephone phone : vcard.getTelephoneNumbers()) {
					info.phones.add(phone.getText());
				}
				for (ezvcard.property.Email email : vcard.getEmails()) {
					info.emails.add(email.getValue());
				}
				infos.add(info);
			}
			return infos;
		}

		/**
		 * Inserts each contact into the contacts provider as a new raw contact.
		 */
		public void addContacts(Context context, Collection<ContactInfo> infos) {
			ContentResolver resolver = context.getContentResolver();
			// Contacts already on the phone are not matched, so importing the same file twice
			// creates duplicates.
			for (ContactInfo info : infos) {
				// An empty ContentValues creates a raw contact with no account given; the provider
				// returns its URI.
				Uri rawContact = resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
				// The id taken from the returned URI links each data row to this raw contact. A
				// null URI from a refused insert makes parseId throw, which stops the remaining
				// contacts.
				long rawContactId = ContentUris.parseId(rawContact);
				if (info.name != null) {
					insertData(resolver, rawContactId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, info.name);
				}
				for (String phone : info.phones) {
					insertData(resolver, rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone);
				}
				for (String email : info.emails) {
					insertData(resolver, rawContactId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email);
				}
			}
		}

		private void insertData(ContentResolver resolver, long rawContactId, String mimeType, String column, String value) {
			ContentValues values = new ContentValues();
			// Every data row needs the raw contact id and the MIME type; column is that kind's own
			// value column, for example Phone.NUMBER.
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, mimeType);
			values.put(column, value);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}
}
