/*
 * Gives the app's SQLite access on top of DaoImpl: a lazily created shared instance, a status
 * update for a stored IMessage found by its uuid, and a lookup of one AccountInfo row by id. Table
 * names come from Storer using each class's store annotation, so the column names used here must
 * match the @NeedStore names on those classes.
 */
package com.obtelor.superstock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtelor.superstock.Application;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.domain.IMessage;
import com.obtelor.superstock.domain.IMessageStatus;

import me.mivador.core.dao.impl.DaoImpl;
import me.mivador.core.dao.support.Storer;

public class DbDao extends DaoImpl {
    private static DbDao dao;
    public DbDao(Context context) {
        super(context);
    }

    /**
     * Built on first call with the application context; later calls reuse the same object.
     */
    public static DbDao getInstance() {
        if (dao == null) {
            dao = new DbDao(Application.getContext());
        }
        return dao;
    }

    public void updateMessageStatusByUuid(String uuid, IMessageStatus status) {
        String tableName = Storer.getStoreAnnotationTableName(IMessage.class);

        ContentValues values = new ContentValues();
        // Stores the enum name, such as success; message_status and _msg_uuid are the store names
        // declared on IMessage.
        values.put("message_status", status.name());
        db.update(tableName, values, "_msg_uuid=?", new String[]{uuid});
    }

    public AccountInfo findAccountInfo(String uid) {
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder("select * from ");
        sql.append(Storer.getStoreAnnotationTableName(AccountInfo.class));
        sql.append(" where ").append("_id");
        sql.append(" =?");
        try {
            db = openDatabase();
            cursor = db.rawQuery(sql.toString(), new String[]{uid});
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            return (AccountInfo) Storer.dbCursorToDomainObject(cursor, AccountInfo.class);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
