/*
 * Shows a list of numbered exam cards, each opening a training for that card. The number of rows
 * depends on premium status and on two user actions, and for non-premium users the last row is an
 * upgrade prompt instead of a card. Each card row shows the share of correct answers stored for
 * that card, coloured by thresholds.
 */
package ru.weltetor.pdd.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.TrainingActivity;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.data.UserStatistics;
import ru.weltetor.pdd.views.TextView_Roboto;
import ru.weltetor.pdd.views.UpgradeView;

public class CardsFragment extends BaseFragment
{
    protected static final String TAG = CardsFragment.class.getName();

    public static CardsFragment newInstance()
    {
        return new CardsFragment();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setScreenName(Statistics.S_CARDS);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pdd_by_cards, container, false);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(cardsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Row positions are 0-based while cards are 1-based, so the first row starts card
                // 1.
                TrainingActivity.startNewTraining(getActivity(), position + 1, null);
            }
        });

        return view;
    }

    /**
     * The adapter is held as a field so onResume can refresh it when the screen comes back.
     */
    protected BaseAdapter cardsAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            int itemsCount;
            // Premium users get all 40 rows. Otherwise there are 11, plus 5 for a left review and
            // 5 for telling friends, giving 11, 16 or 21.
            if (UserData.isPremium())
                itemsCount = 40;
            else
            {
                itemsCount = 0;
                itemsCount += 11;
                itemsCount += UserData.isUserLeftReview() ? 5 : 0;
                itemsCount += UserData.isUserToldFriends() ? 5 : 0;
            }
            return itemsCount;
        }

        @Override
        public Object getItem(int position)
        {
            return position + 1;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;

            // Below 40 rows the last position is the upgrade prompt, so 11 rows mean cards 1 to 10
            // plus the prompt.
            if ((getCount() < 40) && (position == getCount() - 1))
                return getUpgradeView(convertView, parent);
            else
            {
                // An upgrade view can come back as convertView, so it is never reused for a card
                // row.
                if ((convertView == null) || (convertView instanceof UpgradeView))
                    view = getLayoutInflater(getArguments()).inflate(R.layout.list_item_training, parent, false);
                else
                    view = convertView;

                TextView_Roboto titleTextView = (TextView_Roboto) view.findViewById(R.id.titleTextView);
                TextView_Roboto numberOfCorrectAnswersTextView = (TextView_Roboto) view.findViewById(R.id.numberOfCorrectAnswersTextView);

                int cardId = position + 1;
                titleTextView.setText("Билет #" + cardId);
                int numberOfCorrectAnswers = UserStatistics.getNumberOfCorrectAnswersForCard(cardId);
                // Integer percentage over 20 questions per card: 13 correct gives 65 and 9 gives
                // 45, while 0% hides the badge.
                int numberOfCorrectAnswersPercent = (numberOfCorrectAnswers * 100) / 20;
                numberOfCorrectAnswersTextView.setText(String.valueOf(numberOfCorrectAnswersPercent) + "%");
                numberOfCorrectAnswersTextView.setVisibility(numberOfCorrectAnswersPercent > 0 ? View.VISIBLE : View.GONE);
                // Below 50 uses the low colour, 50 to 89 the middle one, and 90 and above the high
                // one, so 65 is middle.
                if (numberOfCorrectAnswersPercent < 50)
                    numberOfCorrectAnswersTextView.setBackgroundColor(getResources().getColor(R.color.number_of_correct_answers_low));
                else if (numberOfCorrectAnswersPercent < 90)
                    numberOfCorrectAnswersTextView.setBackgroundColor(getResources().getColor(R.color.number_of_correct_answers_middle));
                else
                    numberOfCorrectAnswersTextView.setBackgroundColor(getResources().getColor(R.color.number_of_correct_answers_high));

                return view;
            }
        }

        protected View getUpgradeView(View convertView, ViewGroup parent)
        {
            // Refreshes and reuses an existing UpgradeView; otherwise builds a new one.
            if (convertView instanceof UpgradeView)
                ((UpgradeView) convertView).update();
            else
                convertView = new UpgradeView(getActivity());
            return convertView;
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        // Recounts rows and percentages on each resume, so the list follows the current premium
        // state, user actions and stored answers.
        cardsAdapter.notifyDataSetChanged();
    }
}
