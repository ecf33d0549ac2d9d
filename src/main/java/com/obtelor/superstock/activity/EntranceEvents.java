package com.obtelor.superstock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.adapter.EntranceEventsAdapter;

public class EntranceEvents extends Base {

    private EntranceEventsAdapter eventsAdapter;
    private ListView eventsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrance_events);
        setTopTitle(R.string.Official_activities);
        eventsList = (ListView) findViewById(R.id.events_list);
        // Passes the display width in pixels, read once at creation.
        eventsAdapter = new EntranceEventsAdapter(this, getImageLoader(), initScreenW());
        eventsList.setAdapter(eventsAdapter);
        eventsList.setOnItemClickListener(itemClickListener);
        // Called after the adapter is attached, so anything loaded here goes into the list that is
        // already shown.
        initNetData();
    }

    private void initNetData() {

    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        }
    };
}
