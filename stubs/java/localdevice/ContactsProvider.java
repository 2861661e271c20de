/*
 * Stands in for the device's contacts provider (ContactsContract, authority com.android.contacts),
 * which Robolectric does not have. It keeps the phone rows inserted into
 * ContactsContract.CommonDataKinds.Phone.CONTENT_URI in an in-memory SQLite table and answers
 * queries on that URI with the asked projection, selection and sort order. A run or a test
 * registers it for the authority (Robolectric.setupContentProvider) and inserts the contacts.
 */
package localdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

	private static final String TABLE = "phones";

	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE " + TABLE + " (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Phone.LOOKUP_KEY + " TEXT, " + Phone.DISPLAY_NAME_PRIMARY + " TEXT, " + Phone.PHOTO_THUMBNAIL_URI + " TEXT, "
				+ Phone.SORT_KEY_PRIMARY + " TEXT, " + Phone.HAS_PHONE_NUMBER + " INTEGER, " + Phone.NUMBER + " TEXT)");
		return true;
	}

	/** A row needs a display name and a number; the lookup key, sort key and has-number flag follow from them. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		ContentValues row = new ContentValues(values);
		String name = values.getAsString(Phone.DISPLAY_NAME_PRIMARY);
		String number = values.getAsString(Phone.NUMBER);
		row.put(Phone.SORT_KEY_PRIMARY, name);
		row.put(Phone.LOOKUP_KEY, name);
		row.put(Phone.HAS_PHONE_NUMBER, number == null || number.isEmpty() ? 0 : 1);
		return ContentUris.withAppendedId(uri, database.insert(TABLE, null, row));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		return database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkUri(uri);
		return database.update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		return database.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_TYPE;
	}

	private static void checkUri(Uri uri) {
		if (!uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
			throw new IllegalArgumentException("Only phone rows are kept: " + uri);
		}
	}
}
