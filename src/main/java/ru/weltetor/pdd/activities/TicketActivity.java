/*
 * Shows one ticket in a TicketFragment. show passes the ticket as its index in Data.tickets, and
 * getTicket resolves it from the intent extras each time it is called. The title joins the ticket
 * title string with the ticket's id. The up button closes the screen, and every resume reports the
 * fragment's screen name.
 */
package ru.weltetor.pdd.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.fragments.BaseFragment;
import ru.weltetor.pdd.fragments.TicketFragment;

public class TicketActivity extends BaseActionBarActivity {
    protected static final String ARG_TICKET_INDEX = "ticket_index";

    public static void show(Activity context, Ticket ticket) {
        Intent intent = new Intent(context, TicketActivity.class);
        Bundle bundle = new Bundle();
        // The ticket must be in Data.tickets; indexOf gives -1 for any other ticket, and getTicket
        // would then throw.
        bundle.putInt(ARG_TICKET_INDEX, Data.tickets.indexOf(ticket));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new TicketFragment()).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the string resource followed directly by the id, with no separator added
        // here.
        setTitle(getString(R.string.title_activity_ticket) + getTicket().id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.sendScreenName();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                result = true;
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Reads the index from the extras on every call, so this works after recreation as long as the
     * same intent is kept.
     */
    public Ticket getTicket() {
        return Data.tickets.get(getIntent().getExtras().getInt(ARG_TICKET_INDEX));
    }
}
