/*
 * Hosts a list area that switches between the cards list and the themes list. Each of the two
 * buttons replaces the fragment in R.id.listContainer, and the cards list is shown first.
 * Screen-name reporting is passed to whichever list currently sits in the container. The
 * activity's support fragment manager does the swapping.
 */
package ru.weltetor.pdd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.weltetor.pdd.R;

public class TrainingListsFragment extends BaseFragment {

    public static TrainingListsFragment newInstance() {
        return new TrainingListsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_lists, container, false);

        // Only on first creation; after recreation the fragment manager restores the list already
        // in the container, and replacing it again would discard that list.
        if(savedInstanceState == null) {
            showCardsFragment();
        }

        cardsButton = (Button)view.findViewById(R.id.cardsButton);
        themesButton = (Button)view.findViewById(R.id.themesButton);

        cardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCardsFragment();
                // Reported after the switch; sendScreenName runs the pending transaction first, so
                // the new list reports its own name.
                sendScreenName();
            }
        });

        themesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showThemesFragment();
                sendScreenName();
            }
        });

        return view;
    }

    /**
     * This page has no name of its own: it reports the name of the list it shows.
     */
    @Override
    public void sendScreenName() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A commit is applied later, so without running pending transactions findFragmentById
        // could still return the previous list.
        fm.executePendingTransactions();
        Fragment list = fm.findFragmentById(R.id.listContainer);
        if (list instanceof BaseFragment) {
            ((BaseFragment) list).sendScreenName();
        } else {
            // Used when the container is empty or holds a fragment that is not a BaseFragment.
            super.sendScreenName();
        }
    }

    protected void showCardsFragment() {
        // Replacing drops whichever list was in the container before.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.listContainer, CardsFragment.newInstance()).commit();
    }

    protected void showThemesFragment() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.listContainer, ThemesFragment.newInstance()).commit();
    }

    protected Button cardsButton;
    protected Button themesButton;
}
