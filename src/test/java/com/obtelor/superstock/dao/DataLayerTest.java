/*
 * Exercises the DbDao singleton and the DaoImpl schema upgrade on Robolectric's SQLite. The first
 * two tests show that save assigns an id, null fields leave stored values alone, a preset id is
 * kept, delete clears the object's id and a repeated KeyValue key is refused. The upgrade test
 * builds a version-1 database by hand, registers Quote as a reset table and reopens the file at
 * version 2 through DatabaseHelper. It expects existing rows kept, new columns added, reset tables
 * emptied and missing tables created. Quote is unregistered afterwards so later tests see the
 * usual domain list.
 */
package com.obtelor.superstock.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.domain.IMessage;
import com.obtelor.superstock.domain.IMessageStatus;
import com.obtelor.superstock.domain.IMessageType;

import junit.framework.AssertionFailedError;

import me.mivador.core.dao.StoreRegistrar;
import me.mivador.core.dao.annotation.NeedStore;
import me.mivador.core.dao.domain.DomainObject;
import me.mivador.core.dao.domain.KeyValue;
import me.mivador.core.dao.impl.DaoImpl;
import me.mivador.core.dao.support.Storer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/** A table emptied on every schema update; its new version adds the price column. */
	@NeedStore(reset = true)
	public static class Quote extends DomainObject {
		@NeedStore
		String code;
		@NeedStore
		double price;
	}

	/**
	 * One instance serves every test method, so the tests clear the tables they rely on rather
	 * than assume they start empty.
	 */
	private final DbDao dao = DbDao.getInstance();

	@Test
	public void accountsAndMessagesAreSavedFoundUpdatedAndDeleted() {
		dao.clear(AccountInfo.class);
		AccountInfo account = new AccountInfo();
		account.setMobile("13800000007");
		account.setName("张三");
		assertTrue(dao.save(account));
		// save fills the generated id into the object.
		int id = account.getId();
		AccountInfo found = (AccountInfo) dao.findById(id, AccountInfo.class);
		assertEquals("张三", found.getName());
		assertNull(found.getAlipay());

		// Saving again with the name null and alipay set updates the same row. The stored name
		// survives because null fields are left out of the update.
		account.setName(null);
		account.setAlipay("a@b.c");
		assertTrue(dao.save(account));
		found = dao.findAccountInfo(String.valueOf(id));
		assertEquals("张三", found.getName());
		assertEquals("a@b.c", found.getAlipay());

		AccountInfo chosen = new AccountInfo();
		// An id set before the first save becomes the row id, so the account is found as "500".
		chosen.setId(500);
		chosen.setName("李四");
		dao.save(chosen);
		assertEquals("李四", dao.findAccountInfo("500").getName());
		dao.delete(account);
		// delete clears the object's id as well as removing its row.
		assertNull(account.getId());
		assertNull(dao.findAccountInfo(String.valueOf(id)));
		dao.clear(AccountInfo.class);
		// clear removes every row of the class, including the one with the preset id.
		assertNull(dao.findAccountInfo("500"));

		IMessage message = IMessage.sendMessage("7", "张三", "8", "hi");
		dao.save(message);
		// The status is updated by the message's uuid, not its row id.
		dao.updateMessageStatusByUuid(message.getUuid(), IMessageStatus.success);
		IMessage stored = (IMessage) dao.findById(message.getId(), IMessage.class);
		assertEquals(IMessageStatus.success, stored.getStatus());
		assertEquals(IMessageType.chat, stored.getType());
		assertEquals("hi", stored.getContent());
		// The round trip must keep the type, content, time and received flag that sendMessage set.
		assertEquals(message.getTime(), stored.getTime());
		assertFalse(stored.isReceived());
		dao.delete(message.getId(), IMessage.class);
		assertNull(dao.findById(message.getId(), IMessage.class));
	}

	@Test
	public void unsavedDeleteAndDuplicateKeyAreRefused() {
		// Deleting an object that was never saved throws a JUnit AssertionFailedError instead of
		// returning.
		try {
			dao.delete(new AccountInfo());
			fail();
		} catch (AssertionFailedError expected) {
		}
		dao.clear(KeyValue.class);
		KeyValue theme = new KeyValue("theme", "dark");
		assertTrue(dao.save(theme));
		// A second KeyValue with the same key is refused, and the first value stays.
		assertFalse(dao.save(new KeyValue("theme", "light")));
		assertEquals("dark", ((KeyValue) dao.findById(theme.getId(), KeyValue.class)).getValue());
	}

	@Test
	public void newVersionEmptiesResetTablesAndAddsColumns() {
		Context context = RuntimeEnvironment.getApplication();
		// The hand-built version-1 file holds an AccountInfo table without the newer columns and a
		// Quote table without price, one row in each.
		SQLiteDatabase old = context.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE AccountInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, mobile TEXT, password TEXT)");
		old.execSQL("INSERT INTO AccountInfo (_id, mobile) VALUES (7, '13800000007')");
		old.execSQL("CREATE TABLE Quote (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT)");
		old.execSQL("INSERT INTO Quote (code) VALUES ('600000')");
		old.setVersion(1);
		old.close();

		// Registering Quote makes the helper treat it as a domain table during the upgrade.
		StoreRegistrar.registerDomain(Quote.class);
		try {
			// Opening the file at version 2 runs the upgrade from 1.
			SQLiteDatabase db = new DaoImpl.DatabaseHelper(context, "old.db", 2).getWritableDatabase();
			Cursor accounts = db.rawQuery("select * from AccountInfo", null);
			assertTrue(accounts.moveToFirst());
			AccountInfo account = (AccountInfo) Storer.dbCursorToDomainObject(accounts, AccountInfo.class);
			assertEquals("13800000007", account.getMobile());
			// The kept AccountInfo row still reads back through Storer, and the table has gained
			// alipay_name.
			assertTrue(accounts.getColumnIndex("alipay_name") >= 0);
			accounts.close();

			Cursor quotes = db.rawQuery("select * from Quote", null);
			// Quote was reset: its row is gone and the price column has been added.
			assertEquals(0, quotes.getCount());
			assertTrue(quotes.getColumnIndex("price") >= 0);
			quotes.close();
			// IMessage, absent from the old file, exists after the upgrade with its columns.
			Cursor messages = db.rawQuery("select * from IMessage", null);
			assertTrue(messages.getColumnIndex("_msg_uuid") >= 0);
			messages.close();
			db.close();
		} finally {
			// This sits in finally so that a failed assertion still unregisters Quote.
			StoreRegistrar.getAllNeedStoreList().remove(Quote.class);
		}
	}
}
