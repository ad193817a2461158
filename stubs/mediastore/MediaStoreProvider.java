/*
 * Answers image queries from an in-memory SQLite table that each query and call update from the
 * public Pictures folder alone, whereas the device's media store covers all shared storage.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Stand-in for the device's media store, which Robolectric lacks: it lists the image files of the
 * public Pictures folder as rows of _id, _data and orientation in an in-memory SQLite table, and
 * opens a row's file for thumbnails and for the camera. The host registers it under the authority "media".
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create( null );
		db.execSQL( "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, orientation INTEGER)" );
		return true;
	}

	/**
	 * Adds the image files that are new since the last query; a known file keeps its id.
	 */
	private void scan() {
		File[] files = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).listFiles();
		if( files == null ) return;
		// In name order, so a folder's files get their ids in the same order on every start.
		Arrays.sort( files );
		for( File file : files ) {
			String type = URLConnection.guessContentTypeFromName( file.getName() );
			if( type == null || !type.startsWith( "image/" )) continue;
			ContentValues row = new ContentValues();
			row.put( MediaStore.Images.ImageColumns.DATA, file.getPath() );
			row.put( MediaStore.Images.ImageColumns.ORIENTATION, degrees( file ));
			db.insertWithOnConflict( "images", null, row, SQLiteDatabase.CONFLICT_IGNORE );
			db.update( "images", row, "_data=?", new String[]{ file.getPath() });
		}
	}

	private static int degrees( File file ) {
		try( FileInputStream in = new FileInputStream( file )) {
			switch( new ExifInterface( in ).getAttributeInt( ExifInterface.TAG_ORIENTATION, 0 )) {
				case ExifInterface.ORIENTATION_ROTATE_90: return 90;
				case ExifInterface.ORIENTATION_ROTATE_180: return 180;
				case ExifInterface.ORIENTATION_ROTATE_270: return 270;
				default: return 0;
			}
		} catch( IOException e ) {
			return 0;
		}
	}

	private String path( Uri uri ) throws FileNotFoundException {
		try( Cursor row = db.query( "images", new String[]{ MediaStore.Images.ImageColumns.DATA }, "_id=?", new String[]{ uri.getLastPathSegment() }, null, null, null )) {
			if( !row.moveToFirst() ) throw new FileNotFoundException( uri.toString() );
			return row.getString( 0 );
		}
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
		scan();
		String id = uri.getLastPathSegment();
		if( id.matches( "\\d+" )) {
			selection = "_id=?";
			selectionArgs = new String[]{ id };
		}
		return db.query( "images", projection, selection, selectionArgs, null, null, sortOrder );
	}

	/**
	 * Answers MediaStore.scanFile, which the system calls for a file:// Uri handed to the camera:
	 * the file's content Uri.
	 */
	@Override
	public Bundle call( String method, String arg, Bundle extras ) {
		scan();
		Bundle out = new Bundle();
		try( Cursor row = db.query( "images", new String[]{ "_id" }, "_data=?", new String[]{ arg }, null, null, null )) {
			if( row.moveToFirst() ) out.putParcelable( Intent.EXTRA_STREAM, ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong( 0 )));
		}
		return out;
	}

	@Override
	public String getType( Uri uri ) {
		try {
			return URLConnection.guessContentTypeFromName( path( uri ));
		} catch( FileNotFoundException e ) {
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException {
		return ParcelFileDescriptor.open( new File( path( uri )), ParcelFileDescriptor.parseMode( mode ));
	}

	/**
	 * insert, update and delete throw here, while the device's media store accepts them from apps.
	 */
	@Override
	public Uri insert( Uri uri, ContentValues values ) {
		throw new UnsupportedOperationException( "the app only reads the media store" );
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs ) {
		throw new UnsupportedOperationException( "the app only reads the media store" );
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
		throw new UnsupportedOperationException( "the app only reads the media store" );
	}

	@Override
	public void shutdown() {
		db.close();
	}
}
