/*
 * Searches the ticket questions in the background and lists the matches. search lower-cases the
 * query, splits it on whitespace and runs an AsyncTask over Data.tickets. When the task finishes,
 * it replaces the tickets list and refreshes the adapter. Each new search cancels the previous
 * task. Tapping a result opens TicketActivity when the ticket id is within the user's allowed
 * range, and otherwise offers the premium purchase.
 */
package ru.weltetor.pdd.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.weltetor.pdd.InAppBilling;
import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.TicketActivity;
import ru.weltetor.pdd.data.Data;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.util.Utils;
import ru.weltetor.pdd.views.TextView_Roboto;

public class SearchFragment extends BaseFragment {

    protected ListView listView;

    /**
     * Current results; replaced as a whole in onPostExecute on the main thread rather than changed
     * in place.
     */
    protected List<Ticket> tickets = new ArrayList<>();

    /**
     * Holds the latest search task so that the next search can cancel it; searchLock makes the
     * cancel-and-replace step happen one caller at a time.
     */
    protected AsyncTask<String, Void, List<Ticket>> searchTask;
    protected final Object searchLock = new Object();

    protected BaseAdapter listViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = getLayoutInflater(getArguments())
                    .inflate(R.layout.list_item_ticket, parent, false);
            }

            final Ticket ticket = tickets.get(position);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
            TextView_Roboto questionTextView = (TextView_Roboto)convertView.findViewById(R.id.questionTextView);

            // Hidden first because a recycled row may still show the previous ticket's picture; it
            // is shown again only when a drawable is found.
            imageView.setVisibility(View.GONE);
            Drawable icon = Utils.getDrawable("images/tickets/" + ticket.qpic);
            if (icon != null) {
                imageView.setImageDrawable(icon);
                imageView.setVisibility(View.VISIBLE);
            }
            questionTextView.setText(ticket.question);

            return convertView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(Statistics.S_SEARCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ternary holds the whole sum in its false branch: premium users get 800, and
                // others get 200 plus 100 for a review plus 100 for telling friends. A user who
                // left a review but did not tell friends gets 100 + 200 + 0 = 300.
                final int maxTicketId = UserData.isPremium() ? 800 :
                    (UserData.isUserLeftReview() ? 100 : 0) + 200 +
                    (!UserData.isUserToldFriends() ? 0 : 100);

                Ticket ticket = tickets.get(position);
                // Strictly greater, so a ticket whose id equals the limit is still allowed.
                if (ticket.id > maxTicketId) {
                    new AlertDialog.Builder(getActivity())
                        .setTitle("Упс")
                        .setMessage("Этот вопрос недоступен в бесплатной версии.")
                        .setPositiveButton("Купить полную версию", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InAppBilling.purchasePremium();
                            }
                        })
                        .show();
                } else {
                    TicketActivity.show(getActivity(), ticket);
                }
            }
        });

        return view;
    }

    public void search(String queryString) {
        // An empty query returns at once and leaves the previous results on screen.
        if (queryString.length() == 0) {
            return;
        }

        synchronized (searchLock) {
            if (searchTask != null) {
                // cancel(true) may interrupt the worker, and the loop also checks isCancelled per
                // ticket; a cancelled AsyncTask skips onPostExecute, so older results never
                // overwrite newer ones.
                searchTask.cancel(true);
            }

            searchTask = new AsyncTask<String, Void, List<Ticket>>() {
                @Override
                protected List<Ticket> doInBackground(String... params) {
                    List<Ticket> result = new ArrayList<>();
                    for (Ticket ticket: Data.tickets) {
                        // Lower-cased to match the words from the query, which are lower-cased
                        // before execute.
                        String question = ticket.question.toLowerCase();
                        if (isCancelled()) {
                            break;
                        }

                        int found = 0;
                        for (String param : params) {
                            // Words longer than four characters lose their last character as a
                            // rough stem, so "signs" becomes "sign" and also matches the singular;
                            // words of four or fewer characters are used whole.
                            if (param.length() > 4) {
                                param = param.substring(0, param.length() - 1);
                            }
                            if (question.contains(param)) {
                                found++;
                            }
                        }
                        // found counts the matching words, so a ticket is kept only when every
                        // word occurs in the question; an empty word, as produced by leading
                        // whitespace, is contained in every question and always counts.
                        if (found >= params.length) {
                            result.add(ticket);
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<Ticket> result) {
                    tickets = result;
                    listViewAdapter.notifyDataSetChanged();
                }
            };
            searchTask.execute(queryString.toLowerCase().split("\\s+"));
        }
    }
}
