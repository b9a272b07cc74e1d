/*
 * Acts as a device's content provider backed by a temp folder. Each insert stores a copy of the
 * values and answers a URI that ends in the row's index, and that index is also the file's name on
 * disk. add inserts the row and then writes the bytes, update merges values into a row, and query
 * takes the name from the row and the size from the file. onCreate must run before add, file or
 * openFile, since it makes the folder.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's side in the tests: a provider of files, kept in a folder, with their rows (what was inserted
 * or updated). Queries answer the display name and, when withSize is set, the size.
 */
public class FilesProvider extends ContentProvider {
    /**
     * A row's index here is the id in its URI; delete removes nothing, so ids stay fixed.
     */
    public final List<ContentValues> rows = new ArrayList<>();
    public boolean withSize = true;
    private File dir;

    @Override
    public boolean onCreate() {
        try {
            dir = Files.createTempDirectory("provider").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Adds a file with the given name and bytes; answers its URI. */
    public Uri add(Uri base, String name, byte[] bytes) throws Exception {
        ContentValues row = new ContentValues();
        row.put(OpenableColumns.DISPLAY_NAME, name);
        Uri uri = insert(base, row);
        Files.write(file(uri).toPath(), bytes);
        return uri;
    }

    public File file(Uri uri) {
        return new File(dir, uri.getLastPathSegment());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        // The first insert gets id 0, for example base/0, and its bytes go to the file named 0 in
        // the folder.
        return ContentUris.withAppendedId(uri, rows.size() - 1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An id beyond the rows throws IndexOutOfBoundsException; keys already present are
        // overwritten.
        rows.get((int) ContentUris.parseId(uri)).putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> columns = new ArrayList<>(List.of(OpenableColumns.DISPLAY_NAME));
        if (withSize) {
            columns.add(OpenableColumns.SIZE);
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        ContentValues row = rows.get((int) ContentUris.parseId(uri));
        // The size is the file's current length, so it counts bytes written after the insert, and
        // it is 0 when no file exists.
        cursor.addRow(withSize ? new Object[]{row.getAsString(OpenableColumns.DISPLAY_NAME), file(uri).length()}
                : new Object[]{row.getAsString(OpenableColumns.DISPLAY_NAME)});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
