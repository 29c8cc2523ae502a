/*
 * Profile screen with a button that synchronizes statistics and a button that clears them after a
 * confirmation dialog. Its options menu adds a logout action that empties the stored user token
 * and finishes the host activity.
 */
package ru.weltetor.pdd.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.data.UserStatistics;

public class ProfileFragment extends BaseFragment {

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(Statistics.S_PROFILE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        Button syncButton = (Button)view.findViewById(R.id.syncButton);
        Button resetButton = (Button)view.findViewById(R.id.resetButton);

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Synchronization runs straight from the click, with no confirmation.
                UserStatistics.synchronize();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button calls clearStatistics. The message warns that answers
                // are removed both from the phone and from the website, so the action must stay
                // behind this confirmation.
                new AlertDialog.Builder(getActivity())
                    .setTitle("Сбросить статистику")
                    .setMessage("Вы уверены, что хотите сбросить статистику?\n\n" +
                        "Все данные о Ваших ответах на вопросы будут удалены как с телефона, " +
                        "так и с сайта www.pdd-site.example")
                    .setPositiveButton("Сбросить статистику", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserStatistics.clearStatistics();
                        }
                    })
                    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Logout writes an empty token rather than removing it, then finishes the host
            // activity so the profile screen is not left open.
            case R.id.action_logout:
                UserData.setUserToken("");
                getActivity().finish();
                handled = true;
                break;
            default:
                // Other items go to the superclass so they keep their default handling.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
