/*
 * Lists the stored messages of the user whose id is in the "PREF_NAME" preferences, newest first,
 * in a RecyclerView. The list is reloaded from the database on every resume. It also reloads
 * whenever a local "ACTION_BROADCAST_MESSAGE" broadcast arrives while the activity is in the
 * foreground. The receiver lives only between onResume and onPause, so messages stored while
 * paused appear through the reload on the next resume.
 */
package br.com.syvinix.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import br.com.syvinix.R;
import br.com.syvinix.adapter.MessageAdapter;
import br.com.syvinix.model.Message;
import br.com.syvinix.service.MothershipBroadcastReceiver;
import br.com.syvinix.types.OrmLiteBaseAppCompatActivity;
import br.com.syvinix.util.DatabaseHelper;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends OrmLiteBaseAppCompatActivity<DatabaseHelper> {

    private MothershipBroadcastReceiver broadcastReceiver;
    private MessageAdapter adapter;
    private SharedPreferences preferences;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);

        preferences = getSharedPreferences("PREF_NAME", MODE_PRIVATE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty; refresh supplies the rows.
        adapter = new MessageAdapter(new ArrayList<Message>(0));
        recyclerView.setAdapter(adapter);

        // The intent's contents are ignored; any matching broadcast triggers a full requery.
        broadcastReceiver = new MothershipBroadcastReceiver(new MothershipBroadcastReceiver.MothershipCallback() {
            @Override public void onReceive(Intent intent) {
                refresh();
            }
        });
    }

    @Override protected void onResume() {
        IntentFilter mothershipIntentFilter = new IntentFilter("ACTION_BROADCAST_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, mothershipIntentFilter);

        refresh();

        super.onResume();
    }

    @Override protected void onPause() {
        // Unregisters what onResume registered, so callbacks never reach a paused activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no stored user id nothing happens and the adapter keeps its current rows. A
     * SQLException is printed and also leaves the rows unchanged.
     */
    private void refresh() {
        String userId = preferences.getString("PREF_USER_ID", null);
        if (userId != null) {
            try {
                QueryBuilder<Message, String> queryBuilder = getHelper().getMessageDao().queryBuilder();
                queryBuilder.where().eq("userId", userId);
                // false means descending, so the newest timestamp comes first.
                queryBuilder.orderBy("timestamp", false);
                List<Message> list = queryBuilder.query();

                adapter.refresh(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
