/*
 * Checks that the events tab loads the server's two events into its list, waiting until both have
 * arrived before reading titles, descriptions and cover URLs.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.EventsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void eventsTabListsTheServersEvents() {
		EntranceEvents events = tab(Container.ENTRANCE_EVENTS);
		ListView list = (ListView) events.findViewById(R.id.events_list);
		ListAdapter rows = list.getAdapter();
		// The adapter fills asynchronously from the server, so the test polls for the count first.
		Poll.until(() -> rows.getCount() == 2);
		assertEquals("股市直播：每周复盘", text(rows.getView(0, null, list), R.id.entrance_events_title));
		assertEquals("新手入门：看懂推荐记录", ((EventsItem) rows.getItem(1)).getFdesc());
		assertEquals(System.getProperty("stock.api").replace("/api/v2", "/cover/1.png"),
				((EventsItem) rows.getItem(1)).getCover_img());
	}
}
