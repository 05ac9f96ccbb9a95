/*
 * A plain stand-in for the phone's contacts provider (the host's part, which a device gives), for
 * the tests and the start: not the real thing. Contacts and their data rows (phone numbers,
 * birthdays) live in an in-memory SQLite database that callers fill with addContact; it answers
 * the queries the app makes. Register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package se.lornedor.give.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, DATA = 3, PHONES = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		// Only lookup URIs that end in an id match, and the key is ignored. Android's provider
		// also resolves the lookup key.
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteOpenHelper helper;

	/**
	 * Adds a contact with its phone numbers (the first mobile, the second home, the rest work) and
	 * a birthday (yyyy-MM-dd, or null for none); answers the contact's id.
	 */
	public static long addContact(Context context, String displayName, String birthday, String... phones) {
		ContentResolver cr = context.getContentResolver();
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, displayName);
		long id = ContentUris.parseId(cr.insert(Contacts.CONTENT_URI, contact));
		for (int i = 0; i < phones.length; i++)
			cr.insert(Data.CONTENT_URI, row(id, Phone.CONTENT_ITEM_TYPE, phones[i],
					i == 0 ? Phone.TYPE_MOBILE : i == 1 ? Phone.TYPE_HOME : Phone.TYPE_WORK));
		if (birthday != null)
			cr.insert(Data.CONTENT_URI, row(id, Event.CONTENT_ITEM_TYPE, birthday, Event.TYPE_BIRTHDAY));
		return id;
	}

	private static ContentValues row(long contactId, String mimetype, String data1, int data2) {
		ContentValues row = new ContentValues();
		row.put(Data.CONTACT_ID, contactId);
		row.put(Data.MIMETYPE, mimetype);
		row.put(Data.DATA1, data1);
		row.put(Data.DATA2, data2);
		return row;
	}

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_uri TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
				// The lookup key is made from the contact id; a contact has a phone number when it
				// has a phone row.
				db.execSQL("CREATE VIEW view_contacts AS SELECT _id, display_name, photo_uri, '0r' || _id AS lookup,"
						+ " EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id AND mimetype = '"
						+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts");
				db.execSQL("CREATE VIEW view_data AS SELECT *, '0r' || contact_id AS lookup FROM data");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Contacts by contact or lookup URI (its id), phone rows, or data rows; the caller's
	 * selection, arguments and order go to SQLite as they are.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (MATCHER.match(uri)) {
			case CONTACT:
				selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(ContentUris.parseId(uri))});
			case CONTACTS:
				qb.setTables("view_contacts");
				break;
			case PHONES:
				qb.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			case DATA:
				qb.setTables("view_data");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		// Android's provider refuses inserts into Contacts.CONTENT_URI. Here contacts go in
		// directly, with no raw contacts.
		if (match != CONTACTS && match != DATA) throw new IllegalArgumentException("Unknown URI " + uri);
		long id = helper.getWritableDatabase().insert(match == CONTACTS ? "contacts" : "data", null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Like delete, this changes nothing and answers 0, unlike Android's provider.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
