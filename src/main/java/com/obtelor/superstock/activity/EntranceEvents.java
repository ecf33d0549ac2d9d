/*
 * Shows the official-activities list. onCreate inflates the layout, binds an EntranceEventsAdapter
 * sized by the screen width and using the shared image loader, and then calls initNetData. That
 * starts a background task that fetches the events through StockNetAccess. On completion it either
 * fills the adapter with the returned list or shows the server's message as a toast. Item taps are
 * routed to itemClickListener.
 */
package com.obtelor.superstock.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.adapter.EntranceEventsAdapter;
import com.obtelor.superstock.domain.EventsItem;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;

import java.util.ArrayList;

import me.mivador.core.util.InternetUtil;

public class EntranceEvents extends Base {

    private EntranceEventsAdapter eventsAdapter;
    private ListView eventsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrance_events);
        setTopTitle(R.string.Official_activities);
        eventsList = (ListView) findViewById(R.id.events_list);
        eventsAdapter = new EntranceEventsAdapter(this, getImageLoader(), initScreenW());
        eventsList.setAdapter(eventsAdapter);
        eventsList.setOnItemClickListener(itemClickListener);
        initNetData();
    }

    private void initNetData() {
        // The network call runs in doInBackground off the main thread, and onPostExecute runs back
        // on the main thread, where it is allowed to touch the adapter and show a toast.
        InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult<ArrayList<EventsItem>>>() {
            @Override
            protected StockResult<ArrayList<EventsItem>> doInBackground(Object... params) {
                return StockNetAccess.getEvents();
            }

            @Override
            protected void onPostExecute(StockResult<ArrayList<EventsItem>> result) {
                // Only a result flagged isDataSuccess replaces the adapter's items; any other
                // result leaves the list unchanged and shows its message.
                if (result.isDataSuccess()) {
                    eventsAdapter.setItems(result.getData());
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        }
    };
}
