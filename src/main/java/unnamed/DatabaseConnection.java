/*
 * Abstracts a closable database handle offering cursor queries, raw SQL execution, compiled
 * statements and transaction control.
 */
package unnamed;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.Closeable;

public interface DatabaseConnection extends Closeable {

    Cursor query(SupportSQLiteQuery s);

    void beginTransaction();

    void endTransaction();

    void execSql(String s);

    SupportSQLiteStatement compileStatement(String s);

    boolean isOpen();

    boolean inTransaction();

    boolean isDbLockedByCurrentThread();

    void beginTransactionNonExclusive();

    /**
     * Like query, but takes a CancellationSignal for aborting the query.
     */
    Cursor queryWithCancel(SupportSQLiteQuery s, CancellationSignal cancellation);

    void setTransactionSuccessful();

    Cursor rawQuery(String s);
}
